/*
 * Mirrors one V2 command from the page. sn identifies the request, and result events carry it
 * back. command names the action, and version, timestamp and args complete it. ArgsBean splits
 * args into a config object and a data object, both kept as untyped fastjson JSONObjects for each
 * command to read as it needs.
 */
package com.dorsanix.client.component.bean.v2;

import com.alibaba.fastjson.JSONObject;

/**
 * H5 的 V2 协议命令：{"sn","command","version","timestamp","args":{"config":{},"data":{}}}。
 */
public class BaseArgsV2 {
    private String sn;
    private String command;
    private String version;
    private long timestamp;
    private ArgsBean args;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    /**
     * Either part may be null when the command omits it; WebSocketProxyRequest.copy, for example,
     * accepts a null config but not null data.
     */
    public static class ArgsBean {
        private JSONObject config;
        private JSONObject data;

        public JSONObject getConfig() {
            return config;
        }

        public void setConfig(JSONObject config) {
            this.config = config;
        }

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }
    }
}
