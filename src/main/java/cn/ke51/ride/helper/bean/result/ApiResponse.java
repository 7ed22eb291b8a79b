/*
 * Generic reply: errcode and errmsg from BaseResult, plus a typed result.
 */
package cn.ke51.ride.helper.bean.result;

public class ApiResponse<T> extends BaseResult {
    public T result;
}
