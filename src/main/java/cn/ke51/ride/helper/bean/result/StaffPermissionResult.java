package cn.ke51.ride.helper.bean.result;

import java.util.List;

/**
 * The staff's permissions: name and value ("是"/"否").
 */
public class StaffPermissionResult extends BaseResult {
    public List<Result> result;

    public static class Result {
        public String name;
        public String value;
    }
}
