// Stands in for BGAQRCode-Android (package cn.bingoogolapple.qrcode). Maven Central serves only
// its core at 1.1.9, whose Delegate lacks the onCameraAmbientBrightnessChanged the screens
// implement. Written for this app; it does not come from that library.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Camera scanner area. There is no camera here, so it shows a dark area with the word 扫码 and
 * never reports a code; starting and stopping only record whether it is spotting.
 */
public class QRCodeView extends FrameLayout {

    private Delegate mDelegate;

    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#222222"));
        TextView label = new TextView(context);
        label.setText("扫码");
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startSpot() {
        mSpotting = true;
    }

    /**
     * Spotting would begin after the delay; here it is recorded at once.
     */
    public void startSpotDelay(int delay) {
        mSpotting = true;
    }

    /**
     * Stops spotting and releases the camera; startSpot starts again.
     */
    public void stopCamera() {
        mSpotting = false;
    }

    /**
     * Stops spotting and drops the delegate, so no result arrives after the screen is gone.
     */
    public void onDestroy() {
        mSpotting = false;
        mDelegate = null;
    }

    /**
     * Receives the scanner's results and camera events.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
