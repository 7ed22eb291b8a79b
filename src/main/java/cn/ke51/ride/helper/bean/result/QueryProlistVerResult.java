package cn.ke51.ride.helper.bean.result;

import java.util.List;

/**
 * The products changed since a library version.
 */
public class QueryProlistVerResult extends BaseResult {
    public List<PatchPro> result;

    public static class PatchPro {
        public String bar_code;
    }
}
