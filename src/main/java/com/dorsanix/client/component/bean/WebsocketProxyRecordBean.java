/*
 * Records one proxy request that is waiting for a gateway reply: sender, sn, original sn, request
 * time, version and the full V2 command. Every field is public and mutable, and the constructor
 * never sets isDelete, so it starts false.
 */
package com.dorsanix.client.component.bean;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;

/**
 * 一条等待网关回复的代理请求记录，以 sid 为键。
 */
public class WebsocketProxyRecordBean {
    public String from;
    public String sn;
    public String oriSn;
    public Long requestTime;
    public String version;
    public BaseArgsV2 argsV2;
    public boolean isDelete;

    public WebsocketProxyRecordBean(String from, String sn, String oriSn, Long requestTime, String version, BaseArgsV2 argsV2) {
        this.from = from;
        this.sn = sn;
        this.oriSn = oriSn;
        this.requestTime = requestTime;
        this.version = version;
        this.argsV2 = argsV2;
    }
}
