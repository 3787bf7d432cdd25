/*
 * Maps the user-info response; toString prints opFlag and serviceResult, and shows null when
 * serviceResult is unset.
 */
package com.dorsanix.client.component.bean;

/**
 * 用户信息接口的返回。
 */
public class YfcUserBean {
    private boolean opFlag;
    private Object serviceResult;

    @Override
    public String toString() {
        return "YfcUserBean{opFlag=" + opFlag + ", serviceResult=" + serviceResult + "}";
    }
}
