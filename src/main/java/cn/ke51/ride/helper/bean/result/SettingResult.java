/*
 * Shop settings reply. Each setting field starts as "否", so a key missing from the reply reads as
 * off rather than null.
 */
package cn.ke51.ride.helper.bean.result;

/**
 * The shop's settings ("是"/"否").
 */
public class SettingResult extends BaseResult {
    public Result result;

    public static class Result {
        /**
         * Gson overwrites these private fields for keys the reply contains, so the "否" defaults
         * hold only for keys it leaves out.
         */
        private String purchase_order_must_use_pre_order = "否";
        private String purchase_order_new_additions = "否";
        private String purchase_order_reference_can_not_update_num = "否";
        private String purchase_order_reference_can_not_update_price = "否";
        private String purchase_pre_order_reference_once = "否";

        public String getPurchase_order_must_use_pre_order() {
            return purchase_order_must_use_pre_order;
        }

        public String getPurchase_order_new_additions() {
            return purchase_order_new_additions;
        }

        public String getPurchase_order_reference_can_not_update_num() {
            return purchase_order_reference_can_not_update_num;
        }

        public String getPurchase_order_reference_can_not_update_price() {
            return purchase_order_reference_can_not_update_price;
        }

        public String getPurchase_pre_order_reference_once() {
            return purchase_pre_order_reference_once;
        }
    }
}
