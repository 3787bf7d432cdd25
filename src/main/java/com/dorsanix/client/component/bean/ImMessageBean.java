/*
 * Reads two message fields from JSON. time is a long, so a missing value becomes 0, while a
 * missing nickName stays null.
 */
package com.dorsanix.client.component.bean;

/**
 * IM 消息对象转成 JSON 后读取的字段：message.time、message.nickName。
 */
public class ImMessageBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private long time;
        private String nickName;

        public long getTime() {
            return time;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
