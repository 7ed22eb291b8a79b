package cn.ke51.ride.helper.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;

/**
 * The launcher: the shop number, the staff number (or phone) and the password log in to the
 * back-office server.
 */
public class LoginActivity extends BaseActivity {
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
                break;
        }
    }

    @Override
    protected String getHeadBarTitle() {
        return "登录";
    }
}
