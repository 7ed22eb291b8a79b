/*
 * Reply holding an unpaged order list under the list key, plus status.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Order;

import java.util.List;

public class GetOrderListResult extends BaseResult {
    public List<Order> list;
}
