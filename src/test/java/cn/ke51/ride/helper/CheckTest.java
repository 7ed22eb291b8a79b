/*
 * Tests the stock-check flow end to end against the back-office server: choosing a plan, counting
 * by scan, search and keypad, submitting a pre-check, editing it from the history, turning it into
 * a check order and auditing that order until product stock changes on the server. The private
 * helpers chain screens in the order a user visits them, main tile, prepare screen, plan list,
 * count screen and product editor, and each returns the next activity built from the intent the
 * last one started. Assertions read both the screens and the server's JSON state.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.view.activity.CheckActivity;
import cn.ke51.ride.helper.view.activity.CheckPrepareActivity;
import cn.ke51.ride.helper.view.activity.CheckPrepareNewActivity;
import cn.ke51.ride.helper.view.activity.HistoryActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.OrderProListActivity;
import cn.ke51.ride.helper.view.activity.PlanActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.RangeActivity;
import cn.ke51.ride.helper.view.activity.SearchProActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stock checks: plans, counting, pre-checks (预盘单), check orders (盘点单) and their audit. Plans
 * are listed newest first: row 0 is 零食 (category 12), row 1 suppliers 301 and 303, row 2 全部.
 */
public class CheckTest extends AppTest {

    /**
     * Counts the adapter's items rather than laid-out children, so rows off screen still count.
     */
    private static int count(Activity screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    private static PlanActivity plans(CheckPrepareNewActivity prepare) {
        // The plan list is opened for a result; callers must pass that result back with returnTo
        // before the prepare screen shows the choice.
        click(prepare, R.id.rl_select_plan);
        return next(prepare, PlanActivity.class);
    }

    /**
     * From the 盘点 tile to the count, on the plan in this row of the plan list.
     */
    private static CheckActivity startCount(MainActivityV2Bak main, int planRow) {
        click(main, R.id.rl_check);
        CheckPrepareNewActivity prepare = next(main, CheckPrepareNewActivity.class);
        PlanActivity plans = plans(prepare);
        // Picking the row and then returnTo is what fills the prepare screen with the plan before
        // confirming.
        clickRow(plans.findViewById(R.id.rv), planRow);
        returnTo(prepare, plans);
        click(prepare, R.id.bt_confirm);
        return next(prepare, CheckActivity.class);
    }

    /**
     * Scans a product and counts it in the editor that opens.
     */
    private static void scanAndCount(CheckActivity check, String code, String num) {
        scan(code);
        // A scan is expected to open the product's editor, whose typed count is saved with
        // btn_save.
        ProductEditActivity edit = next(check, ProductEditActivity.class);
        type(edit, R.id.et_check_num, num);
        click(edit, R.id.btn_save);
    }

    private static void submit(CheckActivity check) {
        click(check, R.id.tv_commit);
        // Submission goes through the confirm dialog, and success is judged by the toast alone.
        clickInDialog(R.id.tv_confirm);
        waitForToast("盘点单提交成功");
    }

    /**
     * Counts barcode, amount, ... on the plan of this row and submits the pre-check.
     */
    private static void submitCount(MainActivityV2Bak main, int planRow, String... counts) {
        CheckActivity check = startCount(main, planRow);
        // counts alternates barcode and amount, two entries per product; an odd length throws
        // ArrayIndexOutOfBoundsException on its last barcode.
        for (int i = 0; i < counts.length; i += 2) scanAndCount(check, counts[i], counts[i + 1]);
        submit(check);
    }

    /**
     * The lines of the history's first 未审核 order of this check tab (0 预盘单, 1 盘点单).
     */
    private static OrderProListActivity openFromHistory(MainActivityV2Bak main, int checkTab) {
        // The check kind is chosen by its radio button, then the tab picks 预盘单 or 盘点单.
        HistoryActivity history = history(main, R.id.rb4);
        ((TabLayout) history.findViewById(R.id.tab_check)).getTabAt(checkTab).select();
        settle();
        waitFor("orders", () -> count(history, R.id.rv_order) > 0);
        // Row 0 is opened, which the callers treat as the order they just submitted.
        clickRow(history.findViewById(R.id.rv_order), 0);
        OrderProListActivity lines = next(history, OrderProListActivity.class);
        waitFor("lines", () -> count(lines, R.id.rv) > 0);
        return lines;
    }

    private JsonObject last(String list) {
        JsonArray all = server.state().getAsJsonArray(list);
        // The last element is the server's most recent entry; an empty list throws here.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static float pdStock(JsonObject order, int line) {
        return order.getAsJsonArray("prolist").get(line).getAsJsonObject().get("pd_stock").getAsFloat();
    }

    /**
     * Confirming without a plan only toasts. Plan row 1 then fills the number, remark and both
     * supplier rows, and the count screen receives plan id 2, range type 供应商 and ids 301,303.
     */
    @Test
    public void theCheckTileStartsACountOnAChosenPlan() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_check);
        CheckPrepareNewActivity prepare = next(main, CheckPrepareNewActivity.class);
        assertEquals("盘点", text(prepare, R.id.tv_title));
        click(prepare, R.id.bt_confirm);
        assertEquals("未选择盘点计划！", lastToast());

