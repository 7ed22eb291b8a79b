/*
 * Checks an offline login against the shop id, staff number and password that LoginTask saved
 * after the last online login. Each check fails with its own message, in a fixed order: empty
 * inputs, no saved data, then shop, staff number and password. ok is posted only when all of them
 * match exactly, with no trimming and case-sensitive.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.encrypt.AesUtils;

public abstract class OfflineLoginTask extends Task {
    private final String mShopId;
    private final String mPsw;
    private final String mStaffNo;

    public OfflineLoginTask(String shopId, String staffId, String psw) {
        mShopId = shopId;
        mStaffNo = staffId;
        mPsw = psw;
    }

    @Override
    public void exec() throws Exception {
        if (isEmpty(mShopId)) {
            error("店铺编号不能为空");
        }
        if (isEmpty(mStaffNo)) {
            error("手机或员工编号不能为空");
        }
        if (isEmpty(mPsw)) {
            error("密码不能为空");
        }
        String org_shop_id = SPUtils.getString("SP_SHOP_ID");
        //org_staff_id 可能为手机号码,
        String org_staff_id = SPUtils.getString("SP_NO");
        String org_psw = AesUtils.decrypt(SPUtils.getString("SP_ENCRYPTED_PASSWORD"));
        // Without a complete set of saved credentials no offline login is possible, whatever is
        // entered.
        if (isEmpty(org_shop_id)
                || isEmpty(org_staff_id) || isEmpty(org_psw)) {
            error("没有离线数据");
        }
        if (!org_shop_id.equals(mShopId)) {
            error("店铺编号错误");
        }
        if (!org_staff_id.equals(mStaffNo)) {
            error("员工号或手机号错误");
        }
        if (!mPsw.equals(org_psw)) {
            error("密码错误");
        }
        runOnMainThread(this::ok);
    }

    public abstract void ok();
}
