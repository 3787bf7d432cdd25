package com.dorsanix.client.component.bean;

import com.google.gson.JsonObject;

/**
 * H5 的 V1 getAppProxyData 命令：{"sn","command","args":{"url","method","dataType","parameters"}}。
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
        private String dataType;
        private JsonObject parameters;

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

        public JsonObject getParameters() {
            return parameters;
        }

        public void setParameters(JsonObject parameters) {
            this.parameters = parameters;
        }
    }
}
