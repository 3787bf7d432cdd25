/*
 * Wraps an OkHttp websocket in an RxJava Observable of WebSocketInfo events. Each subscription
 * opens a connection on the io scheduler and emits open, message, reconnect and closed events. A
 * failure or a close becomes an error, which retryWhen delays by the configured interval before
 * resubscribing, so a new connection is opened and the error does not reach the subscriber.
 * Disposing closes the current socket with code 1000. config is one static shared by all
 * connections.
 */
package com.dorsanix.client.component.websocketproxy;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 以 Observable 形式提供的 websocket 连接：连接失败、断开或关闭后按配置的间隔自动重连，
 * 取消订阅时关闭连接。
 */
public class RxWebSocketProxy {
    private static final String TAG = "RxWebSocketProxy";
    /**
     * The default logs nothing and reconnects after 1 second. It is read again at each retry, so
     * setConfig affects later reconnects of streams that are already running.
     */
    private static WebsocketProxyConfig config = new WebsocketProxyConfig.Builder().build();

    public static void setConfig(WebsocketProxyConfig websocketProxyConfig) {
        config = websocketProxyConfig;
    }

    /**
     * @param timeout 连接（握手）超时
     */
    public static Observable<WebSocketInfo> get(String url, long timeout, TimeUnit timeUnit) {
        // A new client is made for each call with only the connect timeout customized; the other
        // timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, timeUnit).build();
        // create runs connect for every subscription and again on each retry, opening a new
        // WebSocket each time.
        return Observable.<WebSocketInfo>create(emitter -> connect(client, url, emitter))
                .retryWhen(errors -> errors.flatMap(throwable -> {
                    if (config.showLog) {
                        Log.d(TAG, "reconnect:" + throwable.getMessage());
                    }
                    // The timer's single emission triggers the resubscription after the delay.
                    // With the default of 1 second, a dropped connection is retried about a second
                    // later, with no limit on attempts.
                    return Observable.timer(config.reconnectInterval, config.reconnectIntervalTimeUnit);
                }))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The listener callbacks run on OkHttp's threads and push into the emitter. The socket is
     * created before setCancellable so that dispose can close it.
     */
    private static void connect(OkHttpClient client, String url, ObservableEmitter<WebSocketInfo> emitter) {
        Request request = new Request.Builder().url(url).build();
        final WebSocket webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                emitter.onNext(WebSocketInfo.open(webSocket));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                emitter.onNext(WebSocketInfo.message(webSocket, text, null));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                emitter.onNext(WebSocketInfo.message(webSocket, null, bytes));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // 服务端发起关闭：回应关闭帧，之后才会回调 onClosed
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // 连接关闭：通知后按间隔重连（取消订阅后不再重连）
                emitter.onNext(WebSocketInfo.closed(webSocket));
                // tryOnError rather than onError: a close that arrives after disposal or after an
                // earlier error is dropped instead of going to the global error handler.
                emitter.tryOnError(new IOException("closed:" + code));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // 连接失败或意外断开：先通知重连，再交给 retryWhen 按间隔重连
                emitter.onNext(WebSocketInfo.reconnect(webSocket));
                emitter.tryOnError(t);
            }
        });
        // Runs on dispose and also when the emitter terminates with an error, so a failed socket
        // is closed before the retry opens a new one.
        emitter.setCancellable(() -> webSocket.close(1000, "dispose"));
    }

    /**
     * 一次 websocket 事件。
     */
    public static class WebSocketInfo {
        /**
         * Event kinds that WebSocketProxySubscriber.onNext switches on.
         */
        static final int OPEN = 1, MESSAGE = 2, RECONNECT = 3, CLOSED = 4;
        final int type;
        final WebSocket webSocket;
        /**
         * For MESSAGE one of string or byteString is set depending on the frame type; the other
         * kinds carry only the socket.
         */
        final String string;
        final ByteString byteString;

        /**
         * Instances come only from the four factory methods.
         */
        private WebSocketInfo(int type, WebSocket webSocket, String string, ByteString byteString) {
            this.type = type;
            this.webSocket = webSocket;
            this.string = string;
            this.byteString = byteString;
        }

        static WebSocketInfo open(WebSocket webSocket) {
            return new WebSocketInfo(OPEN, webSocket, null, null);
        }

        static WebSocketInfo message(WebSocket webSocket, String string, ByteString byteString) {
            return new WebSocketInfo(MESSAGE, webSocket, string, byteString);
        }

        static WebSocketInfo reconnect(WebSocket webSocket) {
            return new WebSocketInfo(RECONNECT, webSocket, null, null);
        }

        static WebSocketInfo closed(WebSocket webSocket) {
            return new WebSocketInfo(CLOSED, webSocket, null, null);
        }
    }
}
