/*
 * Reply holding one page of orders. The fresh empty list from getList is not stored, so anything
 * added to it is lost.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Order;

import java.util.ArrayList;
import java.util.List;

public class LoadOrderListResult extends BaseResult {
    private PagingData<Order> result;

    /**
     * Never null.
     */
    public List<Order> getList() {
        return result == null || result.data == null ? new ArrayList<>() : result.data;
    }
}
