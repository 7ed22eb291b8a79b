package cn.ke51.ride.helper.bean.result;

import java.util.Map;

/**
 * A shop's stock, keyed by barcode.
 */
public class GetShopStockResult extends BaseResult {
    private Map<String, Float> result;

    public Map<String, Float> getStockMap() {
        return result;
    }
}
