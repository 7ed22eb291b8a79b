package cn.ke51.ride.helper.net.http;

import android.text.TextUtils;

import cn.ke51.ride.helper.net.http.utils.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 of "k1=v1&k2=v2..." over every parameter but sign, keys in
 * order.
 */
public class SignMaker {

    public static String getSign(Map<String, ?> params) {
        return md5(join(params));
    }

    /**
     * With a secret suffix appended, e.g. "key=...".
     */
    public static String getSign(Map<String, String> params, String key) {
        return md5(join(params) + "&" + key);
    }

    public static String md5(String text) {
        return MD5.getMD5(text, false, false);
    }

    private static String join(Map<String, ?> params) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                pairs.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        return TextUtils.join("&", pairs);
    }
}
