/*
 * Covers the product query screen reached from the main screen's query tile: a scanned product
 * shown with server stock and opening its detail, a cost promotion still applied on its end date,
 * a shared code offering a pick list, and an unknown code offering creation. Scans arrive as the
 * built-in scanner's broadcast, which the main screen receives and passes on to the query screen.
 * picked reads a row's check box in the pick list dialog.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.view.activity.CreateProActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.ProductDetailActivity;
import cn.ke51.ride.helper.view.activity.QueryProductActivity;
import cn.ke51.ride.helper.view.widget.dialog.ProListDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProductQueryTest extends AppTest {

    /**
     * A code from the built-in scanner: its broadcast reaches the main screen, which passes it on.
     */
    private void broadcastScan(String code) {
        // The action string and the "data" extra are what the receiver reads; a different key
        // would deliver no code.
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
    }

    private static String text(android.app.Dialog d, int id) {
        // The dialog counterpart of AppTest's text for activities.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean picked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.item_cb_list_picker)).isChecked();
    }

    private QueryProductActivity openQuery() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_query);
        return next(main, QueryProductActivity.class);
    }

    @Test
    public void aScannedProductShowsWithItsStockFromTheServerAndOpensItsDetail() {
        QueryProductActivity query = openQuery();
        // Setting the pooled stock to 3 makes the 120.00 that follows show the value was replaced
        // after the scan, not taken from the pool.
        ProPoolSuper.get().getProByBarcode("6910000000011").stock = 3;
        broadcastScan("6910000000011");
        waitFor("product shown", () -> text(query, R.id.tv_name).equals("矿泉水550ml"));
        waitFor("stock refreshed", () -> text(query, R.id.tv_stock).equals("120.00"));

        click(query, R.id.ll_pro_preview);
        ProductDetailActivity detail = next(query, ProductDetailActivity.class);
        assertEquals("矿泉水550ml", text(detail, R.id.tv_name));
        assertEquals("6910000000011", text(detail, R.id.tv_bar_code));
        assertTrue(((ImageView) detail.findViewById(R.id.iv_pro_img)).getDrawable() != null);
    }

    @Test
    public void aCostPromotionHoldsThroughItsLastDay() {
        QueryProductActivity query = openQuery();
        // An end date of today, written as yyyy-MM-dd with an English locale so the digits are
        // ASCII, tests that the last day still counts; 1.8000 is the promotion cost shown.
        PromotionUtils.get().getPromotionPro("8002").promotion_cost_price_end_date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        broadcastScan("6910000000028");
        waitFor("product shown", () -> text(query, R.id.tv_name).equals("冰红茶500ml"));
        assertEquals("1.8000", text(query, R.id.tv_cost_price));
    }

    @Test
    public void aSharedCodeOffersAChoiceAndAnUnknownCodeOffersCreation() {
        QueryProductActivity query = openQuery();
        broadcastScan("2000000000015");
        waitFor("choice", () -> ShadowDialog.getLatestDialog() instanceof ProListDialog);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list_picker);
        // Picks row 0 before filtering; once the filter moves the other product into row 0, that
        // row must show unpicked, and clicking it picks that product instead.
        clickRow(choices, 0);
        // the filter leaves the other product on row 0: it shows unpicked
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_search)).setText("番茄");
        assertFalse(picked(choices, 0));
        clickRow(choices, 0);
        clickInDialog(R.id.tv_confirm_list_picker);
        waitFor("picked product shown", () -> text(query, R.id.tv_name).equals("番茄味薯片"));
        // the same code again: the dialog's new list starts unpicked
        broadcastScan("2000000000015");
        waitFor("choice again", () -> ShadowDialog.getLatestDialog().isShowing());
        // The same RecyclerView object is checked again, so the dialog is reused with a fresh list
        // in which neither row is picked.
        assertFalse(picked(choices, 0) || picked(choices, 1));
        ShadowDialog.getLatestDialog().dismiss();

        broadcastScan("6900000000000");
        // The hint must name the unknown code; confirming opens creation with the code already in
        // the barcode field.
        waitFor("offer to create", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint) != null
                && text(ShadowDialog.getLatestDialog(), R.id.tv_hint).contains("6900000000000"));
        clickInDialog(R.id.tv_confirm);
        CreateProActivity create = next(query, CreateProActivity.class);
        assertEquals("6900000000000", ((TextView) create.findViewById(R.id.et_bar_code)).getText().toString());
    }
}
