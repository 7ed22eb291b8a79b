/*
 * Plain event carried on the EventBus: type holds one of the WEBSOCKET_EVENT codes, and msg
 * carries the response message, text frame, close reason or a fixed note.
 */
package cn.ke51.ride.helper.net.websocket;

public class EchoWebSocketEvent {

    public static final int WEBSOCKET_EVENT_OPEN = 1;
    public static final int WEBSOCKET_EVENT_CLOSED = 2;
    public static final int WEBSOCKET_EVENT_FAILURE = 3;
    public static final int WEBSOCKET_EVENT_RESPONSE = 4;
    public static final int WEBSOCKET_EVENT_LOGOUT = 5;

    public int type;
    public String msg;

    public EchoWebSocketEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
