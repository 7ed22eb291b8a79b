/*
 * Callback through which a scanned barcode string is handed to its listener.
 */
package cn.ke51.ride.helper.broacast;

public interface BarcodeCallback {
    void onBarcodeScanned(String barcode);
}
