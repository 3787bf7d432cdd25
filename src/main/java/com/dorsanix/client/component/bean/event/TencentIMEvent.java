/*
 * Immutable event carrying a single int status fixed at construction.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 应用前后台切换：status 200 为切到后台，其它为回到前台。
 */
public class TencentIMEvent {
    private final int status;

    public TencentIMEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
