/*
 * Holds headers and gateway as free-form fastjson objects, so any keys pass through without a
 * fixed schema; both stay null until set.
 */
package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * V2 协议 args.config：请求头与网关配置。
 */
public class BaseArgsV2ConfigBean {
    private JSONObject headers;
    private JSONObject gateway;

    public JSONObject getHeaders() {
        return headers;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public JSONObject getGateway() {
        return gateway;
    }

    public void setGateway(JSONObject gateway) {
        this.gateway = gateway;
    }
}
