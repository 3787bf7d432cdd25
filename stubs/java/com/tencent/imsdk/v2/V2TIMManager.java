// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): an in-memory IM
// service with login state, conversations and unread counts, message listeners, and deliverMessage,
// which plays the IM server delivering a message to this device. Callbacks and listeners run on the
// main thread, at once when called from it.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final String NOT_LOGGED_IN = "sdk not logged in";

    private static final V2TIMManager instance = new V2TIMManager();

    private boolean initialized;
    private int loginStatus = V2TIM_STATUS_LOGOUT;
    private String loginUser;
    /** conversationID → conversation of the logged-in user */
    final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    V2TIMOfflinePushConfig offlinePushConfig;
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager(this);
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager(this);
    private final V2TIMOfflinePushManager offlinePushManager = new V2TIMOfflinePushManager(this);

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return instance.conversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return instance.messageManager;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return instance.offlinePushManager;
    }

    public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) {
            return false;
        }
        initialized = true;
        return true;
    }

    /** Logs out and forgets everything, listeners included. */
    public synchronized void unInitSDK() {
        initialized = false;
        loginStatus = V2TIM_STATUS_LOGOUT;
        loginUser = null;
        conversations.clear();
        msgListeners.clear();
        offlinePushConfig = null;
    }

    /** Any non-empty userSig is accepted: there is no server here to check it. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        answer(() -> {
            synchronized (this) {
                if (!initialized) {
                    callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
                    return;
                }
                if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                    callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
                    return;
                }
                if (!userID.equals(loginUser)) {
                    conversations.clear();
                }
                loginUser = userID;
                loginStatus = V2TIM_STATUS_LOGINED;
            }
            callback.onSuccess();
        });
    }

    public void logout(V2TIMCallback callback) {
        answer(() -> {
            synchronized (this) {
                loginStatus = V2TIM_STATUS_LOGOUT;
                loginUser = null;
                conversations.clear();
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public synchronized int getLoginStatus() {
        return loginStatus;
    }

    /**
     * Plays the IM server: delivers message from sender (with its nickName) to the logged-in user,
     * one-to-one when groupID is null, else in that group of groupType (e.g. "Work", "AVChatRoom").
     * The message's conversation gets it as last message and one more unread; then the advanced
     * message listeners get it. Nothing is delivered while logged out (returns false).
     */
    public boolean deliverMessage(V2TIMMessage message, String sender, String nickName, String groupID, String groupType) {
        synchronized (this) {
            if (loginStatus != V2TIM_STATUS_LOGINED) {
                return false;
            }
            message.message.sender = sender;
            message.message.nickName = nickName;
            message.message.groupID = groupID;
            message.message.userID = groupID == null ? sender : null;
            message.message.time = System.currentTimeMillis();
            String id = groupID == null ? "c2c_" + sender : "group_" + groupID;
            V2TIMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new V2TIMConversation(id, message.message.userID, groupID, groupType);
                conversations.put(id, conversation);
            }
            conversation.showName = groupID == null ? nickName : groupID;
            conversation.lastMessage = message;
            conversation.unreadCount++;
        }
        answer(() -> {
            for (V2TIMAdvancedMsgListener listener : msgListeners) {
                listener.onRecvNewMessage(message);
            }
        });
        return true;
    }

    void answer(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
