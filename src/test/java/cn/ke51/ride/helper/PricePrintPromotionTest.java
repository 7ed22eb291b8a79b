/*
 * Walks through the main screen's tiles for price change plans, label print lists and promotions:
 * each is filled in on a pre screen, has products scanned in and edited, is parked and resumed,
 * then submitted, and the server state or product library is checked afterwards. Helpers open the
 * pre screen, choose ranges or times, and return the order screen. Results between activities are
 * delivered by hand with receiveResult, because Robolectric does not pass them from one started
 * activity back to the one that started it. Scans go through scan(), and edit screens are found
 * with next().
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.HangupOrderTableModel;
import cn.ke51.ride.helper.bean.model.ProductJson;
import cn.ke51.ride.helper.bean.model.PromotionPro;
import cn.ke51.ride.helper.bean.result.GetPromotionPriceListResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.db.dao.HangupOrderDao;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.AddPrintOrderActivity;
import cn.ke51.ride.helper.view.activity.AddPromotionOrderActivity;
import cn.ke51.ride.helper.view.activity.AlterPriceOrderActivity;
import cn.ke51.ride.helper.view.activity.HistoryActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.PreAddPrintOrderActivity;
import cn.ke51.ride.helper.view.activity.PreAddPromotionActivity;
import cn.ke51.ride.helper.view.activity.PreAlterPriceActivity;
import cn.ke51.ride.helper.view.activity.ProductAlterPriceActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.RangeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/**
 * Price changes, label print lists, promotions and their history, from the main screen's tiles.
 */
public class PricePrintPromotionTest extends AppTest {

    private static View row(Activity screen, int list, int position) {
        // Finds the RecyclerView by id on the screen, then fetches the item view at the given
        // position.
        return row((RecyclerView) screen.findViewById(list), position);
    }

    private static int rows(Activity screen) {
        // Counts the adapter's items in the product list, not the views that are currently laid
        // out.
        return ((RecyclerView) screen.findViewById(R.id.rv_pro)).getAdapter().getItemCount();
    }

    private static String hint() {
        // Reads the hint text of the most recent dialog and gives "" when that dialog has no hint
        // view.
        View hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
        return hint == null ? "" : ((TextView) hint).getText().toString();
    }

    /**
     * Resumes the first parked order of the pre screen the tile opens.
     */
    private static <T extends Activity> T resume(MainActivityV2Bak main, int tile, Class<? extends Activity> pre, Class<T> cls, String lines) {
        // The tile opens the pre screen, which lists parked orders; row 0's count label must match
        // lines before edit is pressed, which opens the order screen of class cls.
        click(main, tile);
        Activity screen = next(main, pre);
        assertEquals(lines, text(row(screen, R.id.rv_hangup_order, 0), R.id.item_tv_num));
        row(screen, R.id.rv_hangup_order, 0).findViewById(R.id.btn_edit).performClick();
        return next(screen, cls);
    }

    // ---- price change ----

    private static AlterPriceOrderActivity alterPrice(MainActivityV2Bak main, String rate, String vipRate, int supplier, int cate) {
        click(main, R.id.rl_alter_pro_price);
        PreAlterPriceActivity pre = next(main, PreAlterPriceActivity.class);
        type(pre, R.id.et_gross_profit_rate, rate);
        type(pre, R.id.et_vip_price_gross_profit_rate, vipRate);
        // Each pair is a view id and the picker row to choose; a negative row means that range is
        // left unset, so -1, -1 picks neither supplier nor category.
        int[][] ranges = {{R.id.rl_select_supplier, supplier}, {R.id.rl_select_cate, cate}};
        for (int[] range : ranges) {
            if (range[1] < 0) continue;
            click(pre, range[0]);
            RangeActivity picker = next(pre, RangeActivity.class);
            clickRow(picker.findViewById(R.id.rv), range[1]);
            // The picker's result intent goes back to the pre screen by hand with request code
            // 768, so the chosen range is applied before confirming.
            shadowOf(pre).receiveResult(picker.getIntent(), 768, shadowOf(picker).getResultIntent());
        }
        click(pre, R.id.bt_confirm);
        return next(pre, AlterPriceOrderActivity.class);
    }

