/*
 * Logs a staff member in online. It checks the inputs, sends the shop id, staff number and an MD5
 * of the password, then stores the session data and credentials and initialises shop data. If the
 * server can't be reached or replies without a body, offline() is posted instead of failing, so
 * the caller can fall back to OfflineLoginTask, which checks against the credentials saved here.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.result.LoginResult;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.SignMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.util.encrypt.AesUtils;

import retrofit2.Response;

public abstract class LoginTask extends Task {
    private final String mShopId;
    private final String mNo;
    private final String mPassword;

    public LoginTask(String shopId, String no, String password) {
        mShopId = shopId;
        mNo = no;
        mPassword = password;
    }

    @Override
    public void exec() throws Exception {
        // Empty inputs fail through error() before any request is sent.
        if (isEmpty(mShopId)) {
            error("门店编号不能为空");
        }
        if (isEmpty(mNo) || isEmpty(mPassword)) {
            error("员工号或密码不能为空");
        }
        ParamsMap params = map("shop_id", mShopId)
                .add("name", mNo)
                .add("password", SignMaker.md5(mPassword));
        Response<LoginResult> response = null;
        // Network exceptions are swallowed so that they lead to the offline callback rather than a
        // failure.
        try {
            response = HttpManager.getTp3Api().login(params)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null || !response.isSuccessful() || response.body() == null) {
            // Returning normally means Task.run still reports success to any listener, after
            // offline has run.
            runOnMainThread(LoginTask.this::offline);
            return;
        }
        LoginResult result = response.body();
        // A reachable server that rejects the login fails the task with the server's message
        // instead of going offline.
        if (!result.isSucceed()) {
            error(result);
        }
        SPUtils.put("SESSION_ID", result.sessionid);
        SPUtils.put("SP_TOKEN", result.jwt_token);
        SPUtils.put("SP_SHOP_ID", mShopId);
        SPUtils.put("SP_NO", mNo);
        // Stored so that OfflineLoginTask can decrypt it and compare it with a later offline
        // attempt.
        SPUtils.put("SP_ENCRYPTED_PASSWORD", AesUtils.encrypt(mPassword));
        ShopConfUtils.get().save(result);

        //初始化商店信息
        new InitShopDataTask().exec();
        // Reached only after InitShopDataTask has run on this same thread, since its exec is
        // called directly. If it throws, ok is never posted and the task fails instead.
        runOnMainThread(LoginTask.this::ok);
    }

    public abstract void ok();

    public abstract void offline();
}
