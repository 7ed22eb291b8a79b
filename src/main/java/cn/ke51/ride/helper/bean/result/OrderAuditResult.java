package cn.ke51.ride.helper.bean.result;

/**
 * result: the id of the audit task to follow.
 */
public class OrderAuditResult extends BaseResult {
    public String result;
}
