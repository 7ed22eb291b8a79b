package cn.ke51.ride.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.ke51.ride.helper.view.activity.CheckActivity;
import cn.ke51.ride.helper.view.activity.ProductEditActivity;
import cn.ke51.ride.helper.view.activity.QueryProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputEvent;

public class ScannerTest extends AppTest {
    /**
     * A keyboard-wedge scan gun: one key press per character, then ENTER.
     */
    private static void typeWithGun(Activity screen, String code) {
        InputDevice gun = InputDeviceBuilder.newBuilder().setId(7).setName("scanner").build();
        for (char c : (code + "\n").toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(0, 0, action, key, 0, 0, 7, 0);
                ((ShadowInputEvent) Shadow.extract(event)).setDevice(gun);
                screen.dispatchKeyEvent(event);
            }
        }
    }

    @Test
    public void aScanGunsKeysReachTheCheckScreen() {
        login();
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        typeWithGun(check, "6910000000011");
        ProductEditActivity edit = next(check, ProductEditActivity.class);
        assertEquals("true", edit.getIntent().getStringExtra("EXTRA_CHECK_ADD"));
    }

    @Test
    public void theUrovoBroadcastReachesTheQueryScreenAndItsCameraIsHidden() {
        login();
        ShadowBuild.setManufacturer("UROVO");
        QueryProductActivity query = Robolectric.buildActivity(QueryProductActivity.class).setup().get();
        assertEquals(View.GONE, query.findViewById(R.id.zxing_view).getVisibility());
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6910000000028"));
        waitFor("product shown", () -> "冰红茶500ml".equals(((TextView) query.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void aPhoneScansWithTheCameraAndAScanGun() {
        login();
        QueryProductActivity query = Robolectric.buildActivity(QueryProductActivity.class).setup().get();
        assertEquals(View.VISIBLE, query.findViewById(R.id.zxing_view).getVisibility());
        typeWithGun(query, "6910000000042");
        waitFor("product shown", () -> "可乐330ml".equals(((TextView) query.findViewById(R.id.tv_name)).getText().toString()));
    }
}
