// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): the logged-in user's
// conversations, newest first, and their unread counts, as kept by V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    private final V2TIMManager im;

    V2TIMConversationManager(V2TIMManager im) {
        this.im = im;
    }

    /** nextSeq is 0 for the first page, then the value the previous page gave. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        im.answer(() -> {
            if (im.getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.NOT_LOGGED_IN);
                return;
            }
            if (nextSeq < 0 || count <= 0) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "invalid nextSeq or count");
                return;
            }
            List<V2TIMConversation> all;
            synchronized (im) {
                all = new ArrayList<>(im.conversations.values());
            }
            // newest last message first
            all.sort((a, b) -> Long.compare(b.lastMessage.getTimestamp(), a.lastMessage.getTimestamp()));
            int from = (int) Math.min(nextSeq, all.size());
            int to = Math.min(from + count, all.size());
            callback.onSuccess(new V2TIMConversationResult(to, to >= all.size(), new ArrayList<>(all.subList(from, to))));
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        im.answer(() -> {
            if (im.getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.NOT_LOGGED_IN);
                return;
            }
            long total = 0;
            synchronized (im) {
                for (V2TIMConversation c : im.conversations.values()) {
                    total += c.unreadCount;
                }
            }
            callback.onSuccess(total);
        });
    }
}
