/*
 * Reply mapping each proid to an Info object; each Info exposes only the promotion price, as a
 * string.
 */
package cn.ke51.ride.helper.bean.result;

import java.util.Map;

/**
 * Extra values of products, keyed by proid.
 */
public class GetProductExtraInfo extends BaseResult {
    private Map<String, Info> result;

    public Map<String, Info> getResult() {
        return result;
    }

    public static class Info {
        private String promotion_price;

        public String getPromotionPrice() {
            return promotion_price;
        }
    }
}
