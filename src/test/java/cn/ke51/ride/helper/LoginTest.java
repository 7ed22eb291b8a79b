/*
 * Runs the login screen under Robolectric against the test server: an online login that fills the
 * shop settings, refusals for empty fields and a wrong password, an offline login checked against
 * stored credentials, and the host health check. fill types the three fields and presses login, so
 * each call is one full attempt on whatever login screen it is given.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.task.HostHealthCheckTask;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;

import org.junit.Test;

public class LoginTest extends AppTest {

    private static void fill(LoginActivity login, String shopId, String no, String password) {
        type(login, R.id.et_shop_id, shopId);
        type(login, R.id.et_staff_no, no);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
    }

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
        fill(login, "1001", "001", "000000");
        waitForToast("密码错误");
    }

    @Test
    public void logsInOfflineWithTheStoredLoginWhenTheServerIsDown() {
        // This first online login stores the credentials that the later offline attempts are
        // compared with.
        login();
        pointAt("http://127.0.0.1:9");
        LoginActivity login = loginScreen();
        fill(login, "1001", "001", "000000");
        waitForToast("密码错误");
        fill(login, "1001", "001", "123456");
        next(login, MainActivityV2Bak.class);

        // Blanking the stored encrypted password removes the offline data, so the correct password
        // that just worked now gets a different toast from the wrong one.
        SPUtils.put("SP_ENCRYPTED_PASSWORD", "");
        LoginActivity again = loginScreen();
        fill(again, "1001", "001", "123456");
        waitForToast("没有离线数据");
    }

    @Test
    public void theHostCheckPicksTheFirstHealthyHostOfTheSetting() throws Exception {
        // Each list puts the unreachable address first and the test server second, so the asserts
        // below hold only if the check skips a failing host and takes the next one.
        String hosts = "[\"http://127.0.0.1:9\",\"" + server.baseUrl() + "\"]";
        SPUtils.put("SP_DOMAIN_NAME_MAP", "{\"wwj\":" + hosts + ",\"tp5\":" + hosts + ",\"kwy\":" + hosts + "}");
        // Setting all three hosts to the dead address first means each assert proves the task
        // rewrote the value; every key keeps its own path suffix on top of the chosen base, for
        // example wwj gets /Wxa/inventoryWxa/.
        HttpManager.HOST_WWJ = HttpManager.HOST_TP5 = HttpManager.HOST_KWY = "http://127.0.0.1:9/";
        new HostHealthCheckTask().exec();
        assertEquals(server.baseUrl() + "/Wxa/inventoryWxa/", HttpManager.HOST_WWJ);
        assertEquals(server.baseUrl() + "/api/", HttpManager.HOST_TP5);
        assertEquals(server.baseUrl() + "/v2/", HttpManager.HOST_KWY);
    }
}
