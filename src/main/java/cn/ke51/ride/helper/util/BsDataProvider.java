/*
 * Loads the company's shop list over HTTP and keeps the last successful result in a static
 * in-memory cache for two minutes. A cached list is handed to the success action at once and the
 * request still goes out, so the caller may receive the list twice: the cached copy first, then
 * the network result, which also refreshes the cache.
 */
package cn.ke51.ride.helper.util;

import android.util.Pair;

import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.GetShopListResult;
import cn.ke51.ride.helper.interfaces.Action;
import cn.ke51.ride.helper.net.http.CallbackPro;
import cn.ke51.ride.helper.net.http.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BsDataProvider {

    private static HashMap<String, Pair<Object, Long>> CACHE = new HashMap<>();
    /**
     * Two minutes, 120000 ms.
     */
    private static final long TIME_OUT = 1000 * 60 * 2;

    public static void loadShopList(final Action<List<Shop>> suc,
                                    final Action<String> err) {

        Object cache = loadCache("SHOP_LIST");
        if (cache != null) {
            suc.invoke((List<Shop>) cache);
        }

        Map<String, Object> param = new HashMap<>();
        param.put("company_id", ShopConfUtils.get().getStaff().company_id);

        HttpManager.getTp5Api().getShopListByCompanyId(param).enqueue(new CallbackPro<GetShopListResult>() {

            @Override
            public void success(GetShopListResult data) {
                if (data.isSucceed()) {
                    List<Shop> shopList = data.getShopList();
                    putCache("SHOP_LIST", shopList);
                    suc.invoke(shopList);
                } else {
                    // The error action is optional; the success action is invoked without a null
                    // check.
                    if (err != null) {
                        err.invoke(data.errmsg);
                    }
                }
            }

            @Override
            public void failure(ErrorType type, int httpCode) {
                if (err != null) {
                    err.invoke("网络不给力");
                }
            }

            @Override
            public void success(BaseResult data) {
            }
        });
    }

    private static Object loadCache(String key) {
        return loadCache(key, TIME_OUT);
    }

    private static Object loadCache(String key, long timeOut) {
        long curTimeInMillis = System.currentTimeMillis();
        // Example: an entry stored at time 1000 with the 120000 ms timeout is returned until the
        // clock reaches 121000; expired entries stay in the map but are ignored.
        if (CACHE.containsKey(key)) {
            Pair<Object, Long> pair = CACHE.get(key);
            // 只返回未过期的缓存
            if (curTimeInMillis < pair.second + timeOut) {
                return pair.first;
            }
        }
        return null;
    }

    private static void putCache(String key, Object data) {
        // Each put replaces the previous value and resets its timestamp.
        CACHE.put(key, new Pair<Object, Long>(data, System.currentTimeMillis()));
    }


}
