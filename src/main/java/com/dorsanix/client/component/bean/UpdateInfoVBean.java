/*
 * Maps the version-report response onto a single opFlag field.
 */
package com.dorsanix.client.component.bean;

/**
 * H5 包版本上报接口的返回。
 */
public class UpdateInfoVBean {
    private boolean opFlag;

}
