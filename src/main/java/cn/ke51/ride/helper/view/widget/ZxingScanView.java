package cn.ke51.ride.helper.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Camera scan view that keeps a code it just handled from being handled again: after respite(code),
 * isWake(code) is false for the same code until REPEAT_INTERVAL_MS has passed.
 */
public class ZxingScanView extends QRCodeView {

    private static final long REPEAT_INTERVAL_MS = 2000;

    private String mLastCode;

    private long mLastTime;

    public ZxingScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True unless this is the code last passed to respite and that was less than
     * REPEAT_INTERVAL_MS ago.
     */
    public boolean isWake(String code) {
        return !code.equals(mLastCode) || SystemClock.elapsedRealtime() - mLastTime >= REPEAT_INTERVAL_MS;
    }

    /**
     * Records the code as just handled.
     */
    public void respite(String code) {
        mLastCode = code;
        mLastTime = SystemClock.elapsedRealtime();
    }
}
