/*
 * Builds one proxy request to send through the websocket gateway. copy takes url, method, dataType
 * and parameters from the data bean, and headers and gateway from the config bean. token and sid
 * stay null until their setters are called.
 */
package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 经 websocket 网关发送的一次代理请求。
 */
public class WebSocketProxyRequest {
    private String url;
    private String method;
    private String dataType;
    private JSONObject parameters;
    private JSONObject headers;
    private JSONObject gateway;
    private String token;
    private String sid;

    /**
     * data must be non-null, since its getters are called unconditionally; a null config only
     * leaves headers and gateway null.
     */
    public static WebSocketProxyRequest copy(BaseArgsV2DataBean data, BaseArgsV2ConfigBean config) {
        WebSocketProxyRequest request = new WebSocketProxyRequest();
        request.url = data.getUrl();
        request.method = data.getMethod();
        request.dataType = data.getDataType();
        request.parameters = data.getParameters();
        if (config != null) {
            request.headers = config.getHeaders();
            request.gateway = config.getGateway();
        }
        return request;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getDataType() {
        return dataType;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public JSONObject getHeaders() {
        return headers;
    }

    public JSONObject getGateway() {
        return gateway;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