    @Test
    public void aPriceChangeIsPricedEditedParkedResumedAndApplied() {
        MainActivityV2Bak main = login();
        AlterPriceOrderActivity order = alterPrice(main, "25", "30", -1, -1);
        // This first scan starts another activity that the test discards with
        // getNextStartedActivity, so the next() call below finds the editor opened by the second
        // scan.
        scan("6910000000042");
        shadowOf(order).getNextStartedActivity();
        scan("6910000000011");
        ProductAlterPriceActivity edit = next(order, ProductAlterPriceActivity.class);
        // At a 25% rate the sale price is 1.60 and at 30% the VIP price is 1.80; both fit a cost
        // of 1.20, since 1.20 / 0.75 = 1.60 and 1.20 / 0.70 = 1.714, which is rounded up to 1.80.
        assertEquals("1.60", text(edit, R.id.et_sale_price));
        assertEquals("1.80", text(edit, R.id.et_vip_price));
        type(edit, R.id.et_sale_price, "2.4");
        // Typing 2.4 recomputes the margin: (2.40 - 1.20) / 2.40 = 50.00%.
        assertEquals("毛利率 50.00%", text(edit, R.id.tv_gross_profit_rate));
        click(edit, R.id.btn_save);
        // 769 is the result code the editor sets on save, as ProductEditTest's returned() asserts.
        shadowOf(order).receiveResult(edit.getIntent(), 769, shadowOf(edit).getResultIntent());
        // Long-pressing row 1 and confirming deletes that line, so one line remains, the edited
        // one at 2.40.
        assertTrue(row(order, R.id.rv_pro, 1).performLongClick());
        clickInDialog(R.id.tv_confirm);
        assertEquals("2.40", text(row(order, R.id.rv_pro, 0), R.id.item_tv_price));
        // another staff's parked orders, and two rows of this staff's
        HangupOrderDao parkedRows = DaoManager.get().getHangupOrderDao();
        // One row for staff 002 and two for 001; after parking, the 001 rows are expected to end
        // up as a single row holding the plan, making 2 rows in all while 002's row keeps its {}
        // content.
        for (String no : new String[]{"002", "001", "001"}) parkedRows.add(new HangupOrderTableModel(no, "{}"));
        click(order, R.id.iv_close);
        clickInDialog(R.id.tv_confirm);
        // The parked plan's JSON must carry the edited price, 2.4, so the park saved the edit and
        // not the computed 1.60.
        waitFor("parked", () -> HangUpManager.get().get("改价计划单") != null && HangUpManager.get().get("改价计划单").get(0).alter_price_pro_list_json.contains("\"price\":2.4,"));
        waitFor("parked row saved", () -> {
            HangupOrderTableModel row = parkedRows.queryMapByStaffNo("001");
            return row != null && row.content_json.contains("改价计划单");
        });
        assertEquals(2, parkedRows.queryAll().size());
        assertEquals("{}", parkedRows.queryMapByStaffNo("002").content_json);

        AlterPriceOrderActivity resumed = resume(main, R.id.rl_alter_pro_price, PreAlterPriceActivity.class, AlterPriceOrderActivity.class, "1种商品");
        assertEquals(1, rows(resumed));
        click(resumed, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
        waitFor("submitted", resumed::isFinishing);
        // Submitting removes the plan from the parked list, so the same key now maps to an empty
        // list.
        assertEquals(0, HangUpManager.get().get("改价计划单").size());
        click(main, R.id.tv_pro_version);
        clickInDialog(R.id.tv_confirm);
        // The new price reaches the pool only after the library update that follows the confirmed
        // tap on the version label.
        waitFor("new price in the library", () -> ProPoolSuper.get().getProByBarcode("6910000000011").price == 2.4f);
        // vip_prices is a string field, so the expected 1.80 shows up as "1.8".
        assertEquals("1.8", ProPoolSuper.get().getProByBarcode("6910000000011").vip_prices);
        int copies = 0;
        for (ProductJson page : DaoManager.get().getProJsonDao().queryAll()) {
            // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts every
            // match, even one at the end; for example "aXbX" split on X gives 3 parts and 2
            // matches. A total of 1 means the diff replaced the product's row instead of adding a
            // duplicate.
            copies += page.getContent().split("\"bar_code\":\"6910000000011\"", -1).length - 1;
        }
        assertEquals(1, copies);
    }

    @Test
    public void ratesPriceUpToATenthAndAZeroRateKeepsThePrice() {
        AlterPriceOrderActivity order = alterPrice(login(), "30", "0", -1, -1);
        // The expected 10 equals 8 / (1 - 0.20), a whole number that needs no rounding up.
        assertEquals(10f, order.getSalePrice(8f, 20f), 0.001);
        scan("6920000000034");
        ProductAlterPriceActivity edit = next(order, ProductAlterPriceActivity.class);
        assertEquals("12.20", text(edit, R.id.et_sale_price));
        // With the VIP rate at 0 the VIP price is not recomputed and stays at the product's
        // existing 12.50.
        assertEquals("12.50", text(edit, R.id.et_vip_price));
    }

    @Test
    public void aProductOutsideTheChosenSupplierOrCategoryIsAddedOnlyWhenConfirmed() {
        // Empty rates with supplier row 0 and category row 1 test only the range check.
        AlterPriceOrderActivity order = alterPrice(login(), "", "", 0, 1);
        scan("6910000000011");
        // The hint names the chosen category and the product; cancelling keeps the product out, so
        // the list stays empty.
        assertEquals("该商品不属于所选分类:零食\r\n商品:矿泉水550ml", hint());
        clickInDialog(R.id.tv_cancel);
        assertEquals(0, rows(order));
        scan("6920000000010");
        // Confirming adds a product from outside the range anyway and opens its editor, which
        // shows its own supplier and category.
        clickInDialog(R.id.tv_confirm);
        ProductAlterPriceActivity edit = next(order, ProductAlterPriceActivity.class);
        assertEquals("康源饮品配送", text(edit, R.id.tv_supplier_name));
        assertEquals("零食", text(edit, R.id.tv_cate_name));
    }

    // ---- label print ----

    @Test
    public void aLabelPrintListIsEnteredParkedResumedAndStoredWithPromotionPrices() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_label_print);
        PreAddPrintOrderActivity pre = next(main, PreAddPrintOrderActivity.class);
        type(pre, R.id.et_name, "周末标签");
        ((CompoundButton) pre.findViewById(R.id.cb_no_split)).setChecked(true);
        click(pre, R.id.bt_confirm);
        AddPrintOrderActivity print = next(pre, AddPrintOrderActivity.class);
        for (String code : new String[]{"6910000000028", "6910000000011", "6940000000025"}) scan(code);
        // Long-press and confirm remove row 0, leaving two products; scanning 6910000000011 again
        // opens its editor instead of adding a row.
        assertTrue(row(print, R.id.rv_pro, 0).performLongClick());
        clickInDialog(R.id.tv_confirm);
        scan("6910000000011");
        ProductEditActivity edit = next(print, ProductEditActivity.class);
        type(edit, R.id.et_print_num, "3");
        click(edit, R.id.btn_save);
        shadowOf(print).receiveResult(edit.getIntent(), 769, shadowOf(edit).getResultIntent());
        assertEquals(2, rows(print));
        // The print count of 3 shows on row 0 of the list.
        assertEquals("3", text(row(print, R.id.rv_pro, 0), R.id.item_tv_num));
        click(print, R.id.iv_close);
        clickInDialog(R.id.tv_confirm);

