package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.model.PromotionPro;

import java.util.List;

/**
 * The promotion prices in force, and the version of that list.
 */
public class GetPromotionPriceListResult extends BaseResult {
    public Result result;

    public static class Result {
        public String version_id;
        public List<PromotionPro> result;
    }
}
