/*
 * Immutable event wrapping one raw, unparsed message string pushed down from the gateway.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 网关推送给应用的消息（forward 为 down）。
 */
public class AppWebSocketMessageEvent {
    private final String msg;

    public AppWebSocketMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
