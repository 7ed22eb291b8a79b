/*
 * Reply to committing a purchase order; it carries only errcode and errmsg.
 */
package cn.ke51.ride.helper.bean.result;

public class CommitPurchaseOrderResult extends BaseResult {
}
