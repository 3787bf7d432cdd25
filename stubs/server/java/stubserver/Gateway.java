// Stand-in for the app's backend server, which cannot be had here (stubs/server; see README "Stub server").
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The websocket gateway (path gateway/websocket?accessToken=..&terminalId=..). A connection needs
 * terminalId and a signed-in token; an unknown or expired token gets the expired code and is
 * closed. Each request {"url","parameters","token","sid",...} is answered with what the HTTP API
 * at url answers, plus its sid; encrypted for the terminal's AES key ({"sid","encryptData"}) when
 * parameters.appSecretType is 2. {@link #pushDown} sends a "forward":"down" message to every
 * connection; {@link #closeAll} closes them.
 */
public class Gateway {
    private final Backend backend;
    private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();

    Gateway(Backend backend) {
        this.backend = backend;
    }

    MockResponse upgrade(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        final String token = url.queryParameter("accessToken");
        final String terminalId = url.queryParameter("terminalId");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (terminalId == null || terminalId.isEmpty()) {
                    webSocket.send(Backend.fail("SERGTW1201100001", "缺少terminalId").toString());
                    webSocket.close(1008, "terminalId");
                } else if (!backend.isSignedIn(token)) {
                    webSocket.send(Backend.fail(Backend.TOKEN_EXPIRED, "登录已过期,请重新登录").toString());
                    webSocket.close(1008, "token");
                } else {
                    sockets.add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send(answer(text, token, terminalId));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    private String answer(String text, String connectionToken, String terminalId) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String sid = str(request, "sid");
        String token = str(request, "token");
        JsonObject parameters = request.has("parameters") && request.get("parameters").isJsonObject()
                ? request.getAsJsonObject("parameters") : new JsonObject();
        Backend.Call call = new Backend.Call();
        call.appId = terminalId;
        call.ip = "127.0.0.1";
        JsonObject reply = backend.handle(str(request, "url"), parameters, token.isEmpty() ? connectionToken : token, call);
        reply.addProperty("sid", sid);
        JsonElement secretType = parameters.get("appSecretType");
        if (secretType != null && secretType.isJsonPrimitive() && secretType.getAsInt() == 2 && backend.hasAesKey(terminalId)) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("sid", sid);
            try {
                wrapped.addProperty("encryptData", backend.encrypt(terminalId, reply.toString()));
            } catch (Exception e) {
                return Backend.fail("SERGTW1201100500", "加密失败:" + e.getMessage()).toString();
            }
            return wrapped.toString();
        }
        return reply.toString();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Sends a server push {"forward":"down","serviceResult":...} to every connection. */
    public void pushDown(JsonObject serviceResult) {
        JsonObject message = new JsonObject();
        message.addProperty("forward", "down");
        message.add("serviceResult", serviceResult);
        for (WebSocket socket : sockets) {
            socket.send(message.toString());
        }
    }

    /** Closes every connection (as when the gateway goes down). */
    public void closeAll() {
        for (WebSocket socket : sockets) {
            socket.close(1001, "gateway closed");
        }
        sockets.clear();
    }
}
