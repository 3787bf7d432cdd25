/*
 * Immutable event carrying the refresh type string; values other than "portrait" pass through
 * unchecked.
 */
package com.dorsanix.client.component.bean.event;

/**
 * H5通知刷新APP信息，type 为 "portrait" 时刷新机构信息（头像、名称）
 */
public class RefreshAppEvent {
    private final String type;

    public RefreshAppEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
