/*
 * Maps the proxy command sent from the page: an outer envelope with sn and command, and nested
 * args that hold url, method and the request data. There are only getters, so the fields are
 * filled by reflection, as Gson does.
 */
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

    public String getCommand() {
        return command;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public static class ArgsBean {
        private String url;
        private String method;
        /**
         * Kept as a Gson JsonObject so a request body of any shape passes through without a fixed
         * type.
         */
        private JsonObject data;

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public JsonObject getData() {
            return data;
        }
    }
}
