/*
 * Logs in with the shop id, staff number and password in up to three stages. login runs a host
 * health check, and either outcome goes on to loginOnline. Its LoginTask calls ok, offline or
 * onError, and offline passes the same credentials to OfflineLoginTask. An ok from either task
 * ends in enterMain, and each onError dismisses the progress dialog that login showed and displays
 * the message.
 */
package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.task.HostHealthCheckTask;
import cn.ke51.ride.helper.task.LoginTask;
import cn.ke51.ride.helper.task.OfflineLoginTask;
import cn.ke51.ride.helper.task.TaskListener;

/**
 * The launcher: the shop number, the staff number (or phone) and the password log in to the
 * back-office server, after the server hosts are checked. When the server cannot be reached, the
 * login stored by the last online login is checked instead.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in initView. btLogin is bound as a field, but its clicks still
     * arrive through onViewClicked.
     */
    EditText etShopId;
    EditText etStaffNo;
    EditText etPassword;
    Button btLogin;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                login();
                break;
        }
    }

    private void login() {
        final String shopId = etShopId.getText().toString().trim();
        final String no = etStaffNo.getText().toString().trim();
        // Unlike the shop id and staff number, the password is not trimmed, so leading or trailing
        // spaces are sent as part of it.
        final String password = etPassword.getText().toString();
        showProgressDialog("正在登录...");
        // The check's outcome does not decide whether a login happens. onSucceed and onFailed both
        // continue with the same credentials; the check only has to finish before the login task
        // starts.
        new HostHealthCheckTask().setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                loginOnline(shopId, no, password);
            }

            @Override
            public void onFailed(String errMsg) {
                loginOnline(shopId, no, password);
            }
        }).execute();
    }

    private void loginOnline(final String shopId, final String no, final String password) {
        new LoginTask(shopId, no, password) {
            @Override
            public void ok() {
                enterMain();
            }

            // The offline attempt reuses the credentials captured in login, so it uses exactly
            // what was typed, and the progress dialog stays up through it.
            @Override
            public void offline() {
                loginOffline(shopId, no, password);
            }

            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                toast(msg);
            }
        }.execute();
    }

    private void loginOffline(String shopId, String no, String password) {
        new OfflineLoginTask(shopId, no, password) {
            @Override
            public void ok() {
                enterMain();
            }

            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                toast(msg);
            }
        }.execute();
    }

    /**
     * Dismissing the dialog before finish keeps it from outliving the activity. Finishing removes
     * the login screen from the back stack, so pressing back on the main screen does not return
     * here.
     */
    private void enterMain() {
        dismissProgressDialog();
        goToActivity(MainActivityV2Bak.class);
        finish();
    }

    @Override
    protected String getHeadBarTitle() {
        return "登录";
    }
}
