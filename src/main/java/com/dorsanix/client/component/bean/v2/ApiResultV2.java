/*
 * Generic V2 response envelope: error code and message, opFlag, sid, timestamp and a typed
 * serviceResult, each with plain mutable accessors. Because of type erasure, a deserializer needs
 * the full parameterised type, not just the class, to produce serviceResult as T.
 */
package com.dorsanix.client.component.bean.v2;

/**
 * V2 协议的返回结果。
 */
public class ApiResultV2<T> {
    private String errorCode;
    private String errorMsg;
    private boolean opFlag;
    private String sid;
    /**
     * A long that reads 0 when the response omits it.
     */
    private long timestamp;
    private T serviceResult;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isOpFlag() {
        return opFlag;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public T getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(T serviceResult) {
        this.serviceResult = serviceResult;
    }
}
