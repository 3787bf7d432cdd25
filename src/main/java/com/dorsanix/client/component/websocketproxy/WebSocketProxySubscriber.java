/*
 * Base observer for RxWebSocketProxy streams. onNext switches on the event type and calls the
 * matching hook, choosing text or binary onMessage by whichever payload is set. The Disposable
 * from onSubscribe is kept so dispose() can stop the stream, which closes the socket and ends
 * reconnects. onSubscribe and onNext are final, so subclasses override only the hooks, which are
 * all empty by default.
 */
package com.dorsanix.client.component.websocketproxy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * RxWebSocketProxy 的订阅者：把连接事件分发到各回调。
 */
public abstract class WebSocketProxySubscriber implements Observer<RxWebSocketProxy.WebSocketInfo> {
    private Disposable disposable;

    @Override
    public final void onSubscribe(Disposable d) {
        // Kept for dispose(); it stays null until the subscription starts.
        disposable = d;
    }

    @Override
    public final void onNext(RxWebSocketProxy.WebSocketInfo info) {
        switch (info.type) {
            case RxWebSocketProxy.WebSocketInfo.OPEN:
                onOpen(info.webSocket);
                break;
            case RxWebSocketProxy.WebSocketInfo.MESSAGE:
                // A message with neither payload is dropped.
                if (info.string != null) {
                    onMessage(info.string);
                } else if (info.byteString != null) {
                    onMessage(info.byteString);
                }
                break;
            case RxWebSocketProxy.WebSocketInfo.RECONNECT:
                onReconnect();
                break;
            case RxWebSocketProxy.WebSocketInfo.CLOSED:
                onClose();
                break;
            // Unknown types are ignored.
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * Does nothing before the subscription starts or when the stream is already disposed.
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void onOpen(WebSocket webSocket) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    protected void onReconnect() {
    }

    protected void onClose() {
    }

    /**
     * Empty by default; because RxWebSocketProxy retries errors with retryWhen, they normally lead
     * to a reconnect rather than arriving here.
     */
    @Override
    public void onError(Throwable e) {
    }
}
