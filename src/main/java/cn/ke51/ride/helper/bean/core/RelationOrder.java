package cn.ke51.ride.helper.bean.core;

/**
 * A pre-check order that a stock-check order was made from.
 */
public class RelationOrder {
    public String no;
    public String status;
    public String create_time;
}
