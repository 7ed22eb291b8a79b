/*
 * Base class for screens that read barcodes both from a keyboard-style scanner and from ordinary
 * keys. dispatchKeyEvent sorts each key event by its input device. Some devices keep the default
 * handling, and a whole-string ACTION_MULTIPLE event goes straight to onScanSuccess. Keys from
 * other devices go to the helper built by initScanGun, which reports completed codes through
 * onScanSuccess. gotoCreateProduct and onActivityResult carry a barcode to the product-creation
 * screen and back to onCreatePro.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;

import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose(false)
public abstract class MultiFunctionActivity extends BaseActivity implements ScanGunKeyEventHelper.OnScanSuccessListener {

    protected ScanGunKeyEventHelper mScanGunKeyEventHelper;

    /**
     * A subclass must call this before keys can reach the helper; until then
     * mScanGunKeyEventHelper is null and those keys take the default path.
     */
    protected void initScanGun() {
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isScanGun;
        InputDevice device = event.getDevice();
        if (device == null) {
            return super.dispatchKeyEvent(event);
        }
        String deviceName = device.getName();
        // Device names containing "mtk", and devices for which the App check returns true, keep
        // normal key handling.
        if (deviceName.contains("mtk") || App.isUrovoDevice()) {
            return super.dispatchKeyEvent(event);
        }
        // ACTION_MULTIPLE delivers the whole string in one event, so it is treated as a complete
        // scan and consumed, so a focused input does not take the characters too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && !TextUtils.isEmpty(event.getCharacters())) {
            isScanGun = true;
        } else {
            isScanGun = false;
        }
        if (isScanGun) {
            onScanSuccess(event.getCharacters());
            return true;
        } else if (!"Virtual".equals(deviceName) && !"soc:matrix-keypad".equals(deviceName) && !"aw9523b".equals(deviceName)) {
            if (mScanGunKeyEventHelper != null) {
                mScanGunKeyEventHelper.analysisKeyEvent(event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScanSuccess(String barcode) {

    }

    protected void gotoCreateProduct(String barcode) {
        goToActivityForResult(CreateProActivity.class, map("EXTRA_BARCODE", barcode), 515);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 515 with result code 772 and a non-null intent; the barcode extra
        // read from it may still be null.
        if (requestCode == 515 && resultCode == 772 /*创建商品，成功返回*/) {
            if (data != null) {
                onCreatePro(data.getStringExtra("EXTRA_BARCODE"));
            }
        }
    }

    /**
     * 创建商品成功回调
     */
    protected void onCreatePro(String barcode) {

    }
}
