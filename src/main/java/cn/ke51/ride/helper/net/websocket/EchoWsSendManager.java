/*
 * Lazily created singleton that sends through EchoWebSocketManager; sendCommonData passes its
 * content string to send, which drops it unless the socket is connected.
 */
package cn.ke51.ride.helper.net.websocket;

public class EchoWsSendManager {
    private static EchoWsSendManager mEchoWsSendManager;

    public static EchoWsSendManager get() {
        if (mEchoWsSendManager == null) {
            mEchoWsSendManager = new EchoWsSendManager();
        }

        return mEchoWsSendManager;
    }

    private EchoWsSendManager() {

    }

    public void sendCommonData(String type, String no, int tableId) {
        // send
        String content = "";
        EchoWebSocketManager.get().send(content);
    }
}
