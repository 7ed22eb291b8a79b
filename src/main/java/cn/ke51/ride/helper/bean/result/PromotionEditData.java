package cn.ke51.ride.helper.bean.result;

/**
 * The audit of a promotion, as it is sent.
 */
public class PromotionEditData {
    public String no;
    public String status;
}
