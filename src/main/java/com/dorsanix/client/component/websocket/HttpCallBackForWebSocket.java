/*
 * Callback pair for a request sent through the websocket gateway: onFailure receives an error
 * message and onResponse the raw response string.
 */
package com.dorsanix.client.component.websocket;

/**
 * 原生经 websocket 网关发出的请求的回调。
 */
public interface HttpCallBackForWebSocket {
    void onFailure(String errorMsg);

    void onResponse(String responseStr);
}
