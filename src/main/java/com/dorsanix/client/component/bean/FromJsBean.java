package com.dorsanix.client.component.bean;

import com.google.gson.JsonObject;

/**
 * H5 的 V1 getAppProxyData 命令：{"sn","command","args":{"url","method","data"}，data 为接口的请求内容}。
 */
public class FromJsBean {
    private String sn;
    private String command;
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

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    public static class ArgsBean {
        private String url;
        private String method;
        private JsonObject data;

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

        public JsonObject getData() {
            return data;
        }

        public void setData(JsonObject data) {
            this.data = data;
        }
    }
}
