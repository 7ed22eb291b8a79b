package cn.ke51.ride.helper.bean.core;

/**
 * A stock-check plan: its range ("全部", "供应商" or "分类") and the comma-separated ids in range.
 */
public class PlanInventory {
    private String id;
    private String no;
    private String range;
    private String range_list;
    private String remark;

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getRange() {
        return range;
    }

    public String getRange_list() {
        return range_list;
    }

    public String getRemark() {
        return remark;
    }
}