        PlanActivity plans = plans(prepare);
        assertEquals(3, count(plans, R.id.rv));
        clickRow(plans.findViewById(R.id.rv), 1);
        returnTo(prepare, plans);
        assertEquals("PD202612010002", text(prepare, R.id.tv_select_plan));
        assertEquals("饮品粮油盘点", text(prepare, R.id.et_remark));
        RecyclerView range = prepare.findViewById(R.id.rv_check_range);
        assertEquals("康源饮品配送", text(row(range, 0), R.id.item_tv_name));
        assertEquals("粮油日用供应站", text(row(range, 1), R.id.item_tv_name));

        click(prepare, R.id.bt_confirm);
        CheckActivity check = next(prepare, CheckActivity.class);
        // These three extras are all the count screen receives about the plan: its id, the range
        // type and the ids joined by commas.
        assertEquals("2", check.getIntent().getStringExtra("EXTRA_PLAN_ID"));
        assertEquals("供应商", check.getIntent().getStringExtra("EXTRA_RANGE_TYPE"));
        assertEquals("301,303", check.getIntent().getStringExtra("EXTRA_IDS"));
    }

    /**
     * Builds a category plan: range tab 2, rows 0 and 1 of the range picker, which reach the
     * server as range_list 11,12.
     */
    @Test
    public void aPlanMadeFromThePlanListIsListedThere() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_check);
        PlanActivity plans = plans(next(main, CheckPrepareNewActivity.class));
        click(plans, R.id.tv_right);
        CheckPrepareActivity editor = next(plans, CheckPrepareActivity.class);
        ((TabLayout) editor.findViewById(R.id.tab_check_range)).getTabAt(2).select();
        click(editor, R.id.rl_select_cate);
        RangeActivity range = next(editor, RangeActivity.class);
        clickRow(range.findViewById(R.id.rv), 0);
        clickRow(range.findViewById(R.id.rv), 1);
        click(range, R.id.tv_confirm);
        returnTo(editor, range);
        type(editor, R.id.et_remark, "饮料零食复盘");
        click(editor, R.id.bt_confirm);
        clickInDialog(R.id.tv_confirm);
        waitForToast("盘点计划提交成功");

        JsonObject plan = last("plans");
        assertEquals("分类", plan.get("range").getAsString());
        assertEquals("11,12", plan.get("range_list").getAsString());
        assertEquals("饮料零食复盘", plan.get("remark").getAsString());
        // Each poll resumes the plan list, because the new plan appears only after the list
        // reloads; the wait ends when a fourth plan shows.
        editor.finish();
        waitFor("plan list fetched", () -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(plans);
            return count(plans, R.id.rv) == 4;
        });
    }

    @Test
    public void aCountTakesScansSearchesTheKeypadAndTheEditorAndIsSubmittedAsAPreCheck() {
        // Plan row 2 is 全部, so every product is in range.
        CheckActivity check = startCount(login(), 2);
        scanAndCount(check, "6910000000011", "5");
        click(check, R.id.rl_search);
        SearchProActivity search = next(check, SearchProActivity.class);
        type(search, R.id.et_search, "薯片");
        click(search, R.id.rl_search);
        waitFor("hits", () -> count(search, R.id.rv_pro) == 2);
        clickRow(search.findViewById(R.id.rv_pro), 0);
        clickRow(search.findViewById(R.id.rv_pro), 1);
        click(search, R.id.iv_close);
        returnTo(check, search);
        RecyclerView rows = check.findViewById(R.id.rv_pro);
        // Three rows: one from the scan and two picked in the search.
        assertEquals(3, rows.getAdapter().getItemCount());

        assertTrue(row(rows, 2).findViewById(R.id.item_tv_check_stock).performClick());
        click(check, R.id.tv_seven);
        click(check, R.id.tv_two);
        assertTrue(row(rows, 0).performLongClick());
        clickInDialog(R.id.tv_confirm);
        assertEquals(2, rows.getAdapter().getItemCount());
        submit(check);

        JsonObject pre = last("pre_checks");
        assertTrue(pre.get("no").getAsString().startsWith("IP"));
        assertEquals("1", pre.get("plan_id").getAsString());
        assertEquals("未审核", pre.get("status").getAsString());
        assertEquals(72f, pdStock(pre, 0), 0.001);
        // curr_stock carries the system stock, 120, alongside the counted 72.
        assertEquals(120f, pre.getAsJsonArray("prolist").get(0).getAsJsonObject().get("curr_stock").getAsFloat(), 0.001);
        assertEquals(2, pre.getAsJsonArray("prolist").size());
    }

    /**
     * Plan row 1 covers suppliers 301 and 303 only, so a product outside them is refused with a
     * toast, as is one without stock management; scanning a product already counted opens its
     * editor again rather than adding a second row.
     */
    @Test
    public void productsOutsideThePlanOrWithoutStockManagementAreRefusedAndAListedOneIsEdited() {
        CheckActivity check = startCount(login(), 1);
        scan("6910000000042");
        assertEquals("该商品不在所选供应商或者分类范围内:可乐330ml", lastToast());
        scan("6930000000026");
        assertEquals("散装鸡蛋未开启库存管理", lastToast());
        scanAndCount(check, "6930000000019", "3");
        scan("6930000000019");
        // The editor receives the product as JSON; the regex pulls out its name field for
        // comparison.
        assertEquals("东北大米5kg", next(check, ProductEditActivity.class).getIntent().getStringExtra("EXTRA_PRO_JSON").replaceAll(".*\"name\":\"([^\"]+)\".*", "$1"));
        assertEquals(1, count(check, R.id.rv_pro));

        // a range id that merely contains the product's category is not its category
        Robolectric.buildActivity(CheckActivity.class, new Intent().putExtra("EXTRA_RANGE_TYPE", "分类").putExtra("EXTRA_IDS", ",111,")).setup();
        scan("6910000000011");
        assertEquals("该商品不在所选供应商或者分类范围内:矿泉水550ml", lastToast());
    }

    /**
     * Two ways back into a count: the crash cache written while counting, offered by a dialog on
     * the next tap of the tile, and the order parked by going back, listed on the prepare screen
     * with an edit button. Both keep plan id 2.
     */
    @Test
    public void aParkedOrCachedCountResumesWithItsPlan() {
        MainActivityV2Bak main = login();
        CheckActivity check = startCount(main, 1);
        scanAndCount(check, "6910000000011", "4");
        // Waits until the cache row exists before backing out, so the cache path has something to
        // restore.
        waitFor("crash cache", () -> DaoManager.get().getCheckOrderCacheDao().query() != null);
        check.onBackPressed();
        assertEquals("订单已保存", lastToast());

        click(main, R.id.rl_check);
        clickInDialog(R.id.tv_confirm);
        CheckActivity cached = next(main, CheckActivity.class);
        assertEquals(1, count(cached, R.id.rv_pro));
        submit(cached);
        assertEquals("2", last("pre_checks").get("plan_id").getAsString());

        click(main, R.id.rl_check);
        CheckPrepareNewActivity prepare = next(main, CheckPrepareNewActivity.class);
        // The edit button on the first parked row reopens that order in a new count screen.
        assertTrue(row(prepare.findViewById(R.id.rv_hangup_order), 0).findViewById(R.id.btn_edit).performClick());
        CheckActivity parked = next(prepare, CheckActivity.class);
        assertEquals("2", parked.getIntent().getStringExtra("EXTRA_PLAN_ID"));
        assertEquals(1, count(parked, R.id.rv_pro));
    }

    @Test
    public void theHistoryEditsAnUnauditedPreCheckBySendingItsChanges() {
        MainActivityV2Bak main = login();
        submitCount(main, 2, "6910000000011", "5", "6920000000010", "3");
        String kept = last("pre_checks").getAsJsonArray("prolist").get(0).getAsJsonObject().get("id").getAsString();
        OrderProListActivity lines = openFromHistory(main, 0);
        assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("生成盘点单", text(lines, R.id.btn_audit));
        assertEquals(2, count(lines, R.id.rv));

        click(lines, R.id.btn_edit);
        CheckActivity edit = next(lines, CheckActivity.class);
        waitFor("order loaded", () -> count(edit, R.id.rv_pro) == 2);
        RecyclerView rows = edit.findViewById(R.id.rv_pro);
        assertTrue(row(rows, 0).findViewById(R.id.item_tv_check_stock).performClick());
        click(edit, R.id.tv_nine);
        assertTrue(row(rows, 1).performLongClick());
        clickInDialog(R.id.tv_confirm);
        scanAndCount(edit, "6910000000042", "6");
        submit(edit);
        // 770 is the result code the count screen leaves for the lines screen after a successful
        // submit.
        assertEquals(770, shadowOf(edit).getResultCode());

        JsonArray prolist = last("pre_checks").getAsJsonArray("prolist");
        assertEquals(2, prolist.size());
        assertEquals(kept, prolist.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(9f, prolist.get(0).getAsJsonObject().get("pd_stock").getAsFloat(), 0.001);
        // The added product takes index 1 in place of the removed one, with proid 8004 and the
        // counted 6.
        assertEquals("8004", prolist.get(1).getAsJsonObject().get("proid").getAsString());
        assertEquals(6f, prolist.get(1).getAsJsonObject().get("pd_stock").getAsFloat(), 0.001);
        // the added product's system stock goes with it
        assertEquals("60.00", text(row(openFromHistory(main, 0).findViewById(R.id.rv), 1), R.id.item_tv_total));
    }

    @Test
    public void aPreCheckBecomesACheckOrderWhoseAuditSetsTheStock() {
        MainActivityV2Bak main = login();
        submitCount(main, 2, "6910000000011", "100", "6920000000010", "30");
        OrderProListActivity pre = openFromHistory(main, 0);
        click(pre, R.id.btn_audit);
        clickInDialog(R.id.tv_confirm);
        waitForToast("单据已生成");

        OrderProListActivity check = openFromHistory(main, 1);
        assertEquals("盘点", text(check, R.id.tv_title));
        click(check, R.id.tv_right);
        // tv_right opens a dialog of related orders; row 0 is picked and the confirm dialog that
        // follows is accepted.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv), 0);
        clickInDialog(R.id.tv_confirm);
        CheckActivity related = next(check, CheckActivity.class);
        waitFor("pre-check loaded", () -> count(related, R.id.rv_pro) == 2);
        assertTrue(row(related.findViewById(R.id.rv_pro), 0).findViewById(R.id.item_tv_check_stock).performClick());
        click(related, R.id.tv_nine);
        click(related, R.id.tv_nine);
        click(related, R.id.tv_commit);
        submit(related);
        returnTo(check, related);
        waitFor("lines reloaded", () -> "99.00".equals(text(row(check.findViewById(R.id.rv), 0), R.id.item_tv_num)));

        // The server's version is recorded before the audit and must differ afterwards.
        String version = server.state().get("version").getAsString();
        click(check, R.id.btn_audit);
        clickInDialog(R.id.tv_confirm);
        // The progress dialog must reach the 50% message, so the audit result is polled and its
        // progress shown before the final toast.
        waitFor("progress", () -> "查询审核结果...50%".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        waitForToast("单据已审核");
        JsonObject state = server.state();
        assertEquals(99f, state.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonObject("stock").get("1001").getAsFloat(), 0.001);
        assertEquals(30f, state.getAsJsonArray("products").get(4).getAsJsonObject().getAsJsonObject("stock").get("1001").getAsFloat(), 0.001);
        assertEquals("已审核", last("checks").get("status").getAsString());
        assertEquals("已审核", last("pre_checks").get("status").getAsString());
        assertNotEquals(version, state.get("version").getAsString());
    }
}
