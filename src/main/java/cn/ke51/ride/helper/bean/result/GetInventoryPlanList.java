/*
 * Reply holding one page of stock-check plans plus the total count.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.PlanInventory;

public class GetInventoryPlanList extends BaseResult {
    public PagingData<PlanInventory> result;
}
