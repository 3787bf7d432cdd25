package com.dorsanix.client.component.bean.event;

/**
 * cmdLrtcWindowStatus 为 3：恢复通话窗口。
 */
public class LRTCWindowStatusEvent {
}
