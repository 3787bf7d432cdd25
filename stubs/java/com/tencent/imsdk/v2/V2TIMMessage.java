// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): a message.
// Sender, names and time sit in the inner "message" object, which is what the app reads back after
// turning the message into JSON.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    /** What the IM server stamps on a message when it delivers it. */
    static class Message {
        String sender;
        String nickName;
        String userID;
        String groupID;
        /** milliseconds */
        long time;
    }

    final Message message = new Message();
    private final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;
    /** A message made here carries no offline push info, so this stays null. */
    private V2TIMOfflinePushInfo offlinePushInfo;

    V2TIMMessage(V2TIMTextElem textElem, V2TIMCustomElem customElem) {
        this.textElem = textElem;
        this.customElem = customElem;
        elemType = textElem != null ? V2TIM_ELEM_TYPE_TEXT : customElem != null ? V2TIM_ELEM_TYPE_CUSTOM : V2TIM_ELEM_TYPE_NONE;
    }

    public String getSender() {
        return message.sender;
    }

    public String getNickName() {
        return message.nickName;
    }

    /** The peer of a one-to-one message; null for a group message. */
    public String getUserID() {
        return message.userID;
    }

    public String getGroupID() {
        return message.groupID;
    }

    /** Seconds, as V2TIM gives it. */
    public long getTimestamp() {
        return message.time / 1000;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
