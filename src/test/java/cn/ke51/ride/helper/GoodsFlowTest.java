/*
 * Drives the two goods-flow tiles end to end: the 要货 want order and the 配货 delivery order. The
 * tests pick the other shop, scan lines, park and resume drafts, submit, audit, reject, edit and
 * pass orders. They assert on the screens and on the JSON state of the fake server. The current
 * shop is 1001 (总店), and row 1 of the shop picker is 1002 (分店). So a want order runs from 1002 to
 * 1001 and a delivery order from 1001 to 1002. Screens are reached one by one with the shared
 * helpers, and results are handed back explicitly with returnTo or receiveResult.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.util.BsDataProvider;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.EditOrderProListActivity;
import cn.ke51.ride.helper.view.activity.HistoryActivity;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.OrderProListActivity;
import cn.ke51.ride.helper.view.activity.PreAddGoodsFlowOrderActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.PurchaseActivity;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GoodsFlowTest extends AppTest {

    private void camera(boolean granted) {
        // Camera permission is granted or denied on the application shadow; the draft test shows
        // that resuming a draft needs it.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    }

    private static RecyclerView list(Object in, int id) {
        // Accepts either an Activity or a Dialog; any other object fails the cast.
        RecyclerView list = (RecyclerView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((android.app.Dialog) in).findViewById(id));
        // A RecyclerView creates view holders only after measure and layout, so without these two
        // calls findViewHolderForAdapterPosition returns null. A 720×1280 frame is tall enough for
        // the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * A text of a row of a list, e.g. the quantity of the first line.
     */
    private static String row(Activity screen, int listId, int position, int id) {
        // Fails with a NullPointerException if the row has no laid-out holder.
        return ((TextView) list(screen, listId).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The screen a tile of the main screen opens.
     */
    private PreAddGoodsFlowOrderActivity open(MainActivityV2Bak main, int tile) {
        click(main, tile);
        return next(main, PreAddGoodsFlowOrderActivity.class);
    }

    /**
     * Taps a shop field and a row of the shop list. The list's cache is emptied first: with a
     * cached list the dialog shows once more when the server's list comes.
     */
    private static void pickShop(PreAddGoodsFlowOrderActivity pre, int shopId, int shopRow) throws Exception {
        Field cache = BsDataProvider.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        click(pre, shopId);
        // The shop list arrives as a dialog, possibly after a server round trip, so the test polls
        // until one is showing.
        waitFor("shop list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickRow(list(ShadowDialog.getLatestDialog(), R.id.rv_list_picker), shopRow);
    }

    /**
     * Picks the other shop (a row of the shop list), the date and a remark, and confirms.
     */
    private PurchaseActivity prepare(PreAddGoodsFlowOrderActivity pre, int shopId, int shopRow) throws Exception {
        pickShop(pre, shopId, shopRow);
        click(pre, R.id.rl_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(pre, R.id.et_remark, "补货");
        click(pre, R.id.bt_confirm);
        return next(pre, PurchaseActivity.class);
    }

    /**
     * Scans a barcode and saves the quantity and price in the editor that opens.
     */
    private void addLine(PurchaseActivity purchase, String barcode, String num, String price) {
        EventBus.getDefault().post(new ScanGunKeyEvent(barcode));
        ProductEditActivity edit = next(purchase, ProductEditActivity.class);
        type(edit, R.id.et_demand_num, num);
        // A null price leaves the editor's own price, so the line keeps its default gprice.
        if (price != null) type(edit, R.id.et_price, price);
        click(edit, R.id.btn_save);
        returnTo(purchase, edit);
    }

    private static void submit(PurchaseActivity purchase) {
        click(purchase, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
    }

    private static void waitForAuditQuestion() {
        waitFor("audit question", () -> {
            View hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
            // The latest dialog is polled until its hint reads 是否立刻审核, the question asked after a
            // want order is submitted.
            return hint != null && "是否立刻审核".equals(((TextView) hint).getText().toString());
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Product> lines(PurchaseActivity purchase) throws Exception {
        // Reads the private line list by reflection and returns the list object the field holds at
        // the time of the call.
        Field f = PurchaseActivity.class.getDeclaredField("mListPro");
        f.setAccessible(true);
        return (List<Product>) f.get(purchase);
    }

    private JsonObject stored(String list, int i) {
        // Reads element i of a named array in the fake server's state, e.g.
        // stored("transfer_orders", 1).
        return server.state().getAsJsonArray(list).get(i).getAsJsonObject();
    }

    private double stock(String proid, String shop) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("products")) {
            // Returns the stock of product proid held under the shop key in that product's stock
            // object.
            if (e.getAsJsonObject().get("proid").getAsString().equals(proid)) return e.getAsJsonObject().getAsJsonObject("stock").get(shop).getAsDouble();
        }
        // An unknown proid fails the test with the id as the message.
        throw new AssertionError(proid);
    }

    @Test
    public void theTwoTilesOpenTheirScreensWithTheCurrentShopLocked() {
        camera(true);
        MainActivityV2Bak main = login();
        PreAddGoodsFlowOrderActivity want = open(main, R.id.rl_want_goods);
        assertEquals("门店要货", text(want, R.id.tv_title));
        // The current shop fills the receiving side of a want order and cannot be tapped.
        assertEquals("总店", text(want, R.id.tv_to_shop));
        assertFalse(want.findViewById(R.id.tv_to_shop).isClickable());
        click(want, R.id.bt_confirm);
        // Confirming before the other shop is chosen only shows a toast.
        assertEquals("请选择发货门店", lastToast());

        PreAddGoodsFlowOrderActivity delivery = open(main, R.id.rl_delivery_goods);
        assertEquals("门店配货", text(delivery, R.id.tv_title));
        assertEquals("总店", text(delivery, R.id.tv_from_shop));
        assertFalse(delivery.findViewById(R.id.tv_from_shop).isClickable());
        click(delivery, R.id.bt_confirm);
        assertEquals("请选择收货门店", lastToast());
    }

    @Test
    public void aWantOrderIsPreparedWithTheOtherShopADateAndARemark() throws Exception {
        camera(true);
        PreAddGoodsFlowOrderActivity pre = open(login(), R.id.rl_want_goods);
        pickShop(pre, R.id.tv_from_shop, 0);
        // Row 0 of the shop list is the current shop itself, so picking it as the sender is
        // refused.
        assertEquals("发货门店不能和收货门店相同", lastToast());
        PurchaseActivity purchase = prepare(pre, R.id.tv_from_shop, 1);
        assertEquals("分店", text(pre, R.id.tv_from_shop));
        assertEquals("要货", purchase.getIntent().getStringExtra("EXTRA_PURCHASE_TYPE"));
        assertEquals("1002", purchase.getIntent().getStringExtra("EXTRA_FROM_SHOP_ID"));
        // A want order runs from 1002 to the current shop 1001.
        assertEquals("1001", purchase.getIntent().getStringExtra("EXTRA_TO_SHOP_ID"));
        assertEquals(text(pre, R.id.tv_date), purchase.getIntent().getStringExtra("EXTRA_DATE"));
        assertEquals("补货", purchase.getIntent().getStringExtra("EXTRA_RANGE_REMARK"));
        // The preparation screen finishes once the lines screen opens.
        assertTrue(pre.isFinishing());
    }

    @Test
    public void aParkedDraftIsResumedOnlyPastTheCameraPromptOrDeleted() {
        MainActivityV2Bak main = login();
        Product line = ProPoolSuper.get().getProByBarcode("6910000000011").copy();
        line.num = 2;
        for (String remark : new String[]{"甲", "乙"}) {
            // Two drafts with the same line but different remarks are parked under the 配货单 kind.
            Order draft = Order.newGoodsFlowOrder(new ArrayList<>(Arrays.asList(line)), "1001", "1002", "配货单", "2026-02-01", remark);
            draft.getDbId();
            HangUpManager.get().put(draft);
        }
        // With the camera denied, tapping edit neither removes the first draft nor finishes the
        // screen.
        camera(false);
        PreAddGoodsFlowOrderActivity pre = open(main, R.id.rl_delivery_goods);
        RecyclerView drafts = list(pre, R.id.rv_hangup_order);
        assertEquals(2, drafts.getAdapter().getItemCount());
        String resumed = HangUpManager.get().get("配货单").get(0).getDbId();
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        assertEquals(resumed, HangUpManager.get().get("配货单").get(0).getDbId());
        assertFalse(pre.isFinishing());

        camera(true);
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        PurchaseActivity purchase = next(pre, PurchaseActivity.class);
        // Once past the camera prompt, the resumed draft is taken out of the parked list.
        for (Order left : HangUpManager.get().get("配货单")) assertFalse(resumed.equals(left.getDbId()));
        assertEquals("1002", purchase.getIntent().getStringExtra("EXTRA_TO_SHOP_ID"));
        assertEquals(1, purchase.<RecyclerView>findViewById(R.id.rv_pro).getAdapter().getItemCount());

        // the resumed lines are parked again under a new id
        waitFor("parked again", () -> parked("配货单") == 2);
        pre = open(main, R.id.rl_delivery_goods);
        String deleted = HangUpManager.get().get("配货单").get(0).getDbId();
        list(pre, R.id.rv_hangup_order).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        clickInDialog(R.id.tv_confirm);
        // Deleting asks for confirmation and removes exactly the tapped draft, leaving the other
        // one.
        assertEquals(1, HangUpManager.get().get("配货单").size());
        assertFalse(deleted.equals(HangUpManager.get().get("配货单").get(0).getDbId()));
    }

    /**
     * The goods-flow lines screen of a 要货 from 分店 (or a 配货 to it).
     */
    private PurchaseActivity goodsFlow(MainActivityV2Bak main, int tile) throws Exception {
        camera(true);
        PreAddGoodsFlowOrderActivity pre = open(main, tile);
        // A want order chooses its sending shop and a delivery order its receiving shop, both at
        // row 1 (1002).
        return prepare(pre, tile == R.id.rl_want_goods ? R.id.tv_from_shop : R.id.tv_to_shop, 1);
    }

    @Test
    public void scannedLinesShowTheirSubtotalByGpriceAndCarryTheSendingShopsStock() throws Exception {
        PurchaseActivity purchase = goodsFlow(login(), R.id.rl_want_goods);
        assertEquals("小计", text(purchase, R.id.tv_title4));
        addLine(purchase, "6910000000011", "3", "1.5");
        addLine(purchase, "6920000000010", "2", null);
        // Newer lines show above older ones: the first scan is at position 1.
        assertEquals("3.000", row(purchase, R.id.rv_pro, 1, R.id.item_tv_num));
        // 3 × 1.5 = 4.5, shown with four decimals.
        assertEquals("4.5000", row(purchase, R.id.rv_pro, 1, R.id.item_tv_total));
        // Two units of the second product at its default gprice total 8.4, so 4.2 each.
        assertEquals("8.4000", row(purchase, R.id.rv_pro, 0, R.id.item_tv_total));
        // The totals are 3 + 2 = 5 units and 4.5 + 8.4 = 12.90.
        assertEquals("5.00", text(purchase, R.id.tv_stat_num));
        assertEquals("12.90", text(purchase, R.id.tv_stat_cost_price));
        // the stock of 分店, the sending shop
        List<Product> lines = lines(purchase);
        // The sending shop's stock arrives after the line is added, so the test polls the live
        // line objects rather than asserting at once.
        waitFor("stock", () -> lines.get(1).from_shop_stock == 48 && lines.get(0).from_shop_stock == 15);
    }

    @Test
    public void aWantOrderIsSubmittedAndAuditedAtOnceAndADeliveryOrderIsSubmitted() throws Exception {
        MainActivityV2Bak main = login();
        PurchaseActivity want = goodsFlow(main, R.id.rl_want_goods);
        addLine(want, "6910000000011", "3", "1.5");
        List<Product> lines = lines(want);
        // The test waits for the stock before submitting, so that the stored line carries
        // from_shop_stock 48, checked below.
        waitFor("stock", () -> lines.get(0).from_shop_stock == 48);
        submit(want);
        waitForAuditQuestion();
        // Answering yes to the audit question audits the want order at once.
        clickInDialog(R.id.tv_confirm);
        waitForToast("审核成功");
        assertTrue(want.isFinishing());
        JsonObject order = stored("prepurchase_orders", 0);
        assertEquals("已审核", order.get("status").getAsString());
        assertEquals("1002", order.get("from_shop_id").getAsString());
        assertEquals("补货", order.get("remark").getAsString());
        JsonObject line = order.getAsJsonArray("prolist").get(0).getAsJsonObject();
        assertEquals(3, line.get("amount").getAsDouble(), 0.001);
        assertEquals(1.5, line.get("gprice").getAsDouble(), 0.001);
        assertEquals(48, line.get("from_shop_stock").getAsDouble(), 0.001);

        PurchaseActivity delivery = goodsFlow(main, R.id.rl_delivery_goods);
        addLine(delivery, "6920000000010", "4", null);
        submit(delivery);
        waitForToast("配货单提交成功");
        assertTrue(delivery.isFinishing());
        // Index 1 because the fake server already holds one transfer order at index 0, the
        // incoming order the later tests open.
        order = stored("transfer_orders", 1);
        assertEquals("1001", order.get("from_shop_id").getAsString());
        assertEquals("1002", order.get("to_shop_id").getAsString());
        // A delivery order is submitted without the audit question and stays unaudited.
        assertEquals("未审核", order.get("status").getAsString());
    }

    @Test
    public void productsTheSendingShopLacksAreMarkedAndTheOrderIsKept() throws Exception {
        PurchaseActivity purchase = goodsFlow(login(), R.id.rl_want_goods);
        // 6910000000042 is a product the sending shop lacks, so submitting is refused with a
        // toast.
        addLine(purchase, "6910000000042", "1", null);
        addLine(purchase, "6910000000011", "1", null);
        RecyclerView rows = list(purchase, R.id.rv_pro);
        submit(purchase);
        waitForToast("包含发货门店不存在的商品");
        // Both lines stay on the screen and nothing is stored on the server.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertFalse(purchase.isFinishing());
        assertEquals(0, server.state().getAsJsonArray("prepurchase_orders").size());
        rows = list(purchase, R.id.rv_pro);
        // The list is fetched and laid out again, since the rows are redrawn after the refusal.
        // The lacking product's row, scanned first and so at position 1, turns orange, while the
        // other row stays white.
        assertEquals(0xffff6600, ((ColorDrawable) rows.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertEquals(0xffffffff, ((ColorDrawable) rows.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        // The refused order is kept as a parked 要货单 draft.
        waitFor("draft kept", () -> parked("要货单") == 1);
    }

    /**
     * Submits a goods-flow order of one line and leaves its audit for later.
     */
    private void submitForLater(MainActivityV2Bak main, int tile, String barcode, String num) throws Exception {
        PurchaseActivity purchase = goodsFlow(main, tile);
        addLine(purchase, barcode, num, null);
        submit(purchase);
        if (tile == R.id.rl_want_goods) {
            waitForAuditQuestion();
            // Only want orders ask the audit question; cancelling leaves the order unaudited for
            // the history tests.
            clickInDialog(R.id.tv_cancel);
        }
        waitFor("submitted", purchase::isFinishing);
    }

    /**
     * Opens the history's list of one kind (rb7 要货, rb8 配货), under one status tab.
     */
    private HistoryActivity history(MainActivityV2Bak main, int kind, int statusTab, int rows) {
        HistoryActivity history = history(main, kind);
        ((TabLayout) history.findViewById(R.id.tab_status)).getTabAt(statusTab).select();
        // The tab change reloads the list, so the test polls until the expected number of orders
        // shows.
        waitFor(rows + " orders", () -> list(history, R.id.rv_order).getAdapter().getItemCount() == rows);
        return history;
    }

    private OrderProListActivity openOrder(HistoryActivity history, int rows) {
        clickRow(list(history, R.id.rv_order), 0);
        OrderProListActivity order = next(history, OrderProListActivity.class);
        waitFor(rows + " lines", () -> list(order, R.id.rv).getAdapter().getItemCount() == rows);
        return order;
    }

    /**
     * Taps an item of the bottom sheet on top.
     */
    private static void sheet(String title) {
        // Searches the latest dialog's views depth-first for the first list and taps the MenuItem
        // whose title matches.
        AbsListView items = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No item with that title fails the test by name.
        throw new AssertionError("no " + title);
    }

    private static AbsListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child that is a list is returned. A child group is searched recursively, and any
            // other view is skipped. If nothing is found the result is null.
            AbsListView found = child instanceof AbsListView ? (AbsListView) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theHistoryListsGoodsFlowOrdersByStatusAndOpensTheirLines() throws Exception {
        MainActivityV2Bak main = login();
        submitForLater(main, R.id.rl_want_goods, "6910000000011", "3");
        HistoryActivity history = history(main, R.id.rb7, 0, 1);
        assertEquals("YH0001", row(history, R.id.rv_order, 0, R.id.item_tv_no));
        OrderProListActivity order = openOrder(history, 1);
        assertEquals("要货", text(order, R.id.tv_title));
        assertEquals("3.00", row(order, R.id.rv, 0, R.id.item_tv_num));
        // The line was added without a price, so its default gprice gives 3 × 1.20 = 3.60.
        assertEquals("3.60", row(order, R.id.rv, 0, R.id.item_tv_total));

        // Under 配货, status tab 0 holds the fake server's one incoming order, which has two lines.
        order = openOrder(history(main, R.id.rb8, 0, 1), 2);
        assertEquals("矿泉水550ml", row(order, R.id.rv, 0, R.id.item_tv_name));
        // The asserted total of 28.80 for the first line.
        assertEquals("28.80", row(order, R.id.rv, 0, R.id.item_tv_total));
    }

    @Test
    public void ordersAreAuditedFromTheirLinesScreen() throws Exception {
        MainActivityV2Bak main = login();
        submitForLater(main, R.id.rl_want_goods, "6910000000011", "3");
        OrderProListActivity want = openOrder(history(main, R.id.rb7, 0, 1), 1);
        click(want, R.id.btn_audit);
        clickInDialog(R.id.tv_confirm);
        waitForToast("单据已审核");
        assertTrue(want.isFinishing());
        // After the audit, the order has moved to status tab 1.
        history(main, R.id.rb7, 1, 1);

        submitForLater(main, R.id.rl_delivery_goods, "6920000000010", "4");
        // The new delivery order joins the incoming one, giving two orders in tab 0; row 0 is the
        // new one, with one line.
        OrderProListActivity delivery = openOrder(history(main, R.id.rb8, 0, 2), 1);
        click(delivery, R.id.btn_audit);
        // The audit sheet offers actions by title; 通知 marks the stored order as notified.
        sheet("通知");
        waitForToast("单据已审核");
        assertTrue(stored("transfer_orders", 1).get("notified").getAsBoolean());
        // After the notification the order is still listed under tab 0, so it can be opened and
        // audited again.
        delivery = openOrder(history(main, R.id.rb8, 0, 2), 1);
        click(delivery, R.id.btn_audit);
        sheet("驳回");
        waitForToast("操作成功");
        assertEquals("已驳回", stored("transfer_orders", 1).get("status").getAsString());
        // Rejecting leaves 分店's stock of product 8005 at 15.
        assertEquals(15, stock("8005", "1002"), 0.001);
    }

    @Test
    public void theLinesOfAnIncomingOrderAreEditedAndReloaded() throws Exception {
        MainActivityV2Bak main = login();
        OrderProListActivity order = openOrder(history(main, R.id.rb8, 0, 1), 2);
        waitFor("edit button", () -> order.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
        assertEquals("修改入库商品", text(order, R.id.tv_right));
        click(order, R.id.tv_right);
        EditOrderProListActivity edit = next(order, EditOrderProListActivity.class);
        waitFor("lines", () -> list(edit, R.id.rv_pro).getAdapter().getItemCount() == 2);
        // Row 0 opens in the line editor, where its quantity is changed to 30.
        clickRow(list(edit, R.id.rv_pro), 0);
        ProductEditActivity line = next(edit, ProductEditActivity.class);
        type(line, R.id.et_demand_num, "30");
        click(line, R.id.btn_save);
        returnTo(edit, line);
        assertEquals("30.000", row(edit, R.id.rv_pro, 0, R.id.item_tv_num));
        // A long click on row 1 asks to remove the line, and the confirm below removes it.
        assertTrue(list(edit, R.id.rv_pro).findViewHolderForAdapterPosition(1).itemView.performLongClick());
        clickInDialog(R.id.tv_confirm);
        click(edit, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
        waitFor("updated", edit::isFinishing);
        // The editor finishes with result code 776.
        assertEquals(776, shadowOf(edit).getResultCode());

        // The result is fed back to the order screen by hand, which makes it reload its lines from
        // the server.
        shadowOf(order).receiveResult(edit.getIntent(), 776, null);
        waitFor("reloaded", () -> list(order, R.id.rv).getAdapter().getItemCount() == 1);
        assertEquals("30.00", row(order, R.id.rv, 0, R.id.item_tv_num));
        // 30 units at 1.20 each give 36.00, and the removed line is gone both here and in the
        // stored order.
        assertEquals("36.00", row(order, R.id.rv, 0, R.id.item_tv_total));
        JsonObject stored = stored("transfer_orders", 0);
        assertEquals(1, stored.getAsJsonArray("prolist").size());
        assertEquals(30, stored.getAsJsonArray("prolist").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);

        // a 配货 sent from the app by 1001 comes in at 1002, which edits its lines
        submitForLater(main, R.id.rl_delivery_goods, "6920000000010", "4");
        // Tapping the staff number leads back to the login screen, so the test can log in again as
        // shop 1002.
        click(main, R.id.tv_staff_no);
        next(main, LoginActivity.class);
        // At 1002 the delivery just sent by 1001 is an incoming order: row 0 of two, with one
        // line.
        OrderProListActivity incoming = openOrder(history(login("1002", "001", "654321"), R.id.rb8, 0, 2), 1);
        waitFor("edit button", () -> incoming.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
        click(incoming, R.id.tv_right);
        EditOrderProListActivity lines = next(incoming, EditOrderProListActivity.class);
        waitFor("its line", () -> list(lines, R.id.rv_pro).getAdapter().getItemCount() == 1);
    }

    @Test
    public void passingAnIncomingOrderMovesItsStockIntoTheLibrary() throws Exception {
        MainActivityV2Bak main = login();
        OrderProListActivity order = openOrder(history(main, R.id.rb8, 0, 1), 2);
        click(order, R.id.btn_audit);
        // 通过 passes the incoming order, which is asserted to move its stock into the receiving
        // shop.
        sheet("通过");
        waitForToast("单据已审核");
        assertEquals("已审核", stored("transfer_orders", 0).get("status").getAsString());
        // After the pass, product 8001 reads 24 at 1002 and 144 at 1001.
        assertEquals(24, stock("8001", "1002"), 0.001);
        assertEquals(144, stock("8001", "1001"), 0.001);
        assertEquals(50, stock("8005", "1001"), 0.001);

        // Emptying the pool and building a new main screen makes the library load again from the
        // server.
        ProPoolSuper.get().setEmpty();
        MainActivityV2Bak again = Robolectric.buildActivity(MainActivityV2Bak.class).setup().get();
        waitFor("library", () -> ProPoolSuper.get().isLoaded());
        // The reloaded library shows the new stock of 144 for the product with barcode
        // 6910000000011.
        assertEquals(144, ProPoolSuper.get().getProByBarcode("6910000000011").stock, 0.001);
    }
}
