/*
 * Lazily created shared factory that hands out new ParamsMap instances, either empty or seeded
 * with one key-value pair, ready for chained add calls.
 */
package cn.ke51.ride.helper.net.http.utils;

public class ParamsMaker {
    private static ParamsMaker instance = null;

    public static ParamsMaker get() {
        if (instance == null) {
            instance = new ParamsMaker();
        }
        return instance;
    }

    public ParamsMap make(String key, String value) {
        ParamsMap params = new ParamsMap();
        params.put(key, value);
        return params;
    }

    public ParamsMap make() {
        return new ParamsMap();
    }
}
