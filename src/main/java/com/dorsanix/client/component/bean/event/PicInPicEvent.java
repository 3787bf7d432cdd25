/*
 * Immutable event carrying the window status number and the sender's class name, both fixed at
 * construction.
 */
package com.dorsanix.client.component.bean.event;

/**
 * cmdLrtcWindowStatus 为 2：发起页面（from 为其类名）进入画中画。
 */
public class PicInPicEvent {
    public final int windowStatus;
    public final String from;

    public PicInPicEvent(int windowStatus, String from) {
        this.windowStatus = windowStatus;
        this.from = from;
    }
}
