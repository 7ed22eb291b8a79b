package cn.ke51.ride.helper.bean.result;

/**
 * What every server reply carries: errcode 0 means success, errmsg tells why not.
 */
public class BaseResult {
    public int errcode;
    public String errmsg;

    public boolean isSucceed() {
        return errcode == 0;
    }
}
