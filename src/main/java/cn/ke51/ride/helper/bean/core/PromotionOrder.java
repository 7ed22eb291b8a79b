/*
 * Plain field holder serialized for sending; prolist carries the promotion's product lines as
 * InventoryPro items.
 */
package cn.ke51.ride.helper.bean.core;

import cn.ke51.ride.helper.bean.model.InventoryPro;

import java.util.ArrayList;

/**
 * A promotion as it is sent.
 */
public class PromotionOrder {
    public String activity_name;
    public String start_time;
    public String end_time;
    public String remark;
    public ArrayList<InventoryPro> prolist;
}
