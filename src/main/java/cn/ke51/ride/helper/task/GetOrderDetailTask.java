/*
 * Loads a single order by its number through the tp5 API and hands the resulting Order to an
 * overridable callback. Three checks come before delivery: the HTTP status, the result's own
 * success flag, and a non-null order, each reported through error. The order is then passed to
 * onCompleted through runOnMainThread.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.result.GetIndentOrderDetailResult;
import cn.ke51.ride.helper.net.http.HttpManager;

import retrofit2.Response;

public class GetOrderDetailTask extends Task {
    private final String no;

    public GetOrderDetailTask(String orderNo) {
        this.no = orderNo;
    }

    @Override
    public void exec() throws Exception {
        Response<GetIndentOrderDetailResult> response
                = HttpManager.getTp5Api().getIndentOrderDetail(map("no", no)).execute();
        if (!response.isSuccessful()) {
            error("网络不给力:" + response.code());
        }

        GetIndentOrderDetailResult result = response.body();
        if (!result.isSucceed()) {
            error(result);
        }

        if (result.result == null) {
            error("找不到该订单：" + no);
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onCompleted(result.result);
            }
        });

    }

    /**
     * Hook with an empty body, so a caller gets the order only by overriding this method.
     */
    public void onCompleted(Order order) {
    }
}
