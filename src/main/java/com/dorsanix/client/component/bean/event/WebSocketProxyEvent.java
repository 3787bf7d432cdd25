/*
 * Request event holding the sender name and the V2 command to proxy. The callback field is public
 * and the constructor does not set it. getHttpCallBackForWebSocket therefore returns null unless a
 * caller assigns the field after construction.
 */
package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.websocket.HttpCallBackForWebSocket;

/**
 * 请求 WebsocketsProxyService 经网关发送一次代理请求；from 为请求方。
 */
public class WebSocketProxyEvent {
    public String from;
    public BaseArgsV2 argsV2;
    public HttpCallBackForWebSocket httpCallBackForWebSocket;

    public WebSocketProxyEvent(String from, BaseArgsV2 argsV2) {
        this.from = from;
        this.argsV2 = argsV2;
    }

    public HttpCallBackForWebSocket getHttpCallBackForWebSocket() {
        return httpCallBackForWebSocket;
    }
}
