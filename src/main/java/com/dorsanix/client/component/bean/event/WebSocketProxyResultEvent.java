/*
 * Proxy result built by one of two constructors: a response string with its sn, original sn and
 * version, or a failed command whose identifiers are copied from the command itself.
 */
package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;

/**
 * 网关代理请求的结果，发给 from 指定的请求方；failedArgsV2 不为空时表示需降级为 http 请求。
 */
public class WebSocketProxyResultEvent {
    public String from;
    public String responseStr;
    public String sn;
    public String oriSn;
    public String version;
    public BaseArgsV2 failedArgsV2;

    public WebSocketProxyResultEvent(String from, BaseArgsV2 failedArgsV2) {
        this.from = from;
        this.failedArgsV2 = failedArgsV2;
        // A null failedArgsV2 leaves sn, oriSn, version and responseStr all null.
        if (failedArgsV2 != null) {
            this.sn = failedArgsV2.getSn();
            // oriSn comes from getSn as well, so on this path sn and oriSn always hold the same
            // value.
            this.oriSn = failedArgsV2.getSn();
            this.version = failedArgsV2.getVersion();
        }
    }

    public WebSocketProxyResultEvent(String from, String responseStr, String sn, String oriSn, String version) {
        this.from = from;
        this.responseStr = responseStr;
        this.sn = sn;
        this.oriSn = oriSn;
        this.version = version;
    }
}
