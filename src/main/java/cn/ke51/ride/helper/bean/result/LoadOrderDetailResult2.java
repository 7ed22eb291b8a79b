/*
 * Reply holding a goods-flow order with its lines in result, plus status.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.GoodFlowOrder;

public class LoadOrderDetailResult2 extends BaseResult {
    public GoodFlowOrder result;
}
