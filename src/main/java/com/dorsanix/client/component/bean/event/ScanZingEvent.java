/*
 * Immutable event holding only the sn that the scan result will be addressed to.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 请求主页扫码，扫码结果回复给该sn
 */
public class ScanZingEvent {
    private final String sn;

    public ScanZingEvent(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
