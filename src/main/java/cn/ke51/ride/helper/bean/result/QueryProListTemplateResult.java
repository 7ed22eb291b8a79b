/*
 * Reply carrying only the BaseResult status fields, errcode and errmsg, with no payload.
 */
package cn.ke51.ride.helper.bean.result;

public class QueryProListTemplateResult extends BaseResult {
}
