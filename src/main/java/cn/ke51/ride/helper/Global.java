package cn.ke51.ride.helper;

/**
 * Values shared by the screens for the running session.
 */
public class Global {
    /**
     * Mask cost and sale prices as "****" (the staff may not see them).
     */
    public static boolean HIDE_COST_PRICE = false;
    public static boolean HIDE_SALE_PRICE = false;
    /**
     * EXTRA_SELECT_MODE that the order screens open SearchProActivity with.
     */
    public static String SELECT_MODE = "multi";
}
