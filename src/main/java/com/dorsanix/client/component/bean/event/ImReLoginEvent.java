/*
 * Immutable event carrying only the name of its sender.
 */
package com.dorsanix.client.component.bean.event;

/**
 * IM 需要重新登录；from 为发出事件的页面。
 */
public class ImReLoginEvent {
    public final String from;

    public ImReLoginEvent(String from) {
        this.from = from;
    }
}
