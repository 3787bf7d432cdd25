/*
 * Carries push payload data between components through Java serialization. The constructor fixes
 * the user, nickname and chat type, setters add the page path and time, and generateVideoEvent
 * turns a call-type payload into a call event. Set the time before calling generateVideoEvent,
 * because the event receives whatever value time holds at that moment.
 */
package com.dorsanix.client.component.bean;

import com.dorsanix.client.component.bean.event.H5ImVideoEvent;

import java.io.Serializable;

/**
 * IM 离线推送/通知携带的数据。chatType：1 单聊，2 群聊，3 语音通话，4 视频通话。
 */
public class OfflineCustomBean implements Serializable {
    private String userID;
    private String nickName;
    private String chatType;
    private String h5PagePath;
    private long time;
    /**
     * Stays null unless it is generated or set. When non-null it must also be Serializable, or
     * serializing this object fails.
     */
    private H5ImVideoEvent h5ImVideoEvent;

    public OfflineCustomBean(String userID, String nickName, String chatType) {
        this.userID = userID;
        this.nickName = nickName;
        this.chatType = chatType;
    }

    /**
     * 语音/视频通话类型的推送，由推送中的时间与昵称生成来电事件。
     */
    public void generateVideoEvent() {
        // Only chat types "3" and "4" create an event; any other value, including null, leaves the
        // current event as it is. Putting the constant first avoids a NullPointerException.
        if ("3".equals(chatType) || "4".equals(chatType)) {
            h5ImVideoEvent = new H5ImVideoEvent(time, nickName);
        }
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getChatType() {
        return chatType;
    }

    public String getH5PagePath() {
        return h5PagePath;
    }

    public void setH5PagePath(String h5PagePath) {
        this.h5PagePath = h5PagePath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public H5ImVideoEvent getH5ImVideoEvent() {
        return h5ImVideoEvent;
    }

    public void setH5ImVideoEvent(H5ImVideoEvent h5ImVideoEvent) {
        this.h5ImVideoEvent = h5ImVideoEvent;
    }

    @Override
    public String toString() {
        return "OfflineCustomBean{userID='" + userID + "', nickName='" + nickName + "', chatType='" + chatType
                + "', h5PagePath='" + h5PagePath + "', time=" + time + ", h5ImVideoEvent=" + h5ImVideoEvent + '}';
    }
}