        AddPrintOrderActivity resumed = resume(main, R.id.rl_label_print, PreAddPrintOrderActivity.class, AddPrintOrderActivity.class, "2种商品");
        click(resumed, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
        waitFor("stored", resumed::isFinishing);
        // The last stored list is the one just submitted. Its lines are checked in stored order:
        // 8002 carries a promotion price of 2.9, while the line with 3 copies has none and stores
        // "".
        JsonArray lists = server.state().getAsJsonArray("print_lists");
        JsonObject list = lists.get(lists.size() - 1).getAsJsonObject();
        assertEquals("周末标签", list.get("order_name").getAsString());
        JsonArray lines = list.getAsJsonArray("product_list");
        assertEquals(2, lines.size());
        assertEquals("8002", lines.get(0).getAsJsonObject().get("product_id").getAsString());
        assertEquals("2.9", lines.get(0).getAsJsonObject().get("print_prom_price").getAsString());
        assertEquals(3, lines.get(1).getAsJsonObject().get("print_copy").getAsInt());
        assertEquals("", lines.get(1).getAsJsonObject().get("print_prom_price").getAsString());
    }

    @Test
    public void historyShowsThePrintListsUnderLabelPrintAndPromotion() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_history);
        HistoryActivity history = next(main, HistoryActivity.class);
        // rb6 and rb5 are the two history tabs; both are expected to show the same stored print
        // list as their first row.
        for (int tab : new int[]{R.id.rb6, R.id.rb5}) {
            // Waits for the most recent dialog to close before switching tabs and again after, so
            // the rows are read after the tab has loaded.
            waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
            ((CompoundButton) history.findViewById(tab)).setChecked(true);
            waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
            View row = row(history, R.id.rv_order, 0);
            assertEquals("BQ10001", text(row, R.id.item_tv_no));
            assertEquals("饮料货架标签  未审核", text(row, R.id.item_tv_remark));
            assertEquals("2026-03-02 09:15:00", text(row, R.id.item_tv_time));
        }
    }

    // ---- promotion ----

    private static PreAddPromotionActivity promotion(MainActivityV2Bak main, String name, int startYear, int endYear) {
        click(main, R.id.rl_promotion);
        PreAddPromotionActivity pre = next(main, PreAddPromotionActivity.class);
        type(pre, R.id.et_promotion_name, name);
        // Each pair is the view id and a year offset from the date the picker opens with; a
        // negative offset skips that field, so 0 and 1 give a start this year and an end next
        // year.
        int[][] times = {{R.id.rl_start_time, startYear}, {R.id.rl_end_time, endYear}};
        for (int[] time : times) {
            if (time[1] < 0) continue;
            click(pre, time[0]);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Only the year moves; month and day are kept from what the picker shows.
            date.updateDate(date.getDatePicker().getYear() + time[1], date.getDatePicker().getMonth(), date.getDatePicker().getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the date picker's callback run and open the time picker
            // before it is read.
            ShadowLooper.idleMainLooper();
            TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The start time is set to 00:00 and the end time to 23:00.
            clock.updateTime(time[0] == R.id.rl_start_time ? 0 : 23, 0);
            clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return pre;
    }

    @Test
    public void aPromotionIsEnteredParkedResumedSubmittedAndApprovedIntoThePromotionPrices() throws Exception {
        MainActivityV2Bak main = login();
        PreAddPromotionActivity pre = promotion(main, "周末特惠", 0, 1);
        // The start time reads as "yyyy-MM-dd HH:mm:ss", so substring(10) drops the ten date
        // characters and leaves " 00:00:00".
        assertEquals(" 00:00:00", text(pre, R.id.tv_start_time).substring(10));
        click(pre, R.id.bt_confirm);
        AddPromotionOrderActivity promotion = next(pre, AddPromotionOrderActivity.class);
        scan("6920000000027");
        ProductEditActivity edit = next(promotion, ProductEditActivity.class);
        type(edit, R.id.et_discount_price, "5.2");
        // A 5.2 discount price with an 80.00 rate means 5.2 is 80% of the price the editor starts
        // from.
        assertEquals("80.00", text(edit, R.id.et_discount_rate));
        click(edit, R.id.btn_save);
        shadowOf(promotion).receiveResult(edit.getIntent(), 769, shadowOf(edit).getResultIntent());
        scan("6910000000042");
        // The second scan's line is removed again, so the plan holds only the discounted product.
        assertTrue(row(promotion, R.id.rv_pro, 0).performLongClick());
        clickInDialog(R.id.tv_confirm);
        assertEquals(1, rows(promotion));
        assertEquals("80.00", text(row(promotion, R.id.rv_pro, 0), R.id.item_tv_discount_rate));
        // Closing here is not confirmed in a dialog; the resume below still expects one parked
        // plan with one product.
        click(promotion, R.id.iv_close);

        AddPromotionOrderActivity resumed = resume(main, R.id.rl_promotion, PreAddPromotionActivity.class, AddPromotionOrderActivity.class, "1种商品");
        click(resumed, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
        // Submitting brings up a second prompt asking whether to approve now; confirming it
        // approves the order on the server.
        waitFor("是否立即审核", () -> "是否立即审核？".equals(hint()));
        clickInDialog(R.id.tv_confirm);
        waitFor("approved", () -> server.state().getAsJsonArray("promotion_orders").get(0).getAsJsonObject().get("status").getAsString().equals("已审核"));

        // The new promotion is expected as the last entry of the list, under version p2, with 8006
        // at 5.2 and on sale.
        GetPromotionPriceListResult prices = HttpManager.getTp5Api().getPromotePriceList(new HashMap<>()).execute().body();
        assertEquals("p2", prices.result.version_id);
        PromotionPro price = prices.result.result.get(prices.result.result.size() - 1);
        assertEquals("8006", price.proid);
        assertEquals(5.2f, price.getPromotionPrice(), 0.001);
        assertTrue(price.isOnSale());
    }

    @Test
    public void aPromotionNeedsANameAndBothTimes() {
        MainActivityV2Bak main = login();
        // -1, -1 leaves both times unset, so the empty-name check is the one that fires; the
        // second attempt with only a start time reaches the missing-time check, and the pre screen
        // stays open.
        PreAddPromotionActivity pre = promotion(main, "", -1, -1);
        click(pre, R.id.bt_confirm);
        assertEquals("促销名称不能为空", lastToast());
        pre = promotion(main, "周末特惠", 0, -1);
        click(pre, R.id.bt_confirm);
        assertEquals("必须填写促销时间", lastToast());
        assertFalse(pre.isFinishing());
    }

    @Test
    public void aRefusedPromotionShowsTheServersMessage() {
        // Start one year ahead and end this year give an end before the start; the server refuses
        // the order, and no promotion order is stored.
        PreAddPromotionActivity pre = promotion(login(), "周末特惠", 1, 0);
        click(pre, R.id.bt_confirm);
        AddPromotionOrderActivity promotion = next(pre, AddPromotionOrderActivity.class);
        scan("6920000000027");
        click(promotion, R.id.tv_commit);
        clickInDialog(R.id.tv_confirm);
        waitForToast("结束时间必须晚于开始时间");
        assertEquals(0, server.state().getAsJsonArray("promotion_orders").size());
    }
}
