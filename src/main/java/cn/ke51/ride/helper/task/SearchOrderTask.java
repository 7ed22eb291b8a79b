/*
 * Searches the server for orders of one type and posts the results to onCompleted on the main
 * thread. Only the order type "订货" sends a request. It fetches a single first page of up to
 * mMaxLength approved orders matching the keyword; any other type completes at once with an empty
 * list.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.result.GetIndentOrderListResult;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.PublicParamsInterceptor;
import cn.ke51.ride.helper.net.http.SignMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class SearchOrderTask extends Task {
    /**
     * Doubles as the page size, so at most this many orders come back. It must be set before the
     * task runs.
     */
    private int mMaxLength = 200;
    private final String mKeyword;
    private final String mType;

    public SearchOrderTask(String type, String keyword) {
        mKeyword = keyword;
        mType = type;
    }

    @Override
    public void exec() throws Exception {
        String keyword = mKeyword.trim();
        List<Order> result = new ArrayList<>();

        // Other types skip the request entirely, and onCompleted then receives an empty list.
        if (mType.equals("订货")) {
            Map<String, Object> params = new HashMap<>();
            params.put("_page_size", mMaxLength);
            params.put("_page", 1);

            ArrayList<Object> search = new ArrayList<>();
            // Conditions are added after the list has gone into params, so they go out with the
            // same request. Each condition is a field, operator and value triple; an empty keyword
            // leaves only the status condition.
            params.put("_search", search);
            //在这里写关键字的搜索条件
            search.add(Arrays.asList("status", "like", "已审核"));
            if (!isEmpty(keyword)) {
                search.add(Arrays.asList("name|bar_code", "like", "%" + keyword + "%"));
                search.add(Arrays.asList("remark", "like", "%" + keyword + "%"));
            }

            // The public parameters are added before signing, so the signature covers them along
            // with the search.
            params.putAll(PublicParamsInterceptor.getPubParams());
            params.put("sign", SignMaker.getSign(params));
            Response<GetIndentOrderListResult> response = HttpManager.getTp5Api()
                    .getIndentOrderList(params).execute();

            // Non-2xx replies fail with the HTTP status code in the message.
            if (!response.isSuccessful()) {
                error("网络不给力:" + response.code());
            }
            GetIndentOrderListResult resultSuc = response.body();
            if (!resultSuc.isSucceed()) {
                error(resultSuc);
            }
            // Missing data yields an empty result rather than a failure.
            if (resultSuc.result.data != null) {
                result.addAll(resultSuc.result.data);
            }
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onCompleted(result);
            }
        });
    }

    /**
     * Returns this so it can be chained before execute().
     */
    public SearchOrderTask setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        return this;
    }

    public void onCompleted(List<Order> result) {
        //搜索返回的结果
    }

}
