// Stands in for the shop's push server (the WebSocket at /push the app connects to); it is not that server's code.
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * A WebSocket server on MockWebServer. It accepts /push?sn=..&sign=.. when sign is the MD5 of
 * "sn=<sn>&<key>" and refuses any other sign (403), answers each message with its own text, and
 * pushes a message to every open connection when asked. stop() and start() take it down and up
 * again on the same port.
 */
public class PushServer {
    private final String key;
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private int port;

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send(text);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    private PushServer(String key, int port) {
        this.key = key;
        this.port = port;
    }

    /**
     * Starts on the port (0: a free one), sharing the sign key ("key=...") with the app. The port
     * is fixed before the first bind, so the server binds it reusably and can bind it again.
     */
    public static PushServer start(int port, String key) {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        PushServer push = new PushServer(key, port);
        push.start();
        return push;
    }

    public void start() {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if (!url.encodedPath().equals("/push")) return new MockResponse().setResponseCode(404);
                String sign = ByteString.encodeUtf8("sn=" + url.queryParameter("sn") + "&" + key).md5().hex();
                if (!sign.equals(url.queryParameter("sign"))) return new MockResponse().setResponseCode(403).setBody("签名错误");
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + port + "/push";
    }

    public void push(String text) {
        for (WebSocket socket : sockets) socket.send(text);
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sockets.clear();
    }
}
