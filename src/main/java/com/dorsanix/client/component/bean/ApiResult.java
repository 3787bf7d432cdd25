/*
 * Carries the outcome of a native call back to the page: a success flag, an error text and a
 * payload that may be of any type.
 */
package com.dorsanix.client.component.bean;

/**
 * 回给 H5 的结果：opFlag、error 与 serviceResult。
 */
public class ApiResult {
    /**
     * Starts true, so a result reports success unless a caller sets it to false.
     */
    private boolean opFlag = true;
    private String error;
    private Object serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public void setOpFlag(boolean opFlag) { this.opFlag = opFlag; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public Object getServiceResult() { return serviceResult; }
    public void setServiceResult(Object serviceResult) { this.serviceResult = serviceResult; }
}
