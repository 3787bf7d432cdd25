/*
 * Immutable event holding the call status string exactly as the page sent it.
 */
package com.dorsanix.client.component.bean.event;

/**
 * cmdLrtcH5NotifyApp：H5 通知的通话状态。
 */
public class LRTCCallStatusEvent {
    public final String callStatus;

    public LRTCCallStatusEvent(String callStatus) {
        this.callStatus = callStatus;
    }
}
