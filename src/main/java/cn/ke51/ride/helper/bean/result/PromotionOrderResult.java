package cn.ke51.ride.helper.bean.result;

/**
 * result: the number of the new promotion.
 */
public class PromotionOrderResult extends BaseResult {
    public String result;
}
