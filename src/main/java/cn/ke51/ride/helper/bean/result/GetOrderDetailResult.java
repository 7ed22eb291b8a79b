/*
 * Reply holding one order's detail under the detail key, plus status fields.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Order;

public class GetOrderDetailResult extends BaseResult {
    public Order detail;
}
