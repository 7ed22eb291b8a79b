/*
 * Checks the main screen after login: the shop and staff labels, loading the product library into
 * the pool and local table by full download, by diff or from the database, one library per shop,
 * the red failure text with tap-to-reload, the supplier refresh, the promotion check and logout
 * and exit. Most tests start from login(); reopenMain builds a fresh screen and waits for the
 * version label. The pool is emptied with setEmpty before each reopen, so what the pool holds
 * afterwards comes from that start's load.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class MainScreenTest extends AppTest {

    /**
     * Collects whatever findProByCode reports: one product through onGetProduct, or several
     * through onGetProductByMultiCode when a code is shared. A not-found result leaves the list
     * empty.
     */
    private static ArrayList<Product> multi(String code) {
        ArrayList<Product> found = new ArrayList<>();
        ProPoolSuper.get().findProByCode(code, new ProPoolSuper.GetProductListener() {
            public void onGetProduct(Product product) {
                found.add(product);
            }

            public void onProductNotFind(int errCode, String errMsg) {
            }

            public void onGetProductByMultiCode(ArrayList<Product> products) {
                found.addAll(products);
            }
        });
        // The list is returned as soon as findProByCode returns, so it holds only what the
        // listener received by then.
        return found;
    }

    private MainActivityV2Bak reopenMain() {
        // setup() drives the new activity through create, start and resume, so its load begins
        // here; waitFor then blocks until the label switches to the version text.
        MainActivityV2Bak main = Robolectric.buildActivity(MainActivityV2Bak.class).setup().get();
        waitFor("library loaded", () -> text(main, R.id.tv_pro_version).startsWith("商品库版本"));
        return main;
    }

    @Test
    public void showsTheShopAndLoadsTheLibraryFullyThenFromTheDbThenByDiff() throws Exception {
        MainActivityV2Bak main = login();
        assertEquals("总店", text(main, R.id.tv_shop_name));
        assertEquals("张店长", text(main, R.id.tv_staff_no));
        waitFor("version shown", () -> text(main, R.id.tv_pro_version).startsWith("商品库版本"));
        String version = ShopConfUtils.get().getProListVerId();
        assertEquals("商品库版本：" + version, text(main, R.id.tv_pro_version));
        assertNotNull(ProPoolSuper.get().getProByBarcode("6920000000010"));
        // This code is shared by two products, so the multi-product callback fires and the list
        // has 2 entries.
        assertEquals(2, multi("2000000000015").size());
        // After the first full download the product JSON table has one row; the diff below adds a
        // second and the later starts keep it at 2.
        assertEquals(1, DaoManager.get().getProJsonDao().queryDataSize());

        // a product made elsewhere changes the version: the next start applies the diff
        String barcode = "6999999999999";
        // main.map(...).add(...) builds the request parameters; creating a product on the server
        // is what moves the library version for the next start.
        assertTrue(HttpManager.getTp3Api().createProduct(main.map("bar_code", barcode).add("name", "新饮料")).execute().body().isSucceed());
        ProPoolSuper.get().setEmpty();
        reopenMain();
        // A differing version id is what shows the reopen went down the diff path rather than
        // reading the database.
        assertFalse(version.equals(ShopConfUtils.get().getProListVerId()));
        assertNotNull(ProPoolSuper.get().getProByBarcode(barcode));
        assertEquals(2, DaoManager.get().getProJsonDao().queryDataSize());

        // unchanged version: read back from the local database, no new rows
        ProPoolSuper.get().setEmpty();
        reopenMain();
        assertNotNull(ProPoolSuper.get().getProByBarcode(barcode));
        assertNotNull(ProPoolSuper.get().getProByBarcode("6920000000010"));
        assertEquals(2, DaoManager.get().getProJsonDao().queryDataSize());

        // unchanged version but an emptied local table: the full download again, whose rows
        // the next start reads back
        DaoManager.get().getProJsonDao().deleteAll();
        ProPoolSuper.get().setEmpty();
        reopenMain();
        assertNotNull(ProPoolSuper.get().getProByBarcode("6920000000010"));
        ProPoolSuper.get().setEmpty();
        reopenMain();
        assertNotNull(ProPoolSuper.get().getProByBarcode("6920000000010"));
    }

    @Test
    public void eachShopOnTheDeviceGetsItsOwnLibrary() throws Exception {
        MainActivityV2Bak main = login();
        click(main, R.id.tv_staff_no);
        // Tapping the staff label logs out and opens the login screen, which is why the next login
        // can switch to shop 1002.
        next(main, LoginActivity.class);
        MainActivityV2Bak other = login("1002", "001", "654321");
        assertTrue(DaoManager.get().getProJsonDao().queryDataSize() > 0);
        // The same barcode has stock 48 in shop 1002 and 120 in shop 1001, so these stock values
        // show which shop's library is loaded in the pool.
        assertEquals(48f, ProPoolSuper.get().getProByBarcode("6910000000011").stock, 0.001);

        // made while on 1002: 1002 takes it on 更新, and 1001 on switching back
        String barcode = "6977500000025";
        assertTrue(HttpManager.getTp3Api().createProduct(other.map("bar_code", barcode).add("name", "新饮料")).execute().body().isSucceed());
        click(other, R.id.tv_pro_version);
        // Tapping the version label asks for confirmation before updating; tv_confirm is the
        // dialog's confirm button.
        clickInDialog(R.id.tv_confirm);
        waitFor("1002 updated", () -> ProPoolSuper.get().getProByBarcode(barcode) != null);
        click(other, R.id.tv_staff_no);
        next(other, LoginActivity.class);
        login();
        assertNotNull(ProPoolSuper.get().getProByBarcode(barcode));
        // 120 again after switching back shows 1001's library was reloaded rather than 1002's
        // kept.
        assertEquals(120f, ProPoolSuper.get().getProByBarcode("6910000000011").stock, 0.001);
    }

    @Test
    public void aFailedLoadShowsRedTextAndATapReloads() {
        login();
        pointAt("http://127.0.0.1:9");
        // With the hosts moved to the dead port, this fresh screen's library load fails and the
        // label shows the failure text.
        MainActivityV2Bak main = Robolectric.buildActivity(MainActivityV2Bak.class).setup().get();
        waitFor("failure text", () -> text(main, R.id.tv_pro_version).equals("商品加载失败，点击重新加载"));
        // 0xffff0000 is fully opaque red in ARGB.
        assertEquals(0xffff0000, ((TextView) main.findViewById(R.id.tv_pro_version)).getCurrentTextColor());
        // Pointing back at the test server before the tap is what lets the reload succeed.
        pointAt(server.baseUrl());
        click(main, R.id.tv_pro_version);
        clickInDialog(R.id.tv_confirm);
        waitFor("reloaded", () -> text(main, R.id.tv_pro_version).startsWith("商品库版本"));
    }

    @Test
    public void reloadOnDemandAlsoRefreshesSuppliers() {
        MainActivityV2Bak main = login();
        waitFor("version shown", () -> text(main, R.id.tv_pro_version).startsWith("商品库版本"));
        // Emptying the stored suppliers makes a count of 3 afterwards possible only through the
        // reload on demand.
        ShopConfUtils.get().saveSupplierList(new ArrayList<>());
        click(main, R.id.tv_pro_version);
        clickInDialog(R.id.tv_confirm);
        waitFor("suppliers again", () -> ShopConfUtils.get().getSupplierList().size() == 3);
    }

    @Test
    public void thePromotionCheckReplacesPricesWhenTheServerVersionDiffers() throws Exception {
        MainActivityV2Bak main = login();
        SPUtils.put("SP_PROMOTION_VERSION_ID", "old");
        // The stale version id and the empty promotion list make the server's version differ, so
        // the check has to replace the list; 8002 appearing afterwards proves it did.
        PromotionUtils.get().replace(new ArrayList<>());
        // the task the screen's timer runs two minutes after it opens
        java.lang.reflect.Constructor<?> task = Class.forName(MainActivityV2Bak.class.getName() + "$1").getDeclaredConstructors()[0];
        // The task class is not public, so its constructor must be made accessible; newInstance
        // passes main as the one argument it takes.
        task.setAccessible(true);
        Runnable check = (Runnable) task.newInstance(main);
        Thread thread = new Thread(check);
        thread.start();
        // join waits for the check to finish, so the asserts read its final result.
        thread.join();
        assertFalse("old".equals(SPUtils.getString("SP_PROMOTION_VERSION_ID")));
        assertTrue(PromotionUtils.get().getPromotionPro("8002") != null);
    }

    @Test
    public void tappingTheStaffLogsOutAndDoubleBackExits() {
        MainActivityV2Bak main = login();
        click(main, R.id.tv_staff_no);
        // Logging out clears the stored encrypted password, so no offline login is possible
        // afterwards.
        assertEquals("", SPUtils.getString("SP_ENCRYPTED_PASSWORD"));
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);

        MainActivityV2Bak again = Robolectric.buildActivity(MainActivityV2Bak.class).setup().get();
        // The first back press leaves the screen open and only a second one finishes it.
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
