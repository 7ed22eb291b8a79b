/*
 * Base for the app's Robolectric tests. Before each test it starts a back-office HTTP server and a
 * push server, points the app's host settings and API clients at them and empties the app's
 * singletons; after each test it waits for the async executor to go idle, then stops both servers.
 * The helpers act as a user would, typing, clicking, scanning and opening rows and dialogs, and
 * each idles the main looper so posted work has run before the next step. waitFor is the polling
 * loop the waiting helpers build on.
 */
package cn.ke51.ride.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.websocket.EchoWebSocketManager;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.activity.HistoryActivity;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;
import cn.ke51.ride.helper.view.widget.MyToast;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.BackOfficeServer;
import standin.server.PushServer;

/**
 * Runs the app under Robolectric against fresh stand-in servers, with the host and push settings
 * pointing at them. The app's singletons outlive a test in Robolectric's sandbox, so they start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackOfficeServer server;
    protected PushServer push;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed and the address is read back through baseUrl(), so nothing here depends
        // on a fixed port.
        server = BackOfficeServer.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pointAt(server.baseUrl());
        push = PushServer.start(0, "key=xx");
        // commit() writes synchronously, so the push URL is stored before any screen is built.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("SP_WS_URL", push.url()).commit();
        DaoManager.get().setEmpty();
        ProPoolSuper.get().setEmpty();
        Global.HIDE_COST_PRICE = Global.HIDE_SALE_PRICE = false;
        // Nulls the private mShop and mStaff fields through reflection before setEmpty(); a
        // renamed field makes getDeclaredField throw NoSuchFieldException and fails every test in
        // setup.
        clear(ShopConfUtils.get(), "mShop", "mStaff");
        ShopConfUtils.get().setEmpty();
        clear(PromotionUtils.get(), "mMap");
        ((HashMap<?, ?>) field(HangUpManager.get(), "mMapOrder")).clear();
        // A null target clears a static field; nulling EventBus's default instance drops the
        // subscribers that an earlier test's activities registered, and getDefault() then builds a
        // fresh bus.
        clear(null, MyToast.class, "toast");
        clear(null, EventBus.class, "defaultInstance");
        clear(null, EchoWebSocketManager.class, "instance");
        // The connection status is a separate static field and is reset alongside the instance.
        EchoWebSocketManager.mCurrentStatus = EchoWebSocketManager.STATUS_DISCONNECTED;
    }

    @After
    public void stopServer() {
        // Waits for the async executor's active count to reach zero before stopping the servers,
        // so a request still in flight does not meet a stopped server.
        waitFor("background tasks", () -> TaskManager.get().getExecutorAsync().getActiveCount() == 0);
        server.stop();
        push.stop();
    }

    /**
     * The host setting (SP_DOMAIN_NAME_MAP) and the API clients on that host.
     */
    protected void pointAt(String baseUrl) {
        // For base URL U the stored map is {"wwj":["U"],"tp5":["U"],"kwy":["U"]}, so all three
        // keys share one host.
        String hosts = "[\"" + baseUrl + "\"]";
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("SP_DOMAIN_NAME_MAP", "{\"wwj\":" + hosts + ",\"tp5\":" + hosts + ",\"kwy\":" + hosts + "}").commit();
        HttpManager.HOST_WWJ = baseUrl + "/Wxa/inventoryWxa/";
        HttpManager.HOST_TP5 = baseUrl + "/api/";
        HttpManager.HOST_KWY = baseUrl + "/v2/";
        // init() runs last, after all three static hosts are set.
        HttpManager.init();
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen-second deadline. Each pass idles the main looper so results posted by background
        // threads are delivered, checks the condition, then sleeps 20 ms to let those threads
        // progress; a task finishing after one second passes in about 50 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline on each pass, so a condition met on the
            // final pass still succeeds; the failure message names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The text of the last MyToast (a custom-view toast), or null.
     */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Only toasts with a custom view count; a plain text toast gives null here instead of
        // throwing.
        if (toast == null || toast.getView() == null) return null;
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /**
     * Waits until the activity starts another one, and builds that one.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        // The array cell carries the intent out of the lambda, because captured locals must be
        // effectively final; getNextStartedActivity removes the intent it returns, so each start
        // is seen once.
        waitFor("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The started class name doubles as the failure message.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
        // setup() takes the new activity through create, start and resume with the captured
        // intent, so it sees the extras the caller sent.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A scan gun's code, as the scanner broadcast relays it.
     */
    protected static void scan(String code) {
        EventBus.getDefault().post(new ScanGunKeyEvent(code));
        // Idling the looper makes main-thread subscribers run before this returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text without idling the looper; text watchers fire inside setText itself.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick() returns false when the view has no click listener, so the assertion
        // catches a view left unwired.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * A row of a list (the list is laid out first).
     */
    protected static View row(RecyclerView list, int position) {
        // A fixed 720×1280 measure and layout pass makes the RecyclerView bind its holders;
        // without it findViewHolderForAdapterPosition returns null. A row beyond that height stays
        // unbound and the call below throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void clickRow(RecyclerView list, int position) {
        assertTrue(row(list, position).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the result of a finished screen back to the screen that started it.
     */
    protected static void returnTo(Activity caller, Activity finished) {
        // The finished activity's own intent identifies the request, which is how Robolectric
        // matches the result to the caller's pending startActivityForResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps a view of the dialog on top.
     */
    protected static void clickInDialog(int id) {
        // Only the most recently created dialog is searched; a view in an older dialog still open
        // is not found and the call throws.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * How many orders of this kind are parked (HangUpManager).
     */
    protected static int parked(String type) {
        List<Order> orders = HangUpManager.get().get(type);
        // A kind with no entry in HangUpManager counts as zero.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Opens the history from the main screen on one kind of order (its radio button), each list
     * it asks for loaded.
     */
    protected static HistoryActivity history(MainActivityV2Bak main, int kind) {
        click(main, R.id.rl_history);
        HistoryActivity history = next(main, HistoryActivity.class);
        // Settles twice: once for the list the history opens on, once again after switching to the
        // chosen kind.
        settle();
        history.findViewById(kind).performClick();
        settle();
        return history;
    }

    /**
     * Waits for the list being loaded behind the progress dialog.
     */
    protected static void settle() {
        // Waits on whatever dialog was created last; if another dialog opens after the progress
        // dialog, this waits on that one instead.
        waitFor("list loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Logs in from the login screen and waits for the main screen's product library.
     */
    protected MainActivityV2Bak login(String shopId, String no, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_shop_id, shopId);
        type(login, R.id.et_staff_no, no);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        MainActivityV2Bak main = next(login, MainActivityV2Bak.class);
        // Returns only once the product pool reports loaded, so later scans can find products.
        waitFor("product library", () -> ProPoolSuper.get().isLoaded());
        return main;
    }

    protected MainActivityV2Bak login() {
        // Default credentials for every test that does not pass its own.
        return login("1001", "001", "123456");
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks only at the target's own class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void clear(Object target, String... names) throws Exception {
        // Each name is looked up on the target's runtime class and set to null.
        for (String name : names) clear(target, target.getClass(), name);
    }

    private static void clear(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, null);
    }
}
