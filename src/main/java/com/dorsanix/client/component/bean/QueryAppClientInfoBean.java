/*
 * Wraps the client info reply. Both flags are primitives, so a reply that lacks them reads as
 * false for websocket and for encryption alike.
 */
package com.dorsanix.client.component.bean;

/**
 * 客户端信息接口的返回：是否使用 websocket 代理、是否加密请求。
 */
public class QueryAppClientInfoBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private boolean useWebsocket;
        private boolean useEncryption;

        public boolean isUseWebsocket() { return useWebsocket; }
        public boolean isUseEncryption() { return useEncryption; }
    }
}
