package cn.ke51.ride.helper.bean.core;

import cn.ke51.ride.helper.bean.model.InventoryPro;

import java.util.List;

/**
 * A goods-flow (transfer) order with its lines.
 */
public class GoodFlowOrder {
    public String no;
    public String remark;
    public String from_shop_id;
    public String to_shop_id;
    public List<InventoryPro> prolist;
}
