/*
 * Holds one product's sale price, promotional cost price and its start and end dates, all as
 * strings, with proid and sku_no.
 */
package cn.ke51.ride.helper.bean.model;

public class PromotionCostPrice {
    public String proid;
    public String sku_no;

    public String price;	    // 售价
    public String promotion_cost_price;	    //特价采购价
    public String promotion_cost_price_start_date;     //特价开始时间
    public String promotion_cost_price_end_date;       //特价结束时间

    public String original_price;
}
