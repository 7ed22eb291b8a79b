package cn.ke51.ride.helper.bean.core;

import cn.ke51.ride.helper.bean.model.InventoryPro;

import java.util.ArrayList;

/**
 * A pre-check order as it is sent: the plan it counts for and the counted lines.
 */
public class PreInventory {
    private Integer inventory_plan_id;
    private ArrayList<InventoryPro> prolist;

    public void setInventory_plan_id(int inventory_plan_id) {
        this.inventory_plan_id = inventory_plan_id;
    }

    public void setProlist(ArrayList<InventoryPro> prolist) {
        this.prolist = prolist;
    }
}
