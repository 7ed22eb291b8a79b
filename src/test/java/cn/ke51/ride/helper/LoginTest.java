package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void logsInOnlineAndLoadsTheShop() {
        MainActivityV2Bak main = login();
        assertEquals("1001", SPUtils.getString("SP_SHOP_ID"));
        assertEquals("总店", ShopConfUtils.get().getShop().name);
        assertEquals(3, ShopConfUtils.get().getSupplierList().size());
        assertNotNull(main);
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = loginScreen();
        click(login, R.id.bt_login);
        waitForToast("门店编号不能为空");
        type(login, R.id.et_shop_id, "1001");
        type(login, R.id.et_staff_no, "001");
        type(login, R.id.et_password, "000000");
        click(login, R.id.bt_login);
        waitForToast("密码错误");
    }
}
