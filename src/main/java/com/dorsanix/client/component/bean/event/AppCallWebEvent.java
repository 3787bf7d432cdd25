/*
 * Immutable pair: the sn that tags the reply and the data string to hand back, both fixed at
 * construction.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 原生发给H5的数据：由打开的Web页面以 appCallWeb(sn, data) 转给各自的WebView
 */
public class AppCallWebEvent {
    private final String sn;
    private final String data;

    public AppCallWebEvent(String sn, String data) {
        this.sn = sn;
        this.data = data;
    }

    public String getSn() {
        return sn;
    }

    public String getData() {
        return data;
    }
}
