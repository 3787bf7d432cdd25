package com.dorsanix.client.component.bean.im;

/**
 * 返回给 H5 的 IM 会话（由 V2TIMConversation 的 JSON 转来）。
 */
public class IMConversation {
    public String conversationID;
    public int type;
    public String userID;
    public String groupID;
    public String groupType;
    public String showName;
    public String faceUrl;
    public int unreadCount;
    public String draftText;
    public long draftTimestamp;
    public boolean pinned;
    public int recvOpt;
}
