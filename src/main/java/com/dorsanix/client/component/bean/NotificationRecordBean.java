/*
 * Stores user, nickname and time once, in the constructor. There are no setters, and only the time
 * can be read back.
 */
package com.dorsanix.client.component.bean;

/**
 * 最近一次来电通知的记录，用于过滤重复通知。
 */
public class NotificationRecordBean {
    private String userID;
    private String nickName;
    private long time;

    public NotificationRecordBean(String userID, String nickName, long time) {
        this.userID = userID;
        this.nickName = nickName;
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
