/*
 * Default handlers for websocket events that a caller can override. Each default turns the event
 * into an EchoWebSocketEvent posted on the default EventBus, so subscribers learn of open, text,
 * close and failure. Binary frames are decoded as UTF-8 and routed through the text handler, and
 * closing only clears the manager's websocket login flag.
 */
package cn.ke51.ride.helper.net.websocket;

import android.util.Log;

import de.greenrobot.event.EventBus;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public abstract class Airfone {
    public void onOpen(WebSocket webSocket, Response response) {
        EventBus.getDefault().post(new EchoWebSocketEvent(EchoWebSocketEvent.WEBSOCKET_EVENT_OPEN, response.message()));
    }

    public void onMessage(WebSocket webSocket, String text) {
        EventBus.getDefault().post(new EchoWebSocketEvent(EchoWebSocketEvent.WEBSOCKET_EVENT_RESPONSE, text));
    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
        onMessage(webSocket, bytes.utf8());
    }

    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
    }

    public void onClosed(WebSocket webSocket, int code, String reason) {
        EventBus.getDefault().post(new EchoWebSocketEvent(EchoWebSocketEvent.WEBSOCKET_EVENT_CLOSED, reason));
    }

    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // The message is the fixed text tryReconnect rather than the error; the listener schedules
        // the reconnect itself.
        EventBus.getDefault().post(new EchoWebSocketEvent(EchoWebSocketEvent.WEBSOCKET_EVENT_FAILURE, "tryReconnect"));
    }
}
