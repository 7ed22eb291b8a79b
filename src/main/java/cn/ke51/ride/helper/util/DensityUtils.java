/*
 * Converts dp to whole pixels using the app's screen density, rounding to nearest: 10dp at density
 * 2.75 gives 27.5 + 0.5, which is 28.
 */
package cn.ke51.ride.helper.util;

import cn.ke51.ride.helper.App;

public class DensityUtils {
    public static int dp2px(float dpValue) {
        float scale = App.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
