package cn.ke51.ride.helper;

public class Constant {
    /**
     * Keys of the kv table.
     */
    public static class KvKey {
        public static final String STAFF_PERMISSION = "STAFF_PERMISSION";
    }
}
