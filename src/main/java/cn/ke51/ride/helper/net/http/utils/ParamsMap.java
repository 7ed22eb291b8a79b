/*
 * String-to-string parameter map whose add overloads return the map itself so calls can chain; int
 * and float values are stored as their decimal text.
 */
package cn.ke51.ride.helper.net.http.utils;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    public ParamsMap add(String key, String value) {
        super.put(key, value);
        return this;
    }

    public ParamsMap add(String key, int value) {
        return add(key, value + "");
    }

    public ParamsMap add(String key, float value) {
        return add(key, value + "");
    }

    /**
     * Fills the three order-operation fields in one chained call.
     */
    public ParamsMap orderOp(String order_no, int op_ver, String op) {
        return add("order_no", order_no) //订单号
                .add("op_ver", op_ver) //操作序列号
                .add("op", op); //操作指令
    }
}
