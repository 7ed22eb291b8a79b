/*
 * Singleton that owns the websocket connection. connect builds a signed URL and opens the socket
 * with one shared listener, whose callbacks move the static status between connecting, connected,
 * reconnecting and disconnected. send only writes while the status is connected, and a failed
 * write or a socket failure leads to tryReconnect. tryReconnect schedules connect plus login on
 * the main thread with a growing delay, and cancelReconnect resets that delay once the socket
 * opens. The class also tracks two login flags and a bounded list of message ids that rejects
 * duplicates.
 */
package cn.ke51.ride.helper.net.websocket;

import android.os.Handler;
import android.os.Looper;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.net.http.SignMaker;
import cn.ke51.ride.helper.util.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class EchoWebSocketManager {

    /**
     * Static and shared across the process; written by connect, tryReconnect and the listener, and
     * checked by send and ping.
     */
    public static int mCurrentStatus = EchoWebSocketManager.STATUS_DISCONNECTED;         //当前状态
    public static final int STATUS_CONNECTED = 0;    //连接
    public static final int STATUS_CONNECTING = 1;    //连接中
    public static final int STATUS_RECONNECT = 2;    //重连
    public static final int STATUS_DISCONNECTED = 3; //断开
    private final String CLIENT_KEY_PASSWORD = ""; // 客户端密钥库的密码

    public static final String BASE_URL = "ws://203.0.113.10:8080/push";

    private static final long RECONNECT_MAX_TIME = 2 * 20000;    //40s
    private static final int RECONNECT_INTERVAL = 10 * 1000;    //10s
    private static final int MAX_MSG_LIMIT = 80;    //最大消息限制

    private static EchoWebSocketManager instance = null;
    private OkHttpClient mClient;
    /**
     * Rejects an id already present and returns false. Once the list holds more than 80 ids, the
     * oldest 40 are dropped before appending: adding an id with 81 stored trims the list to 41,
     * then grows it to 42.
     */
    public ArrayList<String> mListMsgId = new ArrayList<String>() {
        @Override
        public boolean add(String s) {
            if (mListMsgId.contains(s)) {
                return false;
            }
            if (size() > MAX_MSG_LIMIT) {
                for (int i = 0; i < MAX_MSG_LIMIT / 2; i++) {
                    mListMsgId.remove(0);
                }
            }
            return super.add(s);
        }
    };

    private ViceEchoWebSocketListener mListener;
    private WebSocket mWebSocket;
    private Request mRequest;
    /**
     * Multiplier for the next reconnect delay; starts at 1, grows on each tryReconnect and is
     * reset to 1 by cancelReconnect.
     */
    private int reconnectCount = 1;//重连次数

    /**
     * When false, tryReconnect returns at once, so neither failures nor failed sends schedule a
     * new connection.
     */
    public boolean needReconnect = true;

    /**
     * Reconnects and delayed logins are posted on the main looper, so they run on the UI thread
     * whichever thread triggered them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * login runs right after connect returns, before the new socket has reported open.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
            get().login();
        }
    };

    public static EchoWebSocketManager get() {
        if (instance == null) {
            instance = new EchoWebSocketManager();
        }
        return instance;
    }

    private EchoWebSocketManager() {
        mListener = new ViceEchoWebSocketListener();
    }

    public void init() {
    }

    public void login(boolean force) {

    }

    public void login() {

    }

    /**
     * Returns false without acting when there is no socket or the status is not connected.
     * Otherwise any false result, including data that is neither String nor ByteString, clears the
     * websocket login flag and schedules a reconnect.
     */
    public boolean send(Object data) {
        boolean sent = false;
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            if (data instanceof String) {
                sent = mWebSocket.send((String) data);
            } else if (data instanceof ByteString) {
                sent = mWebSocket.send((ByteString) data);
            }
            if (!sent) {
                setWsLogined(false);
                tryReconnect(); //发送消息失败，尝试重连
            }
        }
        return sent;
    }

    public void ping() {
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            send("ping");
        }
    }

    /**
     * The delay is reconnectCount times 10s, capped at 40s: the first four attempts wait 10, 20,
     * 30 and 40s, and every later one waits 40s. Removing the pending runnable first keeps at most
     * one reconnect queued.
     */
    public void tryReconnect() {
        if (!needReconnect) {
            return;
        }
        long delay = reconnectCount * RECONNECT_INTERVAL;
        mHandler.removeCallbacks(mReconnectRunnable);
        mHandler.postDelayed(mReconnectRunnable, ((delay > RECONNECT_MAX_TIME) ? RECONNECT_MAX_TIME : delay));
        reconnectCount++;
        mCurrentStatus = STATUS_RECONNECT;
    }

    /**
     * Called from the listener when the socket opens; it drops any queued reconnect and restarts
     * the delay sequence at 10s.
     */
    public void cancelReconnect() {
        mHandler.removeCallbacks(mReconnectRunnable);
        reconnectCount = 1;
    }

    public void connect() {
        mCurrentStatus = STATUS_CONNECTING;
        // A URL saved under SP_WS_URL overrides the built-in address.
        String url = SPUtils.getString("SP_WS_URL", BASE_URL);

        HashMap<String, String> params = new HashMap<>();
        params.put("sn", App.getSn());

        // The sign is computed over the map while it holds only sn and is stored afterwards, so it
        // never covers itself.
        params.put("sign", SignMaker.getSign(params, "key=xx"));
        // Joins each entry as &key=value, strips the leading & and appends the result after "?".
        // With sn=A and sign=B this gives ?sn=A&sign=B or ?sign=B&sn=A, depending on HashMap
        // order; values are not URL-encoded.
        if (params.size() > 0) {
            String query = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query += "&" + entry.getKey() + "=" + entry.getValue();
            }
            url += "?";
            url += query.substring(1);
        }

        System.out.println(url);

        mRequest = new Request.Builder().url(url).build();

        // A new client is built on each connect; the one-minute ping interval makes OkHttp send
        // websocket pings so that a dead link is detected.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .pingInterval(1, TimeUnit.MINUTES);

        mClient = builder.build();

        mWebSocket = mClient.newWebSocket(mRequest, mListener);

        mClient.dispatcher().executorService().shutdown();
    }

    /**
     * Builds an SSL socket factory that trusts only the given X.509 certificates, each stored
     * under its index as alias. Streams are closed after reading, and any exception returns null.
     */
    private static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCurrentStatus(int status) {
        mCurrentStatus = status;
    }

    /**
     * Forwards the handler to the listener. With no handler set, the listener still updates the
     * status and reconnects, but no events are posted.
     */
    public void setAirfone(Airfone airfone) {
        mListener.setAirfone(airfone);
    }

    /**
     * Websocket-level login flag, cleared when the socket closes or fails and when a send fails;
     * it is separate from logined below.
     */
    private boolean wsLogined = false;

    public boolean isWsLogined() {
        return wsLogined;
    }

    public void setWsLogined(boolean wsLogined) {
        this.wsLogined = wsLogined;
    }

    private boolean logined = false;

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    /**
     * Does nothing unless logined is set; otherwise it schedules login on the main thread after
     * delay milliseconds.
     */
    public void postLogin(int delay) {
        if (!logined) return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EchoWebSocketManager.this.login();
            }
        }, delay);
    }

    /**
     * Sends close code 1001, going away; the listener's onClosing and onClosed callbacks follow.
     */
    public void close() { //close ws
        try {
            if (mWebSocket != null)
                mWebSocket.close(1001, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an id already recorded, so a caller can skip a repeated message.
     */
    public boolean add(String data) {
        return mListMsgId.add(data);
    }

    public void remove(String data) {
        mListMsgId.remove(data);
    }
}
