/*
 * Describes one proxied request: url, method and dataType as strings, plus the parameters as an
 * open fastjson object.
 */
package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * V2 协议 args.data：代理请求的地址、方法与参数。
 */
public class BaseArgsV2DataBean {
    private String url;
    /**
     * The setters accept any text for method and dataType, including null, with no check against
     * allowed values.
     */
    private String method;
    private String dataType;
    /**
     * Parameters keeps arbitrary key/value pairs, so the request body needs no dedicated class.
     */
    private JSONObject parameters;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
