/*
 * Holds the refresh command with args kept as a raw Gson object, so any parameter keys pass
 * through unchanged.
 */
package com.dorsanix.client.component.bean;

import com.google.gson.JsonObject;

/**
 * H5 的 refreshToken 命令：{"sn","command","args":{刷新token的请求参数}}。
 */
public class FromJsBeanRefreshToken {
    private String sn;
    private String command;
    private JsonObject args;

    public String getSn() {
        return sn;
    }

    public JsonObject getArgs() {
        return args;
    }
}
