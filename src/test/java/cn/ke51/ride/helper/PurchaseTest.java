/*
 * Drives the purchase flows end to end under Robolectric against a server whose stored orders and
 * stock are read back as JSON. A tile on the main screen opens the prepare screen, which takes a
 * supplier, remark, split flag or indent order and then opens the plain order screen, the
 * new-goods receipt or the indent check screen. Lines are added by scan, batch search and the edit
 * screen, and submit confirms and waits for the screen to finish. Drafts parked on close are
 * checked through HangUpManager and the prepare screen's draft list. Expected ids, counts and
 * stock values assume the data the server holds at the start of each test.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.CreateProActivity;
import cn.ke51.ride.helper.view.activity.HistoryActivity;
import cn.ke51.ride.helper.view.activity.IndentOrderCheckActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.OrderProListActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.PurchaseActivity;
import cn.ke51.ride.helper.view.activity.PurchasePrepareActivity;
import cn.ke51.ride.helper.view.activity.RangeActivity;
import cn.ke51.ride.helper.view.activity.SearchOrderActivity;
import cn.ke51.ride.helper.view.activity.SearchProActivity;
import cn.ke51.ride.helper.view.activity.VirtualBindMultiPackageActivity;
import cn.ke51.ride.helper.view.activity.VirtualPurchaseActivity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PurchaseTest extends AppTest {

    /**
     * The tile chosen decides the purchase type, as the title and extras asserted below show.
     */
    private PurchasePrepareActivity prepare(MainActivityV2Bak main, int tile) {
        click(main, tile);
        return next(main, PurchasePrepareActivity.class);
    }

    /**
     * Picking a row in the range list and returning passes the supplier back. Picking the same row
     * a second time clears it, as the first test shows.
     */
    private void pickSupplier(PurchasePrepareActivity prepare, int row) {
        click(prepare, R.id.rl_select_supplier);
        RangeActivity range = next(prepare, RangeActivity.class);
        clickRow(range.findViewById(R.id.rv), row);
        returnTo(prepare, range);
    }

    /**
     * A new-goods receipt from its tile, on the first supplier.
     */
    private VirtualPurchaseActivity receipt(MainActivityV2Bak main) {
        // The new-goods tile opens VirtualPurchaseActivity, not PurchaseActivity; row 0 is
        // supplier 301.
        PurchasePrepareActivity prepare = prepare(main, R.id.rl_first_purchase);
        pickSupplier(prepare, 0);
        click(prepare, R.id.bt_confirm);
        return next(prepare, VirtualPurchaseActivity.class);
    }

    @Test
    public void prepareTakesASupplierARemarkAndSplitThenOpensTheOrderScreen() {
        MainActivityV2Bak main = login();
        PurchasePrepareActivity prepare = prepare(main, R.id.rl_refund);
        assertEquals("退货", text(prepare, R.id.tv_title));
        click(prepare, R.id.bt_confirm);
        // Confirming with no supplier is refused with a toast and starts no screen.
        assertEquals("请先选择供应商", lastToast());
        pickSupplier(prepare, 1);
        assertEquals("鲜达食品批发", text(prepare, R.id.tv_supplier_name));
        // The same row again toggles the choice off and the label returns to its placeholder.
        pickSupplier(prepare, 1);
        assertEquals("请选择", text(prepare, R.id.tv_supplier_name));
        // A scan-gun event on the prepare screen looks up the product and fills in its supplier.
        // The lookup is not immediate, so the label is polled.
        EventBus.getDefault().post(new ScanGunKeyEvent("6930000000019"));
        waitFor("supplier of the scanned product", () -> text(prepare, R.id.tv_supplier_name).equals("粮油日用供应站"));
        type(prepare, R.id.et_remark, "月底退货");
        // The counter is remark length over 200: the four-character remark gives 4/200.
        assertEquals("4/200", text(prepare, R.id.tv_count));
        click(prepare, R.id.bt_confirm);
        PurchaseActivity purchase = next(prepare, PurchaseActivity.class);
        assertEquals("退货", purchase.getIntent().getStringExtra("EXTRA_PURCHASE_TYPE"));
        // 303 is the supplier of the scanned product, not of range row 1.
        assertEquals("303", purchase.getIntent().getStringExtra("EXTRA_SUPPLIER_ID"));
        assertEquals("月底退货", purchase.getIntent().getStringExtra("EXTRA_RANGE_REMARK"));

        PurchasePrepareActivity order = prepare(main, R.id.rl_order);
        order.findViewById(R.id.cb_split_supplier).performClick();
        click(order, R.id.bt_confirm);
        // The split flag travels as the string "true".
        assertEquals("true", next(order, PurchaseActivity.class).getIntent().getStringExtra("EXTRA_SPLIT_BY_SUPPLIER"));

        PurchasePrepareActivity receipt = prepare(main, R.id.rl_first_purchase);
        // The receipt tile hides the split option.
        assertEquals(View.GONE, receipt.findViewById(R.id.cb_split_supplier).getVisibility());
        pickSupplier(receipt, 0);
        click(receipt, R.id.bt_confirm);
        assertEquals("301", next(receipt, VirtualPurchaseActivity.class).getIntent().getStringExtra("EXTRA_SUPPLIER_ID"));
    }

    /**
     * Takes the newest element of the named array; an empty array throws.
     */
    private static JsonObject lastOrder(JsonObject state, String list) {
        JsonArray orders = state.getAsJsonArray(list);
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * Stock is an object keyed by shop id inside each product. A missing proid fails the test with
     * that id.
     */
    private static double stock(JsonObject state, String proid, String shop) {
        for (JsonElement p : state.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("proid").getAsString().equals(proid)) return p.getAsJsonObject().getAsJsonObject("stock").get(shop).getAsDouble();
        }
        throw new AssertionError(proid);
    }

    /**
     * The search must show exactly count hits. Each row is tapped, and closing the search returns
     * all picks to the order screen through returnTo.
     */
    private static void pickAll(Activity purchase, String keyword, int count) {
        click(purchase, R.id.rl_search);
        SearchProActivity search = next(purchase, SearchProActivity.class);
        type(search, R.id.et_search, keyword);
        click(search, R.id.rl_search);
        RecyclerView hits = search.findViewById(R.id.rv_pro);
        waitFor("hits", () -> hits.getAdapter().getItemCount() == count);
        for (int i = 0; i < count; i++) clickRow(hits, i);
        click(search, R.id.iv_close);
        returnTo(purchase, search);
    }

    @Test
    public void aPurchaseIsBuiltByScanSearchAndEditAndIsSubmitted() {
        MainActivityV2Bak main = login();
        // Purchase tile with range row 0, supplier 301.
        PurchaseActivity purchase = purchase(main, R.id.rl_purchase, 0);
        // A known barcode opens the edit screen for that line.
        scan("6910000000011");
        ProductEditActivity edit = next(purchase, ProductEditActivity.class);
        type(edit, R.id.et_num, "10");
        type(edit, R.id.et_num_gift, "2");
        type(edit, R.id.et_cost_price, "1.5");
        type(edit, R.id.et_produce, "2026-03-01");
        click(edit, R.id.btn_save);
        returnTo(purchase, edit);

        pickAll(purchase, "冰红茶", 2);
        RecyclerView lines = purchase.findViewById(R.id.rv_pro);
        // One scanned line plus two picked ones.
        assertEquals(3, lines.getAdapter().getItemCount());
        // A long press asks to delete the row and the confirm button removes it, leaving two
        // lines.
        assertTrue(row(lines, 0).performLongClick());
        clickInDialog(R.id.tv_confirm);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("13.00", text(purchase, R.id.tv_stat_num));
        assertEquals("17.10", text(purchase, R.id.tv_stat_cost_price));

        // An unknown barcode asks to create the product, and confirming starts CreateProActivity.
        // The purchase is submitted without finishing it.
        scan("6977777777777");
        clickInDialog(R.id.tv_confirm);
        next(purchase, CreateProActivity.class);
        submit(purchase);
        JsonObject state = server.state();
        JsonObject order = lastOrder(state, "purchase_orders");
        assertEquals("进货", order.get("type").getAsString());
        assertEquals("301", order.get("supplier_id").getAsString());
        JsonObject line = order.getAsJsonArray("prolist").get(0).getAsJsonObject();
        // The stored line price is the cost price typed in the edit screen.
        assertEquals(1.5, line.get("price").getAsDouble(), 0.001);
        assertEquals("2026-03-01", line.get("produce_date").getAsString());
        // The split-order test shows 8001 at 120 in shop 1001 with no stock moved. 132 here is 120
        // + 10 bought + 2 free.
        assertEquals(132, stock(state, "8001", "1001"), 0.001);
    }

    @Test
    public void aNewGoodsReceiptTakesUnknownCodesAndAPackagePair() {
        MainActivityV2Bak main = login();
        VirtualPurchaseActivity receipt = receipt(main);
        scan("6910000000011");
        // A known barcode and then an unknown one; the newest line is shown first.
        scan("6988888888888");
        RecyclerView lines = receipt.findViewById(R.id.rv_pro);
        // Row 0 is the unknown code; its label starts with its line number 2.
        assertEquals("2.未建档商品", ((TextView) row(lines, 0).findViewById(R.id.item_tv_name)).getText().toString());

        clickRow(lines, 0);
        ProductEditActivity edit = next(receipt, ProductEditActivity.class);
        // The virtual-product flag also travels as the string "true".
        assertEquals("true", edit.getIntent().getStringExtra("EXTRA_IS_VIRTUAL_PRO"));
        type(edit, R.id.et_num, "2");
        type(edit, R.id.et_cost_price, "30");
        // Two dialogs follow the bind button and are answered confirm then cancel. After the edit
        // screen returns, the receipt starts the bind screen.
        click(edit, R.id.btn_bind_multi_spec_pro);
        clickInDialog(R.id.tv_confirm);
        clickInDialog(R.id.tv_cancel);
        returnTo(receipt, edit);
        VirtualBindMultiPackageActivity bind = next(receipt, VirtualBindMultiPackageActivity.class);
        // Moves the main looper clock 500 ms so tasks the bind screen posted with a delay run
        // before the scan.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        scan("6910000000011");
        type(bind, R.id.et_conversion_rate_large, "1");
        // One large package to 24 small ones; the stored pair keeps rate 24.
        type(bind, R.id.et_conversion_rate_small, "24");
        click(bind, R.id.btn_bind);
        clickInDialog(R.id.tv_confirm);
        returnTo(receipt, bind);
        assertEquals("大包装", ((TextView) row(lines, 0).findViewById(R.id.item_tv_package_relation)).getText().toString());

        submit(receipt);
        JsonObject order = lastOrder(server.state(), "new_arrival_orders");
        assertEquals("301", order.get("supplier_id").getAsString());
        // Submitted lines keep entry order, the reverse of the screen, so the unknown code is at
        // index 1.
        JsonObject unknown = order.getAsJsonArray("prolist").get(1).getAsJsonObject();
        assertEquals("6988888888888", unknown.get("bar_code").getAsString());
        assertEquals(2, unknown.get("num").getAsDouble(), 0.001);
        // The small side of the package pair is the scanned known barcode.
        JsonObject pair = order.getAsJsonArray("package_json").get(0).getAsJsonObject();
        assertEquals("6910000000011", pair.get("small").getAsString());
        assertEquals(24, pair.get("rate").getAsDouble(), 0.001);
    }

    @Test
    public void closingParksTheDraftAndPrepareResumesOrDeletesIt() {
        MainActivityV2Bak main = login();
        VirtualPurchaseActivity receipt = receipt(main);
        scan("6910000000011");
        // Closing a receipt that has a line asks first; confirming parks it under the receipt's
        // draft name.
        click(receipt, R.id.iv_close);
        clickInDialog(R.id.tv_confirm);
        waitFor("parked", () -> parked("新品收货单") == 1);

        PurchasePrepareActivity again = prepare(main, R.id.rl_first_purchase);
        // The edit button of a draft row in the prepare screen reopens that draft.
        row(again.findViewById(R.id.rv_hangup_order), 0).findViewById(R.id.btn_edit).performClick();
        VirtualPurchaseActivity resumed = next(again, VirtualPurchaseActivity.class);
        assertEquals(1, ((RecyclerView) resumed.findViewById(R.id.rv_pro)).getAdapter().getItemCount());
        // The resumed draft restores its supplier, shown with the supplier code before the name.
        assertEquals("供应商：GYS001康源饮品配送", text(resumed, R.id.tv_supplier_name));

        PurchasePrepareActivity order = prepare(main, R.id.rl_order);
        pickSupplier(order, 1);
        click(order, R.id.bt_confirm);
        PurchaseActivity purchase = next(order, PurchaseActivity.class);
        scan("6920000000010");
        // Back on a purchase that has a line asks before parking; this screen acts on the key-up
        // event alone.
        purchase.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        clickInDialog(R.id.tv_confirm);
        waitFor("parked", () -> parked("订货单") == 1);
        PurchasePrepareActivity third = prepare(main, R.id.rl_order);
        RecyclerView drafts = third.findViewById(R.id.rv_hangup_order);
        // Deleting the only draft after confirmation hides the draft list and empties the store
        // for that name.
        row(drafts, 0).findViewById(R.id.btn_del).performClick();
        clickInDialog(R.id.tv_confirm);
        assertEquals(View.GONE, third.findViewById(R.id.ll_hangup_order).getVisibility());
        assertEquals(0, HangUpManager.get().get("订货单").size());

        // with nothing entered, back leaves the receipt
        VirtualPurchaseActivity empty = receipt(main);
        // With no lines, back finishes the receipt without a dialog.
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());
    }

    /**
     * The order search must return exactly one order, which may be found with an empty keyword.
     * The prepare screen is then polled until the order number leaves its placeholder, and split
     * is ticked only when asked. The returned check screen has already loaded lines into the order
     * tab.
     */
    private IndentOrderCheckActivity receiveAgainst(PurchasePrepareActivity prepare, String keyword, boolean split) {
        click(prepare, R.id.rl_purchase_from_indent);
        SearchOrderActivity search = next(prepare, SearchOrderActivity.class);
        RecyclerView found = search.findViewById(R.id.rv_order);
        type(search, R.id.et_search, keyword);
        click(search, R.id.rl_search);
        waitFor("one order", () -> found.getAdapter().getItemCount() == 1);
        clickRow(found, 0);
        returnTo(prepare, search);
        waitFor("order taken", () -> !text(prepare, R.id.tv_indent_order_no).equals("请选择"));
        if (split) prepare.findViewById(R.id.cb_split_supplier).performClick();
        click(prepare, R.id.bt_confirm);
        IndentOrderCheckActivity check = next(prepare, IndentOrderCheckActivity.class);
        waitFor("order lines", () -> lines(check, 1) != null && lines(check, 1).getAdapter().getItemCount() > 0);
        return check;
    }

    /**
     * The received lines (tab 0) or the order's lines (tab 1).
     */
    private static RecyclerView lines(IndentOrderCheckActivity check, int tab) {
        // The result is null until both tab fragments exist and have views, so callers poll it
        // with a null check.
        List<Fragment> tabs = check.getSupportFragmentManager().getFragments();
        return tabs.size() < 2 || tabs.get(tab).getView() == null ? null : tabs.get(tab).getView().findViewById(R.id.rv_pro);
    }

    @Test
    public void aPurchaseIsReceivedAgainstAnIndentOrder() {
        MainActivityV2Bak main = login();
        PurchasePrepareActivity prepare = prepare(main, R.id.rl_purchase);
        IndentOrderCheckActivity check = receiveAgainst(prepare, "冰红茶", false);
        // Taking an indent order fills in its remark and supplier on the prepare screen.
        assertEquals("周一饮料补货", text(prepare, R.id.et_remark));
        assertEquals("康源饮品配送", text(prepare, R.id.tv_supplier_name));
        assertEquals(2, lines(check, 1).getAdapter().getItemCount());

        // A listed product opens the edit screen, and returning adds one received line to tab 0.
        scan("6910000000011");
        returnTo(check, next(check, ProductEditActivity.class));
        assertEquals(1, lines(check, 0).getAdapter().getItemCount());
        // This barcode leaves the received count at 1.
        scan("6920000000010");
        assertEquals(1, lines(check, 0).getAdapter().getItemCount());
        // a listed product picked again in a batch search stays at the ordered amount
        scan("6910000000028");
        returnTo(check, next(check, ProductEditActivity.class));
        // Two picked lines in all, with no duplicate rows for listed products.
        pickAll(check, "冰红茶", 2);
        assertEquals(2, lines(check, 0).getAdapter().getItemCount());

        submit(check);
        JsonObject state = server.state();
        JsonObject order = lastOrder(state, "purchase_orders");
        // The submitted purchase records the indent order number it was received against.
        assertEquals("DH00001", order.get("pre_order_no").getAsString());
        assertEquals(24, order.getAsJsonArray("prolist").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(15, order.getAsJsonArray("prolist").get(1).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    /**
     * Reads the hint text of the dialog most recently shown.
     */
    private static String hint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void anIndentCheckWithoutASupplierWarnsOfForeignGoodsAndIsParkedAndResumed() {
        MainActivityV2Bak main = login();
        // Keyword "零食" with split ticked, giving order DH00002.
        IndentOrderCheckActivity check = receiveAgainst(prepare(main, R.id.rl_purchase), "零食", true);
        scan("6910000000011");
        // The hint names the order number, then after a CRLF the product name.
        assertEquals("该商品不在订货单中:DH00002\r\n商品:矿泉水550ml", hint());
        // An unknown code asks to create a product. Once created and returned, the same warning
        // names the new product.
        scan("6977777777777");
        clickInDialog(R.id.tv_confirm);
        CreateProActivity create = next(check, CreateProActivity.class);
        type(create, R.id.et_name, "新品");
        click(create, R.id.bt_confirm);
        waitFor("created", create::isFinishing);
        returnTo(check, create);
        assertEquals("该商品不在订货单中:DH00002\r\n商品:新品", hint());
        scan("6920000000010");
        // Takes the intent this scan started off Robolectric's queue without opening it.
        shadowOf(check).getNextStartedActivity();
        clickRow(lines(check, 1), 1);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("5");
        clickInDialog(R.id.tv_confirm);
        assertEquals(2, lines(check, 0).getAdapter().getItemCount());
        // Closing the check screen parks it under its own draft name with no dialog.
        click(check, R.id.iv_close);
        assertEquals(1, HangUpManager.get().get("订转进单").size());

        PurchasePrepareActivity again = prepare(main, R.id.rl_purchase);
        row(again.findViewById(R.id.rv_hangup_order), 0).findViewById(R.id.btn_edit).performClick();
        IndentOrderCheckActivity resumed = next(again, IndentOrderCheckActivity.class);
        // A resumed draft restores both tabs: two order lines, two received lines, and the 5.00
        // entered above.
        waitFor("order lines", () -> lines(resumed, 1) != null && lines(resumed, 1).getAdapter().getItemCount() == 2);
        assertEquals(2, lines(resumed, 0).getAdapter().getItemCount());
        assertEquals("5.00", ((TextView) row(lines(resumed, 1), 1).findViewById(R.id.item_tv_total)).getText().toString());
    }

    @Test
    public void historyListsOrdersByTypeAndStatusAndOpensTheirLines() throws Exception {
        MainActivityV2Bak main = login();
        String line = "[{\"proid\":\"8004\",\"num\":3,\"price\":1.9}]";
        // A return is committed straight through the API before opening history. errcode 0 is
        // asserted so a refused request fails here.
        assertEquals(0, HttpManager.getTp3Api().commitPurchaseOrder(main.map("type", "退货").add("prolist", line)).execute().body().errcode);
        click(main, R.id.rl_history);
        HistoryActivity history = next(main, HistoryActivity.class);
        RecyclerView orders = history.findViewById(R.id.rv_order);
        // History first lists unaudited indent orders, one of them.
        waitFor("unaudited indent orders", () -> orders.getAdapter().getItemCount() == 1);
        assertEquals("DH00003", ((TextView) row(orders, 0).findViewById(R.id.item_tv_no)).getText().toString());
        history.findViewById(R.id.rb3).performClick();
        // The rb3 filter shows the return just made; its number starts with TH.
        waitFor("the return", () -> orders.getAdapter().getItemCount() == 1 && ((TextView) row(orders, 0).findViewById(R.id.item_tv_no)).getText().toString().startsWith("TH"));
        ((TabLayout) history.findViewById(R.id.tab_status)).getTabAt(1).select();
        assertEquals(0, orders.getAdapter().getItemCount());
        history.findViewById(R.id.rb1).performClick();
        // Back on rb1 with status tab 1 there are two audited indent orders.
        waitFor("audited indent orders", () -> orders.getAdapter().getItemCount() == 2);
        clickRow(orders, 0);
        OrderProListActivity detail = next(history, OrderProListActivity.class);
        RecyclerView lines = detail.findViewById(R.id.rv);
        waitFor("its lines", () -> lines.getAdapter().getItemCount() == 2);
        assertEquals("28.80", ((TextView) row(lines, 0).findViewById(R.id.item_tv_total)).getText().toString());
    }

    /**
     * A negative supplierRow ticks split instead of choosing a supplier.
     */
    private PurchaseActivity purchase(MainActivityV2Bak main, int tile, int supplierRow) {
        PurchasePrepareActivity prepare = prepare(main, tile);
        if (supplierRow < 0) prepare.findViewById(R.id.cb_split_supplier).performClick();
        else pickSupplier(prepare, supplierRow);
        click(prepare, R.id.bt_confirm);
        return next(prepare, PurchaseActivity.class);
    }

    /**
     * Commit, confirm, then wait for the screen to finish, which ends each submission test.
     */
    private static void submit(Activity screen) {
        screen.findViewById(R.id.tv_commit).performClick();
        clickInDialog(R.id.tv_confirm);
        waitFor("submitted", screen::isFinishing);
    }

    @Test
    public void aForeignProductIsAskedAboutInAPurchaseAndRefusedInAReceipt() {
        MainActivityV2Bak main = login();
        PurchaseActivity purchase = purchase(main, R.id.rl_purchase, 0);
        RecyclerView lines = purchase.findViewById(R.id.rv_pro);
        scan("6920000000010");
        // Cancelling the foreign-product question adds nothing; the same scan then confirmed adds
        // it with its own supplier.
        clickInDialog(R.id.tv_cancel);
        assertEquals(0, lines.getAdapter().getItemCount());
        scan("6920000000010");
        clickInDialog(R.id.tv_confirm);
        assertEquals("康源饮品配送", ((TextView) row(lines, 0).findViewById(R.id.item_tv_supplier)).getText().toString());

        VirtualPurchaseActivity receipt = receipt(main);
        scan("6920000000010");
        clickInDialog(R.id.tv_confirm);
        // The receipt adds no foreign product even after confirm.
        assertEquals(0, ((RecyclerView) receipt.findViewById(R.id.rv_pro)).getAdapter().getItemCount());
    }

    @Test
    public void aSplitOrderIsStoredOncePerSupplierAndMovesNoStock() {
        MainActivityV2Bak main = login();
        PurchaseActivity order = purchase(main, R.id.rl_order, -1);
        // A barcode prefix matching four products, picked in one batch on a split order.
        pickAll(order, "6910000000", 4);
        submit(order);
        JsonObject state = server.state();
        JsonArray orders = state.getAsJsonArray("purchase_orders");
        // Five orders existed before, so the split adds two at indices 5 and 6: three lines for
        // 301 and one for 302.
        assertEquals(7, orders.size());
        JsonObject first = orders.get(5).getAsJsonObject();
        JsonObject second = orders.get(6).getAsJsonObject();
        assertEquals("301", first.get("supplier_id").getAsString());
        assertEquals(3, first.getAsJsonArray("prolist").size());
        assertEquals("302", second.get("supplier_id").getAsString());
        assertEquals("订货", second.get("type").getAsString());
        // An order moves no stock, on the server or in the local pool.
        assertEquals(120, stock(state, "8001", "1001"), 0.001);
        assertEquals(120, ProPoolSuper.get().getProByBarcode("6910000000011").stock, 0.001);
    }

    @Test
    public void aReturnLowersTheStockHereAndOnTheServerAndHidesCostWhenNotAllowed() {
        // This staff member sees cost masked as ****.
        MainActivityV2Bak main = login("1001", "002", "888888");
        PurchaseActivity refund = purchase(main, R.id.rl_refund, 1);
        scan("6910000000042");
        ProductEditActivity edit = next(refund, ProductEditActivity.class);
        type(edit, R.id.et_num, "3");
        click(edit, R.id.btn_save);
        returnTo(refund, edit);
        assertEquals("****", text(refund, R.id.tv_stat_cost_price));
        scan("6977777777777");
        // In a return an unknown barcode only shows a toast and offers no creation.
        assertEquals("找不到商品，请检查条码:6977777777777", lastToast());
        submit(refund);
        // Returning 3 lowers stock to 57 both on the server and in the local pool.
        assertEquals(57, stock(server.state(), "8004", "1001"), 0.001);
        assertEquals(57, ProPoolSuper.get().getProByBarcode("6910000000042").stock, 0.001);
    }

    @Test
    public void aShopThatMustUseIndentOrdersRefusesWithoutOneAndHidesUsedOnes() {
        // Shop 1002 refuses a purchase without an indent order.
        MainActivityV2Bak main = login("1002", "001", "654321");
        PurchasePrepareActivity prepare = prepare(main, R.id.rl_purchase);
        pickSupplier(prepare, 0);
        click(prepare, R.id.bt_confirm);
        assertEquals("必须选择采购订单！", lastToast());
        // An empty keyword must find exactly one open order here, DH00005.
        IndentOrderCheckActivity check = receiveAgainst(prepare, "", false);
        assertEquals("DH00005", check.getIntent().getStringExtra("EXTRA_ORDER_NO"));
        scan("6910000000042");
        // Takes the started edit screen off the queue and submits at once.
        shadowOf(check).getNextStartedActivity();
        submit(check);
        // The used indent order, index 4 of purchase_orders, is flagged 1.
        assertEquals(1, server.state().getAsJsonArray("purchase_orders").get(4).getAsJsonObject().get("generate_purchase_flag").getAsInt());
        PurchasePrepareActivity again = prepare(main, R.id.rl_purchase);
        click(again, R.id.rl_purchase_from_indent);
        next(again, SearchOrderActivity.class);
        // With its only order used, the order search shows the no-order toast.
        waitForToast("未找到相关订单");
    }

    @Test
    public void anIndentOrderArrivingBeforeTheTabsAreLaidOutIsShown() {
        login();
        // Only create is run, so the order loads before the tabs are laid out. Waiting for the
        // loading dialog to close proves the data arrived first.
        ActivityController<IndentOrderCheckActivity> screen = Robolectric.buildActivity(IndentOrderCheckActivity.class,
                new Intent().putExtra("EXTRA_ORDER_NO", "DH00001")).create();
        waitFor("order loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        IndentOrderCheckActivity check = screen.start().resume().visible().get();
        // The lines still show once the screen is started, resumed and made visible.
        waitFor("order lines", () -> lines(check, 1) != null && lines(check, 1).getAdapter().getItemCount() == 2);
    }
}
