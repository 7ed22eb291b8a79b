/*
 * Android broadcast receiver that reads the "barcode_string" extra from an incoming intent and
 * passes it to the BarcodeCallback given at construction, if there is one.
 */
package cn.ke51.ride.helper.broacast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanGunEventBroadcastReceiver extends BroadcastReceiver {

    private BarcodeCallback callback;

    /**
     * With this constructor the callback stays null, so received broadcasts are dropped.
     */
    public ScanGunEventBroadcastReceiver() {
    }


    public ScanGunEventBroadcastReceiver(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the intent lacks this extra, and that null is still
        // passed to the callback.
        String data = intent.getStringExtra("barcode_string");
        if (callback != null) {
            callback.onBarcodeScanned(data);
        }

    }

}
