/*
 * Opens ProductEditActivity directly, with a product line and an order type in the intent, and
 * checks the line it hands back: a purchase line adds the typed quantity, a stock-check line adds
 * the counted amount and posts an edit event, a goods-request line keeps fractions, and
 * bind-without-save keeps the old quantity while pairing two products. edit builds the screen,
 * line supplies a pooled product with a set quantity, and returned checks the result code and
 * echoed id before parsing the product.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.ProEditEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.BindMultiSpecProActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductEditTest extends AppTest {

    private static ProductEditActivity edit(Product product, String orderType) {
        // EXTRA_ID "42" is what returned() expects back and what the check test expects in the
        // posted event, tying the result to the line that was opened.
        return Robolectric.buildActivity(ProductEditActivity.class, new Intent()
                .putExtra("EXTRA_PRO_JSON", JsonUtil.toJson(product))
                .putExtra("EXTRA_ID", "42")
                .putExtra("EXTRA_ORDER_TYPE", orderType)
                .putExtra("EXTRA_ALREADY", "true")).setup().get();
    }

    private static Product returned(ProductEditActivity screen) {
        // 769 is the result code the editor sets on save; the id must come back unchanged with the
        // product JSON.
        assertEquals(769, shadowOf(screen).getResultCode());
        assertEquals("42", shadowOf(screen).getResultIntent().getStringExtra("EXTRA_ID"));
        return JsonUtil.fromJson(shadowOf(screen).getResultIntent().getStringExtra("EXTRA_PRO_JSON"), Product.class);
    }

    private static Product line(String barcode, float num) {
        // num is set on the object copy() returns, and that object is what goes to the editor.
        Product product = ProPoolSuper.get().getProByBarcode(barcode).copy();
        product.num = num;
        return product;
    }

    @Test
    public void aPurchaseLineAddsTheTypedQuantityToWhatWasEntered() {
        login();
        ProductEditActivity screen = edit(line("6910000000011", 5), "进货");
        type(screen, R.id.et_num, "3");
        // a production date with month 13 is left as typed, not rolled over to the next year
        screen.findViewById(R.id.et_produce).requestFocus();
        type(screen, R.id.et_produce, "20241301");
        screen.findViewById(R.id.et_num).requestFocus();
        assertEquals("2024-1301", text(screen, R.id.et_produce));
        click(screen, R.id.btn_save);
        // The line came in with 5 and 3 was typed, so the saved quantity is 5 + 3 = 8.
        assertEquals(8f, returned(screen).num, 0.001);
    }

    @Test
    public void aCheckLinePostsTheCountedSum() {
        login();
        Edits edits = new Edits();
        // Edits must be registered before saving, or the event posted on save is missed.
        EventBus.getDefault().register(edits);
        ProductEditActivity screen = edit(line("6910000000011", 4), "盘点");
        type(screen, R.id.et_check_num, "2");
        click(screen, R.id.btn_save);
        assertEquals("42", edits.ids.get(0));
        // The line had 4 and 2 were counted, so the saved quantity is 4 + 2 = 6.
        assertEquals(6f, returned(screen).num, 0.001);
    }

    @Test
    public void aGoodsFlowLineKeepsAFractionalQuantityWhenFocusMoves() {
        login();
        ProductEditActivity screen = edit(line("6930000000026", 1), "要货");
        // The field takes focus first and loses it to the price field after typing, which is what
        // formats 2.5 as "2.50".
        screen.findViewById(R.id.et_demand_num).requestFocus();
        type(screen, R.id.et_demand_num, "2.5");
        screen.findViewById(R.id.et_price).requestFocus();
        assertEquals("2.50", text(screen, R.id.et_demand_num));
        click(screen, R.id.btn_save);
        assertEquals(2.5f, returned(screen).num, 0.001);
    }

    @Test
    public void bindingWithoutSavingKeepsTheQuantityAndBindsThePair() {
        login();
        ProductEditActivity screen = edit(line("6910000000035", 5), "进货");
        // a changed box count is offered for saving first
        type(screen, R.id.et_box_num_purchase, "2");
        click(screen, R.id.btn_bind_multi_spec_pro);
        assertEquals("是否保存修改", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        clickInDialog(R.id.tv_cancel);
        // The first cancel answers the save prompt; a second dialog follows and is cancelled too,
        // and the result still carries the untouched quantity of 5.
        clickInDialog(R.id.tv_cancel);
        assertEquals(5f, returned(screen).num, 0.001);
        BindMultiSpecProActivity bind = next(screen, BindMultiSpecProActivity.class);
        assertEquals("big", bind.getIntent().getStringExtra("EXTRA_BIND_MULTI_SPEC_TYPE"));

        // A scan gun event on the EventBus picks the small product for the pair while the bind
        // screen is open.
        EventBus.getDefault().post(new ScanGunKeyEvent("6910000000028"));
        type(bind, R.id.et_conversion_rate_large, "1");
        type(bind, R.id.et_conversion_rate_small, "15");
        click(bind, R.id.btn_bind);
        clickInDialog(R.id.tv_confirm);
        waitFor("bound", bind::isFinishing);
        JsonObject pair = server.state().getAsJsonArray("conversions").get(0).getAsJsonObject();
        assertEquals("8003", pair.get("proid_big").getAsString());
        assertEquals("8002", pair.get("proid_small").getAsString());
        // The server stores the larger product as 8003 and the smaller as 8002, with the 1:15
        // conversion entered as a ratio of 15.
        assertEquals(15f, pair.get("conversion_ratio").getAsFloat(), 0.001);
    }

    /**
     * EventBus's de.greenrobot API finds onEventMainThread by its name and runs it on the main
     * thread, so the name and public access matter.
     */
    public static class Edits {
        final List<String> ids = new ArrayList<>();

        public void onEventMainThread(ProEditEvent event) {
            // The event's hash is the EXTRA_ID the screen was opened with.
            ids.add(event.hash);
        }
    }
}
