/*
 * Holds the id the page reports for the app it entered, nested as args.id; both levels stay null
 * until they are set or parsed.
 */
package com.dorsanix.client.component.bean;

/**
 * 门户 H5 通知 APP 当前进入的应用（args.id 为应用 id，H5 缓存按它区分）。
 */
public class PortalH5ToAppBean {
    private ArgsBean args;

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    public static class ArgsBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
