/*
 * Listens for new Tencent IM messages and turns them into local notifications or EventBus events.
 * onRecvNewMessage round-trips each message through Gson into an ImMessageBean to read the sender
 * nickname and time, then branches on element type. Text messages raise an "IM" notification while
 * the app is in the background. Custom messages are either forwarded straight to EventBus or
 * parsed as call invitations, which become a "VOIP" notification in the background or an
 * H5ImVideoEvent in the foreground. recordMap is kept across calls to suppress repeated call
 * notifications from one user within TIME_INTERVAL, and any exception goes to saveCrashInfo2File,
 * which uploads a stack-trace log.
 */
package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.H5ImVideoBean;
import com.dorsanix.client.component.bean.H5ImVideoDataBean;
import com.dorsanix.client.component.bean.ImMessageBean;
import com.dorsanix.client.component.bean.NotificationRecordBean;
import com.dorsanix.client.component.bean.OfflineCustomBean;
import com.dorsanix.client.component.bean.TimMsgEvent;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.im.ChatProvider;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 腾讯IM消息监听
 */
public class TimMessageListener extends V2TIMAdvancedMsgListener {
    public static final String APP = "app";
    public static final String AUDIO_CALL = "audioCall";
    /**
     * Window in milliseconds within which a second call notification from the same userID is
     * suppressed by isIgnoreMsg.
     */
    public static final long TIME_INTERVAL = 1000;

    private String TAG = "ZT5";
    /**
     * Compared against actionType and call_type strings; an actionType of "1" is the only one that
     * leads into the call checks below.
     */
    private String ONE = "1";
    String escapedCallTypeRegex = ".*\\\\\"call_type\\\\\":\\s*(1|2).*";
    String callTypeRegex = ".*\"call_type\":\\s*(1|2).*";
    String actionTypeRegex = ".*\"actionType\":\\s*1.*";
    String actionTypeRegexHandUp = ".*\"actionType\":\\s*5.*";

    /**
     * Last call-notification record per userID, read by isIgnoreMsg; entries are overwritten on
     * each new notification and never removed here.
     */
    private HashMap<String, NotificationRecordBean> recordMap = new HashMap<>();

