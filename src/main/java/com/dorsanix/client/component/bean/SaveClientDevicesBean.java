/*
 * Holds only the reply's success flag, which defaults to false.
 */
package com.dorsanix.client.component.bean;

/**
 * 保存客户端设备接口的返回。
 */
public class SaveClientDevicesBean {
    private boolean opFlag;
}
