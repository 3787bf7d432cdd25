// Stand-in for the app's backend server, which cannot be had here (stubs/server; see README "Stub server").
package stubserver;

import com.dorsanix.union.BuildConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stub backend server on 127.0.0.1, at the port of BuildConfig.SERVICE_URL (pom property
 * stub.port). Serves the {@link Backend} APIs by path (POST JSON, token in the accessToken header),
 * decrypts and encrypts bodies of clients that say secretType 2 (with appId), and serves the H5
 * zips, their H5 files and the APK files. Data files: stubs/server/data (system property stub.data).
 * Start in-process with {@link #start()}; alone with main().
 */
public class StubServer {
    private static StubServer running;
    private final MockWebServer server = new MockWebServer();
    private final Backend backend;
    private final Gateway gateway;

    private StubServer(int port) throws Exception {
        String baseUrl = "http://127.0.0.1:" + port + "/";
        backend = new Backend(new File(System.getProperty("stub.data", "stubs/server/data")), baseUrl);
        gateway = new Gateway(backend);
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return StubServer.this.dispatch(request);
                } catch (Exception e) {
                    return json(Backend.fail("SERGTW1201100500", "服务异常:" + e.getMessage()).toString());
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** Starts the server once (later calls give the running one). */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer(URI.create(BuildConfig.SERVICE_URL).getPort());
        }
        return running;
    }

    public static synchronized void stop() throws Exception {
        if (running != null) {
            running.server.shutdown();
            running = null;
        }
    }

    public Gateway gateway() {
        return gateway;
    }

    public Backend backend() {
        return backend;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    private MockResponse dispatch(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath().substring(1);
        if (path.equals("gateway/websocket")) {
            return gateway.upgrade(request);
        }
        if (path.equals("websocket/test")) {
            // the app's websocket support test: each message it sends (a heartbeat) is answered
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    webSocket.send("{\"command\":\"pong\"}");
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }
            });
        }
        if (path.startsWith("download/zip/")) {
            return file(backend.zips.get(path.substring("download/zip/".length())));
        }
        if (path.startsWith("download/apk/")) {
            File apk = backend.apkFile(new File(path).getName());
            return file(apk.isFile() ? Files.readAllBytes(apk.toPath()) : null);
        }
        if (path.startsWith("h5/")) {
            File file = backend.h5File(path.substring("h5/".length()));
            return file(file.isFile() ? Files.readAllBytes(file.toPath()) : null).setHeader("Content-Type", "text/html;charset=UTF-8");
        }
        String text = request.getBody().readUtf8();
        JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        Backend.Call call = new Backend.Call();
        call.appId = request.getHeader("appId");
        String forwarded = request.getHeader("X-Forwarded-For");
        call.ip = forwarded != null ? forwarded : "127.0.0.1";
        boolean encrypted = "2".equals(request.getHeader("secretType"));
        if (encrypted) {
            if (!backend.hasAesKey(call.appId)) {
                return json(Backend.fail(Backend.NO_SECRET_KEY, "密钥不存在,请重新获取").toString());
            }
            body = JsonParser.parseString(backend.decrypt(call.appId, body.getAsJsonObject().get("encryptData").getAsString()));
        }
        String token = request.getHeader("accessToken");
        String reply = backend.handle(path, body, token, call).toString();
        if (encrypted) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("encryptData", backend.encrypt(call.appId, reply));
            return json(wrapped.toString()).setHeader("secretType", "2");
        }
        return json(reply);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }

    private static MockResponse file(byte[] data) {
        if (data == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(data));
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stub server on " + server.url(""));
        Thread.currentThread().join();
    }
}