    /**
     * ·收到新消息回调
     *
     * @param v2TIMMessage 消息对象
     */
    @Override
    public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
        super.onRecvNewMessage(v2TIMMessage);
        try {
            String groupID = v2TIMMessage.getGroupID();
            String userID = v2TIMMessage.getUserID();

            Gson gson = new Gson();
            // Serializing the SDK object and parsing the JSON back maps its fields onto
            // ImMessageBean, whose nested message supplies time and nickName.
            String json = gson.toJson(v2TIMMessage);
            ImMessageBean imMessageBean = gson.fromJson(json, ImMessageBean.class);
            Log.w(TAG, "TimMessageListener-onRecvNewMessage:" + json);
            Log.w(TAG, "TimMessageListener-onRecvNewMessage=imMessageBean:" + imMessageBean);

            // Fallback display name ("someone") used when the bean, its message or the nickname is
            // empty; time stays 0 if there is no message.
            String name = "有人";
            long time = 0;
            if (imMessageBean != null) {
                if (imMessageBean.getMessage() != null) {
                    time = imMessageBean.getMessage().getTime();
                    if (!TextUtils.isEmpty(imMessageBean.getMessage().getNickName())) {
                        name = imMessageBean.getMessage().getNickName();
                    }
                }
            }

            // Messages with an empty userID are dropped entirely; groupID only decides the chat
            // type below.
            if (!TextUtils.isEmpty(userID)) {

                switch (v2TIMMessage.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                        // "1" when groupID is empty and "2" otherwise, passed into the offline
                        // bean.
                        String type = TextUtils.isEmpty(groupID) ? "1" : "2";
                        OfflineCustomBean offlineCustomBean = ChatProvider.createTextOfflineCustomBean(userID,
                                name, type, null);
                        Log.w(TAG, "TimMessageListener-onRecvNewMessage-TEXT-offlineCustomBean:" + offlineCustomBean);

                        // Notifications are raised only in the background; in the foreground a
                        // text message leads to no action here.
                        if (!isAppForeground(DorsanixCloudApplication.getApplicationsContext())) {
                            String description = "";
                            if (null != v2TIMMessage.getTextElem()) {
                                description = v2TIMMessage.getTextElem().getText();
                            }
                            //如果消息为空，则获取通知
                            if (TextUtils.isEmpty(description)) {
                                // Falls back to the offline push description when the text element
                                // is missing or its text is empty.
                                if (v2TIMMessage.getOfflinePushInfo() != null) {
                                    description = v2TIMMessage.getOfflinePushInfo().getDesc();
                                }
                            }
                            Log.w(TAG, "getSender:" + v2TIMMessage.getSender()
                                    + ",getDesc:" + (v2TIMMessage.getOfflinePushInfo() != null ? v2TIMMessage.getOfflinePushInfo().getDesc() : null)
                                    + ",getNickName:" + v2TIMMessage.getNickName()
                                    + "," + v2TIMMessage.getTextElem().getText());

                            NotificationManager.sendNotification(DorsanixCloudApplication.getApplicationsContext(),
                                    "IM", name, description, offlineCustomBean);
                        }
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                        V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
                        // A custom message without an element ends processing early.
                        if (customElem == null) {
                            return;
                        }
                        //描述以 YUNWENZHEN. 开头的自定义消息直接分发
                        if (!TextUtils.isEmpty(customElem.getDescription())) {
                            // Custom messages whose description has this prefix go to EventBus
                            // subscribers as a TimMsgEvent and skip the call parsing.
                            if (customElem.getDescription().startsWith("YUNWENZHEN.")) {
                                EventBus.getDefault().post(new TimMsgEvent(customElem, TimMsgEvent.MessageType.MESSAGECUSTOM));
                                return;
                            }
                        }
                        //将二进制的数据转换成字符串数据
                        String data = new String(customElem.getData());
                        Log.w(TAG, "ZT5-IM消息-TimMessageListener.onRecvNewMessage() IM_CUSTOM_PUSH_MESSAGE:" + data);
                        if (!TextUtils.isEmpty(data)) {
                            // Only payloads mentioning actionType are treated as call signalling;
                            // their data field is itself a JSON string and is parsed a second
                            // time.
                            if (data.contains("actionType")) {
                                H5ImVideoBean h5ImVideoBean = gson.fromJson(data, H5ImVideoBean.class);
                                if (null != h5ImVideoBean) {
                                    if (ONE.equals(h5ImVideoBean.getActionType()) && !TextUtils.isEmpty(h5ImVideoBean.getData())) {
                                        H5ImVideoDataBean h5ImVideoDataBean = gson.fromJson(h5ImVideoBean.getData(), H5ImVideoDataBean.class);
                                        // Accepts only call_type "1" or "2"; any other value, or
                                        // an unparsable data string, ends handling silently.
                                        if (h5ImVideoDataBean != null && (ONE.equals(h5ImVideoDataBean.getCall_type()) || "2".equals(h5ImVideoDataBean.getCall_type()))) {
                                            if (h5ImVideoBean.getData().contains(AUDIO_CALL)|| h5ImVideoBean.getData().contains("videoCall")) {
                                                H5ImVideoEvent h5ImVideoEvent = new H5ImVideoEvent(time, name);
                                                // In the background a notification is posted; in the
                                                // foreground the event is posted on EventBus
                                                // instead.
                                                if (!isAppForeground(DorsanixCloudApplication.getApplicationsContext())) {
                                                    //如果是这个类型，则需要做弹窗来电话功能
                                                    if (!isIgnoreMsg(userID)) {
                                                        NotificationRecordBean bean = new NotificationRecordBean(userID, name, System.currentTimeMillis());
                                                        recordMap.put(userID, bean);
                                                        String title = name + "邀请您进行视频通话";
                                                        // Defaults to "4" with the video title and switches
                                                        // to "3" with the voice title when data contains
                                                        // audioCall, even if it also contains videoCall.
                                                        String call_type = "4";
                                                        if (h5ImVideoBean.getData().contains(AUDIO_CALL)) {
                                                            call_type = "3";
                                                            title = name + "邀请您进行语音通话";
                                                        }
                                                        OfflineCustomBean customBean = new OfflineCustomBean(userID, name, call_type);
                                                        customBean.setTime(time);
                                                        customBean.setH5ImVideoEvent(h5ImVideoEvent);
                                                        NotificationManager.sendNotification(DorsanixCloudApplication.getApplicationsContext(),
                                                                "VOIP", title, title, customBean);
                                                    }
                                                } else {
                                                    EventBus.getDefault().post(h5ImVideoEvent);
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                        break;
                }

            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON thrown by Gson, is caught here and reported
            // instead of escaping the SDK callback.
            saveCrashInfo2File(e);
        }
    }

    /**
     * Collects the stack trace plus device info into an AppLog and posts it to SERVICE_LOG_URL
     * only when isSendLog is set.
     */
    private String saveCrashInfo2File(Throwable ex) {
        try {
            ex.printStackTrace();//在控制台打印崩溃信息

            StringBuilder sb = new StringBuilder();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();// 记得关闭
            String result = sw.toString();// 异常堆栈信息
            sb.append(result);
            AppLog log = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());

            // Error code is "AND", then the configured app type or "yfc" when that is empty, then
            // a fixed suffix.
            log.setErrCode("AND" + (TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? "yfc" : DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) + "0001400010");
            log.setErrMsg(sb + "");
            log.setErrLevel("warn");
            log.setEventName(APP);
            log.setRemark(APP);
            // A missing stored token is sent as an empty string.
            log.setToken((String) SpUtils.get("token", ""));
            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, log);
            }
        } catch (Exception reportError) {
            reportError.printStackTrace();
        }

        return null;
    }

    /**
     * 判断是否过滤该消息数据
     */
    private boolean isIgnoreMsg(String userID) {
        // Example: a record at 5000 ms and a new call at 5800 gives 800 < 1000, so it is ignored;
        // at 6000 the difference equals 1000 and the call passes.
        NotificationRecordBean lastRecord = recordMap.get(userID);
        return lastRecord != null && System.currentTimeMillis() - lastRecord.getTime() < TIME_INTERVAL;
    }

    /**
     * 判断App是否在前台
     */
    public static boolean isAppForeground(final Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The system may return null or an empty list; both count as background.
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }
        // 只看第一个前台进程
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The first foreground process decides alone, even if a later one matches, and the
                // check is by exact process name, so a process of this app with a suffixed name
                // such as ":remote" counts as not foreground.
                return appProcess.processName.equals(context.getPackageName());
            }
        }
        return false;
    }

}
