/*
 * OkHttp websocket listener shared by every connection the manager opens. It logs each callback,
 * keeps the manager's status, login flag and reconnect schedule in step, and forwards events to an
 * optional Airfone. Opening marks the manager connected and cancels pending reconnects, while
 * closing, closed and failure all clear the websocket login flag. Only failure marks the manager
 * disconnected and schedules a reconnect, and onClosing is handled here without being forwarded to
 * the Airfone.
 */
package cn.ke51.ride.helper.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ViceEchoWebSocketListener extends WebSocketListener {

    private Airfone mAirfone;
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onOpen(final WebSocket webSocket, final Response response) {
        Log.i(TAG, "--------open");
        if (mAirfone != null) {
            mAirfone.onOpen(webSocket, response);
        }
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_CONNECTED);
        // Resetting reconnectCount here means the next failure starts again with a 10s delay.
        EchoWebSocketManager.get().cancelReconnect();

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i("onMessage text -----", text);
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket, text);
        }

    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // The frame is decoded as UTF-8 only for the log; the Airfone receives the raw bytes.
        Log.i("onMessage binary-----", bytes.utf8());
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("onClosed  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
        if (mAirfone != null) {
            mAirfone.onClosed(webSocket, code, reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i("onFailure  -----", "");
        EchoWebSocketManager.get().setWsLogined(false);
        // The status is set to disconnected before tryReconnect, which overwrites it with
        // reconnecting unless needReconnect is false.
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_DISCONNECTED);
        EchoWebSocketManager.get().tryReconnect();
        if (mAirfone != null) {
            mAirfone.onFailure(webSocket, t, response);
        }
    }

    public void setAirfone(Airfone airfone) {
        this.mAirfone = airfone;
    }
}
