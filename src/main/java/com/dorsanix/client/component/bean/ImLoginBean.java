/*
 * Wraps the IM login reply. Only the nested userId and userSig result is Serializable, so that
 * part can be passed on through Java serialization.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * IM 登录信息接口的返回：userId 与 userSig。
 */
public class ImLoginBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean implements Serializable {
        private String userId;
        private String userSig;

        public String getUserId() { return userId; }
        public String getUserSig() { return userSig; }
    }
}
