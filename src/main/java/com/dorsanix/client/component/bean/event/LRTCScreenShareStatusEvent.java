/*
 * Immutable event with a stream category number, a message and an untyped data object; any object
 * is accepted, so receivers must cast data themselves.
 */
package com.dorsanix.client.component.bean.event;

/**
 * cmdGetWebRTCVideoStream：视频流类别、类型与数据源。
 */
public class LRTCScreenShareStatusEvent {
    public final int videoStreamCategory;
    public final String message;
    public final Object data;

    public LRTCScreenShareStatusEvent(int videoStreamCategory, String message, Object data) {
        this.videoStreamCategory = videoStreamCategory;
        this.message = message;
        this.data = data;
    }
}
