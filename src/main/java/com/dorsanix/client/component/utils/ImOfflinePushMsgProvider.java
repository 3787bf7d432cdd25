/*
 * Keeps one pending message from a push or notification in a singleton until the main screen
 * consumes it. Every access is synchronized on the instance, so check, copy and clear each see a
 * consistent value.
 */
package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.bean.OfflineCustomBean;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;

/**
 * 暂存从推送/通知打开应用时带来的 IM 消息，主界面启动后处理。
 */
public class ImOfflinePushMsgProvider {
    private static final ImOfflinePushMsgProvider INSTANCE = new ImOfflinePushMsgProvider();
    private OfflineCustomBean offlineMsg;

    public static ImOfflinePushMsgProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void setOfflineMsg(OfflineCustomBean offlineMsg) {
        this.offlineMsg = offlineMsg;
    }

    public synchronized boolean haveOfflineMsg() {
        return offlineMsg != null;
    }

    /**
     * 返回暂存消息的副本（没有时为 null）。
     */
    public synchronized OfflineCustomBean deepCopy() {
        if (offlineMsg == null) {
            return null;
        }
        OfflineCustomBean copy = new OfflineCustomBean(offlineMsg.getUserID(), offlineMsg.getNickName(), offlineMsg.getChatType());
        copy.setH5PagePath(offlineMsg.getH5PagePath());
        copy.setTime(offlineMsg.getTime());
        // The nested event is copied through its own deepCopy.
        copy.setH5ImVideoEvent(H5ImVideoEvent.deepCopy(offlineMsg.getH5ImVideoEvent()));
        return copy;
    }

    public synchronized void clear() {
        offlineMsg = null;
    }
}
