/*
 * Drives product creation through Robolectric activities in three ways: from the main screen's
 * tile, from a scan of an unknown barcode on the query screen, and with a barcode the product
 * library already holds. Each test logs in first and then moves from screen to screen with the
 * shared helpers. It then checks the created product in ProPoolSuper or on the calling screen.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.CreateProActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.activity.QueryProductActivity;
import cn.ke51.ride.helper.view.activity.RangeActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateProductTest extends AppTest {

    @Test
    public void theTileCreatesAProductWithItsCategoryAndTheLibraryHasIt() {
        MainActivityV2Bak main = login();
        click(main, R.id.rl_create_pro);
        CreateProActivity create = next(main, CreateProActivity.class);
        type(create, R.id.et_bar_code, "6955555555555");
        type(create, R.id.et_name, "新品牛奶");
        type(create, R.id.et_price, "4.5");
        click(create, R.id.rl_cate);
        RangeActivity range = next(create, RangeActivity.class);
        // Row 0 of the category list is picked; the test only checks that some cate_id gets set,
        // not which one.
        clickRow(range.findViewById(R.id.rv), 0);
        // The category screen's result is handed back to the create screen, and the cate_id check
        // at the end relies on it.
        returnTo(create, range);
        click(create, R.id.bt_confirm);
        waitFor("created", create::isFinishing);

        // The create screen finishes with result code 772 and returns the new barcode as
        // EXTRA_BARCODE.
        assertEquals(772, shadowOf(create).getResultCode());
        assertEquals("6955555555555", shadowOf(create).getResultIntent().getStringExtra("EXTRA_BARCODE"));
        assertEquals("新品牛奶", ProPoolSuper.get().getProByBarcode("6955555555555").name);
        assertNotNull(ProPoolSuper.get().getProByBarcode("6955555555555").cate_id);
    }

    @Test
    public void anUnknownScannedCodeIsCreatedAndThenShown() {
        login();
        QueryProductActivity query = Robolectric.buildActivity(QueryProductActivity.class).setup().get();
        // The scanned code is not in the library, so a dialog offers to create it; confirming it
        // opens the create screen.
        EventBus.getDefault().post(new ScanGunKeyEvent("6966666666666"));
        clickInDialog(R.id.tv_confirm);
        CreateProActivity create = next(query, CreateProActivity.class);
        // Only a name is typed; the barcode comes from the scan.
        type(create, R.id.et_name, "新品面包");
        click(create, R.id.bt_confirm);
        waitFor("created", create::isFinishing);
        returnTo(query, create);
        assertEquals("新品面包", ((TextView) query.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aBarcodeAlreadyInTheLibraryIsRefused() {
        login();
        CreateProActivity create = Robolectric.buildActivity(CreateProActivity.class,
                new Intent().putExtra("EXTRA_BARCODE", "6910000000011")).setup().get();
        type(create, R.id.et_name, "重复");
        click(create, R.id.bt_confirm);
        waitForToast("条码已存在");
    }
}
