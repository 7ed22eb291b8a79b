package cn.ke51.ride.helper.bean.result;

/**
 * The version of the shop's product library.
 */
public class LatestProVerResult extends BaseResult {
    public String version;
}
