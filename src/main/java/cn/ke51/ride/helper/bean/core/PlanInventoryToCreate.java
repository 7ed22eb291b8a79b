package cn.ke51.ride.helper.bean.core;

/**
 * A new stock-check plan as it is sent.
 */
public class PlanInventoryToCreate {
    public String range;
    public String[] range_list;
    public String remark;
}
