/*
 * Reply holding one indent order's full detail in result, plus the status fields.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Order;

public class GetIndentOrderDetailResult extends BaseResult {
    public Order result;
}
