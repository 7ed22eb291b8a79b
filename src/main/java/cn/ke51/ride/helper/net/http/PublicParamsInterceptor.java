/*
 * Builds the shared request parameters from SPUtils and merges them into every form-encoded body
 * before signing it. Requests without a form body pass through unchanged.
 */
package cn.ke51.ride.helper.net.http;

import cn.ke51.ride.helper.util.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the public parameters (shop, staff, session) and the sign to every form request. JSON
 * bodies are sent as they are: their callers add getPubParams() themselves where needed.
 */
public class PublicParamsInterceptor implements Interceptor {

    public static Map<String, String> getPubParams() {
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", SPUtils.getString("SP_SHOP_ID"));
        params.put("staff_no", SPUtils.getString("SP_NO"));
        params.put("token", SPUtils.getString("SP_TOKEN"));
        params.put("sessionid", SPUtils.getString("SESSION_ID"));
        // Seconds, not milliseconds: for example, 12345678 ms becomes 12345.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!(request.body() instanceof FormBody)) {
            return chain.proceed(request);
        }
        FormBody form = (FormBody) request.body();
        Map<String, String> params = getPubParams();
        // Form fields are put after the public ones, so a form field with the same name, such as
        // timestamp, replaces the public value.
        for (int i = 0; i < form.size(); i++) {
            params.put(form.name(i), form.value(i));
        }
        // The sign is computed over the merged map before sign itself is added, so it covers every
        // other field.
        params.put("sign", SignMaker.getSign(params));
        // HashMap iteration order is not insertion order, so field order in the rebuilt body can
        // differ from the original.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // The rebuilt body is always sent with POST, whatever the original method.
        return chain.proceed(request.newBuilder().post(builder.build()).build());
    }
}
