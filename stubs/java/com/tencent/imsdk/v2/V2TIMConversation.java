// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): a conversation with its unread count.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String conversationID;
    private final int type;
    private final String userID;
    private final String groupID;
    private final String groupType;
    String showName;
    int unreadCount;
    V2TIMMessage lastMessage;

    V2TIMConversation(String conversationID, String userID, String groupID, String groupType) {
        this.conversationID = conversationID;
        this.type = groupID == null ? V2TIM_C2C : V2TIM_GROUP;
        this.userID = userID;
        this.groupID = groupID;
        this.groupType = groupType;
    }

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Work, Public, Meeting, AVChatRoom; null for a one-to-one conversation. */
    public String getGroupType() {
        return groupType;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
