/*
 * Checks the websocket link that EchoWebSocketManager keeps to a push server after login. Each
 * test registers itself on EventBus before it runs and records every EchoWebSocketEvent, then
 * polls the record by type and message. The tests cover sending, ping and server pushes, a single
 * connection after logging out and in again, failure when the server refuses the sign, and one
 * reconnect after the server returns.
 */
package cn.ke51.ride.helper;

import static cn.ke51.ride.helper.net.websocket.EchoWebSocketEvent.WEBSOCKET_EVENT_FAILURE;
import static cn.ke51.ride.helper.net.websocket.EchoWebSocketEvent.WEBSOCKET_EVENT_OPEN;
import static cn.ke51.ride.helper.net.websocket.EchoWebSocketEvent.WEBSOCKET_EVENT_RESPONSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.ke51.ride.helper.net.websocket.EchoWebSocketEvent;
import cn.ke51.ride.helper.net.websocket.EchoWebSocketManager;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.view.activity.LoginActivity;
import cn.ke51.ride.helper.view.activity.MainActivityV2Bak;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.server.PushServer;

public class PushTest extends AppTest {
    /**
     * Events may be posted from socket threads while the test iterates, so a copy-on-write list is
     * used.
     */
    private final List<EchoWebSocketEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus 2 calls onEvent on the thread that posted.
     */
    public void onEvent(EchoWebSocketEvent event) {
        events.add(event);
    }

    /**
     * A null msg matches any message of that type.
     */
    private int count(int type, String msg) {
        int n = 0;
        for (EchoWebSocketEvent e : events) {
            if (e.type == type && (msg == null || msg.equals(e.msg))) n++;
        }
        return n;
    }

    private boolean got(int type, String msg) {
        return count(type, msg) > 0;
    }

    @Test
    public void theMainScreenConnectsAndMessagesGoBothWays() throws Exception {
        MainActivityV2Bak main = login();
        waitFor("connection", () -> got(WEBSOCKET_EVENT_OPEN, null));
        // send returns true only with an open connection; the server answers with the same text.
        assertTrue(EchoWebSocketManager.get().send("盘点完成"));
        waitFor("answer", () -> got(WEBSOCKET_EVENT_RESPONSE, "盘点完成"));
        EchoWebSocketManager.get().ping();
        waitFor("ping answer", () -> got(WEBSOCKET_EVENT_RESPONSE, "ping"));
        push.push("新促销");
        waitFor("pushed message", () -> got(WEBSOCKET_EVENT_RESPONSE, "新促销"));

        // logged out and in again: still the one connection, so a pushed message comes once
        click(main, R.id.tv_staff_no);
        // Tapping the staff number leads back to the login screen.
        next(main, LoginActivity.class);
        login();
        // The pauses give a duplicate connection time to deliver a second copy before the count of
        // exactly one.
        Thread.sleep(500);
        push.push("改价");
        waitFor("pushed again", () -> got(WEBSOCKET_EVENT_RESPONSE, "改价"));
        Thread.sleep(500);
        assertEquals(1, count(WEBSOCKET_EVENT_RESPONSE, "改价"));
    }

    @Test
    public void aRefusedSignGivesFailure() {
        push.stop();
        // A new server on port 0 with a different key; the app's stored URL points to it before
        // login.
        push = PushServer.start(0, "key=other");
        SPUtils.put("SP_WS_URL", push.url());
        login();
        waitFor("failure", () -> got(WEBSOCKET_EVENT_FAILURE, null));
        assertFalse(got(WEBSOCKET_EVENT_OPEN, null));
        // With no connection open, send returns false.
        assertFalse(EchoWebSocketManager.get().send("x"));
    }

    @Test
    public void reconnectsAfterTheDelayOnceTheServerIsBack() {
        login();
        waitFor("connection", () -> got(WEBSOCKET_EVENT_OPEN, null));
        push.stop();
        waitFor("failure", () -> got(WEBSOCKET_EVENT_FAILURE, null));
        // a second failure before the retry: still one retry, so one connection
        EchoWebSocketManager.get().tryReconnect();
        // Cleared so the count below sees only the reconnect.
        events.clear();
        push.start();
        // Moves the main looper clock 20 seconds so the delayed reconnect runs.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor("connection again", () -> got(WEBSOCKET_EVENT_OPEN, null));
        assertTrue(EchoWebSocketManager.get().send("again"));
        waitFor("answer", () -> got(WEBSOCKET_EVENT_RESPONSE, "again"));
        // One open event shows both failures led to a single retry.
        assertEquals(1, count(WEBSOCKET_EVENT_OPEN, null));
    }
}
