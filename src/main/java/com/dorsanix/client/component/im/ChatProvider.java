/*
 * Builds the custom payload attached to IM text messages for offline notifications.
 */
package com.dorsanix.client.component.im;

import com.dorsanix.client.component.bean.OfflineCustomBean;

/**
 * IM 会话相关数据的生成。
 */
public class ChatProvider {

    /**
     * 文本消息的通知数据：chatType 1 单聊、2 群聊，h5PagePath 为点击后打开的 H5 页面。
     */
    public static OfflineCustomBean createTextOfflineCustomBean(String userID, String nickName, String chatType, String h5PagePath) {
        // The 1 and 2 chat types listed above are passed through as strings without checks.
        OfflineCustomBean bean = new OfflineCustomBean(userID, nickName, chatType);
        bean.setH5PagePath(h5PagePath);
        // Stored in seconds: 12345678 ms becomes 12345.
        bean.setTime(System.currentTimeMillis() / 1000);
        return bean;
    }
}
