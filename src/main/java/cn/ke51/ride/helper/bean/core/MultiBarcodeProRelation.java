package cn.ke51.ride.helper.bean.core;

/**
 * One more barcode (multi_bar_code) printed on the product whose own barcode is bar_code.
 */
public class MultiBarcodeProRelation {
    public String multi_bar_code;
    public String bar_code;
}
