package cn.ke51.ride.helper.bean.result;

/**
 * How far an audit task is.
 */
public class QueryAuditTaskResult extends BaseResult {
    public Result result;

    public static class Result {
        public String status;
        public int success_number;
        public int total_number;
    }
}
