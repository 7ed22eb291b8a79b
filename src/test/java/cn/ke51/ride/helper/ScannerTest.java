/*
 * Robolectric tests of how the app's screens take barcode scans from three sources: a scan gun
 * that presses one key per character, a scan gun that sends the whole code in one ACTION_MULTIPLE
 * key event, and the UROVO decode broadcast. Each test logs in through AppTest's login and builds
 * a screen with Robolectric. It then feeds in a code through typeWithGun, scanWhole or a
 * broadcast. Last, it checks a field's text, the screen started next or the product name shown.
 * Both helpers tag their events with an input device of id 7 named scanner, so the screens see
 * them as coming from a device rather than from no device.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.view.activity.BindMultiSpecProActivity;
import cn.ke51.ride.helper.view.activity.CheckActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.QueryProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ScannerTest extends AppTest {
    /**
     * A keyboard-wedge scan gun: one key press per character, then ENTER.
     */
    private static void typeWithGun(Activity screen, String code) {
        InputDevice gun = InputDeviceBuilder.newBuilder().setId(7).setName("scanner").build();
        for (char c : (code + "\n").toCharArray()) {
            // Only digits and the final newline map to the right keys: '5' gives KEYCODE_0 + 5,
            // which is KEYCODE_5, and '\n' gives ENTER. Codes passed here must therefore be all
            // digits.
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            // Each character is sent as a down and then an up, the order in which a real key press
            // arrives.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // The seventh argument is the device id, 7, which matches the gun built above; the
                // repeat count, meta state and scan code are 0.
                KeyEvent event = new KeyEvent(0, 0, action, key, 0, 0, 7, 0);
                ((ShadowInputEvent) Shadow.extract(event)).setDevice(gun);
                screen.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * A scan gun that sends the whole code as one key event (ACTION_MULTIPLE).
     */
    private static void scanWhole(Activity screen, String code) {
        // This constructor builds an ACTION_MULTIPLE event that carries the whole string at once,
        // from device 7 and with no flags.
        KeyEvent event = new KeyEvent(0, code, 7, 0);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDeviceBuilder.newBuilder().setId(7).setName("scanner").build());
        screen.dispatchKeyEvent(event);
    }

    @Test
    public void aWholeCodeIsScannedOnceAndNotTypedIntoTheFocusedInput() {
        login();
        Product line = ProPoolSuper.get().getProByBarcode("6910000000028").copy();
        ProductEditActivity edit = Robolectric.buildActivity(ProductEditActivity.class, new Intent()
                .putExtra("EXTRA_PRO_JSON", JsonUtil.toJson(line)).putExtra("EXTRA_ID", "42")
                .putExtra("EXTRA_ORDER_TYPE", "进货")).setup().get();
        // Lets the main looper run what the screen posted in its first 300 ms, so that work is
        // done before the field is focused and the scan arrives.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        edit.findViewById(R.id.et_num).requestFocus();
        scanWhole(edit, "6910000000028");
        // The quantity field must still read 1.00 after the scan. The 13 scanned digits went to
        // the scan handling, not into the focused input.
        assertEquals("1.00", text(edit, R.id.et_num));

        BindMultiSpecProActivity bind = Robolectric.buildActivity(BindMultiSpecProActivity.class, new Intent()
                .putExtra("EXTRA_PRO_JSON", JsonUtil.toJson(ProPoolSuper.get().getProByBarcode("6910000000035")))
                .putExtra("EXTRA_BIND_MULTI_SPEC_TYPE", "big")).setup().get();
        bind.findViewById(R.id.et_conversion_rate_large).requestFocus();
        scanWhole(bind, "6910000000028");
        // The same rule holds on a second screen: the focused conversion rate field stays empty
        // after a whole-code scan.
        assertEquals("", text(bind, R.id.et_conversion_rate_large));
    }

    @Test
    public void aScanGunsKeysReachTheCheckScreen() {
        login();
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        typeWithGun(check, "6910000000011");
        ProductEditActivity edit = next(check, ProductEditActivity.class);
        // The extra is stored as a string, so the check compares it with the text true, not with a
        // boolean.
        assertEquals("true", edit.getIntent().getStringExtra("EXTRA_CHECK_ADD"));
    }

    @Test
    public void theUrovoBroadcastReachesTheQueryScreenAndItsCameraIsHidden() {
        login();
        // Set before the screen is built, so the screen sees this manufacturer when it is created
        // and hides the camera.
        ShadowBuild.setManufacturer("UROVO");
        QueryProductActivity query = Robolectric.buildActivity(QueryProductActivity.class).setup().get();
        assertEquals(View.GONE, query.findViewById(R.id.zxing_view).getVisibility());
        // The code travels in the barcode_string extra of this action, sent through the
        // application context rather than to the screen directly.
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6910000000028"));
        waitFor("product shown", () -> "冰红茶500ml".equals(((TextView) query.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void aPhoneScansWithTheCameraAndAScanGun() {
        login();
        QueryProductActivity query = Robolectric.buildActivity(QueryProductActivity.class).setup().get();
        // Without a manufacturer set, the camera view stays shown and the gun's keys are still
        // taken.
        assertEquals(View.VISIBLE, query.findViewById(R.id.zxing_view).getVisibility());
        typeWithGun(query, "6910000000042");
        waitFor("product shown", () -> "可乐330ml".equals(((TextView) query.findViewById(R.id.tv_name)).getText().toString()));
    }
}
