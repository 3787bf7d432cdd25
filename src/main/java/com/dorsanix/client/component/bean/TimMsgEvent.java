/*
 * Wraps one custom IM element together with its message type; both fields are final and are
 * assigned only by the constructor.
 */
package com.dorsanix.client.component.bean;

import com.tencent.imsdk.v2.V2TIMCustomElem;

/**
 * IM 自定义消息事件（描述以 YUNWENZHEN. 开头的消息直接分发给页面）。
 */
public class TimMsgEvent {
    /**
     * The enum has a single constant, so messageType is either MESSAGECUSTOM or null.
     */
    public enum MessageType {
        MESSAGECUSTOM
    }

    private final V2TIMCustomElem customElem;
    private final MessageType messageType;

    public TimMsgEvent(V2TIMCustomElem customElem, MessageType messageType) {
        this.customElem = customElem;
        this.messageType = messageType;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public MessageType getMessageType() {
        return messageType;
    }
}
