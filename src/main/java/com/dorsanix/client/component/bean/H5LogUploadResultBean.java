/*
 * Holds only the upload reply's success flag, which reads false unless set.
 */
package com.dorsanix.client.component.bean;

/**
 * JS 协议执行结果日志上传的返回。
 */
public class H5LogUploadResultBean {
    private boolean opFlag;

    public boolean isOpFlag() { return opFlag; }
    public void setOpFlag(boolean opFlag) { this.opFlag = opFlag; }
}
