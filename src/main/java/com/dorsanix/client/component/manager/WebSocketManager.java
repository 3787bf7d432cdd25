/*
 * Probes whether a WebSocket connection to the configured test URL works and stores the outcome as
 * a WebSocketEntity row. startWebSocket decides whether a probe is due, and connectWebSocket opens
 * the socket with this object as OkHttp listener. onOpen starts a heartbeat loop on a main-looper
 * Handler, and onFailure starts a reconnect loop on the same Handler. The counters heartTime,
 * responseTime and failureTime are shared by the OkHttp callbacks and the Handler. Enough replies
 * in the last heartbeat window save a supported row, ten failed retries save an unsupported one,
 * and closeWebSocket resets all state and cancels both loops.
 */
package com.dorsanix.client.component.manager;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebSocketEntity;
import com.dorsanix.client.component.databases.tabutils.WebSocketUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketManager extends WebSocketListener {
    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static final class WebSocketManagerHolder {
        private static final WebSocketManager HOLDER = new WebSocketManager();
    }

    public static WebSocketManager getInstance() {
        return WebSocketManagerHolder.HOLDER;
    }
    public static final String ANDROID = "Android";
    public static final String GOODBYE = "Goodbye!";
    /**
     * Fragments used to format the close-callback logs as "code = [x], reason = [y]".
     */
    public static final String REASON = "], reason = [";
    public static final String RIGHT_SQUARE_BRACKET = "]";
    public final String TAG = "WebSocketManager";
    /**
     * 1000 is the WebSocket normal-closure code.
     */
    private final int NORMAL_CLOSURE_STATUS = 1000;
    private OkHttpClient sClient = null;
    private WebSocket sWebSocket = null;
    /**
     * Read once, when the singleton is constructed.
     */
    private String mSocketURL = DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_TEST_URL;
    private final int ACTION_EMPTYMSG = 1400;
    private final int ACTION_FAILURE = 1401;
    private int heartTime = 0;
    private int responseTime = 0;
    private int failureTime = 0;

    private WebSocketManager() {
    }

    /**
     * Bound to the main looper, so both loops and their counter updates run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_EMPTYMSG:
                    // Heartbeats go out at heartTime 0 through 9, ten in all, 10 s apart; the tick
                    // after the tenth closes the connection.
                    if (heartTime >= 10) {
                        closeWebSocket();
                    } else {
                        // 发送心跳包
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("command", "heartbeat");
                        sendData(new Gson().toJson(dataMap));
                        handler.sendEmptyMessageDelayed(ACTION_EMPTYMSG, 10 * 1000);
                    }
                    heartTime++;
                    break;
                case ACTION_FAILURE:
                    // After ten retries the row is saved after closeWebSocket has zeroed heartTime
                    // and responseTime, so it records pingTimes and pongTimes of 0.
                    if (failureTime >= 10) {
                        closeWebSocket();
                        saveData(0);
                    } else {
                        connectWebSocket();
                        // This retry stays scheduled until onOpen removes it, so a slow connect is
                        // retried every 10 s.
                        handler.sendEmptyMessageDelayed(ACTION_FAILURE, 10 * 1000);
                    }
                    failureTime++;
                    break;
            }
        }
    };

    /**
     * A no-op while a socket object exists; newWebSocket connects asynchronously and reports
     * through onOpen or onFailure.
     */
    public void connectWebSocket() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .readTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .connectTimeout(45, TimeUnit.SECONDS).build();
        }
        if (sWebSocket == null) {
            Request request = new Request.Builder().url(mSocketURL).build();
            sWebSocket = sClient.newWebSocket(request, this);
        }
    }

    /**
     * Silently drops data when there is no socket or the string is empty.
     */
    public void sendData(String data) {
        if (sWebSocket != null) {
            Log.e(TAG, mSocketURL + "，数据：" + data);
            if (!TextUtils.isEmpty(data)) {
                sWebSocket.send(data);
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (!TextUtils.isEmpty(text)) {
            onGetMsg(text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are turned into hex text so they count as replies like text frames.
        if (!TextUtils.isEmpty(bytes.hex())) {
            onGetMsg(bytes.hex());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, "onClosing() called with: code = [" + code + REASON + reason + RIGHT_SQUARE_BRACKET);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, "onClosed() called with: code = [" + code + REASON + reason + RIGHT_SQUARE_BRACKET);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "Socket连接失败！！！----------------" + mSocketURL + "-------------连接失败！！！" + t.getMessage());
        int networkState = NetWorkInfoUtils.verify(DorsanixCloudApplication.getApplicationsContext());
        // Without network the probe is abandoned: no retry and no row saved.
        if (networkState == -1) {
            Log.e(TAG, "Socket连接失败！！！----------------网络问题");
            closeWebSocket();
        } else {
            if (sWebSocket != null) {
                sWebSocket.close(NORMAL_CLOSURE_STATUS, GOODBYE);
                // Clearing the reference lets the next connectWebSocket build a fresh socket.
                sWebSocket = null;
            }
            heartTime = 0;
            responseTime = 0;
            // The heartbeat is stopped so the two loops never run together; a retry already
            // pending keeps the 10 s pace.
            handler.removeMessages(ACTION_EMPTYMSG);
            if (!handler.hasMessages(ACTION_FAILURE)) {
                handler.sendEmptyMessage(ACTION_FAILURE);
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.e(TAG, "Socket连接成功！！！----------------" + mSocketURL + "-------------连接成功！！！");
        failureTime = 0;
        handler.removeMessages(ACTION_FAILURE);
        handler.sendEmptyMessage(ACTION_EMPTYMSG);
    }

    public void closeWebSocket() {
        if (sWebSocket != null) {
            sWebSocket.close(NORMAL_CLOSURE_STATUS, GOODBYE); // 1000 retCode
            sWebSocket = null;
        }
        if (sClient != null) {
            // Dropping the client makes the next connect build a new one with the same timeouts.
            sClient = null;
        }
        failureTime = 0;
        heartTime = 0;
        responseTime = 0;
        // A null token removes every pending heartbeat and retry message.
        handler.removeCallbacksAndMessages(null);
    }

    public void onGetMsg(String msg) {
        Log.e(TAG, "接收Socket消息：" + msg);
        responseTime++;
        Log.e(TAG, "heartTime---" + heartTime);
        Log.e(TAG, "responseTime---" + responseTime);
        // heartTime reaches 10 after the tenth heartbeat is sent; example: heartbeats at 0 to 90
        // s, and a reply before the 100 s close saves a supported row with the counts so far.
        if (heartTime == 10) {
            saveData(1);
        }
    }

    public void saveData(int isSupport) {
        WebSocketEntity webSocketEntity = new WebSocketEntity();
        // A random UUID with its dashes removed, giving a 32-character hex id.
        webSocketEntity.setId(UUID.randomUUID().toString().replace("-", ""));
        webSocketEntity.setAppType(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
        webSocketEntity.setOs(ANDROID);
        webSocketEntity.setDeviceVersion(ANDROID + Build.VERSION.RELEASE);
        webSocketEntity.setDeviceBrand(HeaderUtils.getModel());
        webSocketEntity.setDeviceId(HeaderUtils.md5(SystemUtil.getAndroidDeviceId(DorsanixCloudApplication.getApplicationsContext())));
        webSocketEntity.setTime(Long.parseLong(Utils.getDate(0)));
        webSocketEntity.setPingTimes(heartTime);
        webSocketEntity.setPongTimes(responseTime);
        webSocketEntity.setTestDate(Utils.getReportTime());
        webSocketEntity.setIsSupport(isSupport);
        webSocketEntity.setIsReported(0);
        webSocketEntity.setIp((String) SpUtils.get("serviceIp", "127.0.0.1"));
        WebSocketUtils.getInstance().insert(webSocketEntity);
    }

    /**
     * Only decides; it does not connect. Example: two stored rows and none matching the current
     * Utils.getDate(0) value give true; three stored rows give false.
     */
    public boolean startWebSocket() {
        boolean isConnect = false;
        List<WebSocketEntity> webSocketList = WebSocketUtils.getInstance().queryAllDevices();
        if (webSocketList != null && webSocketList.size() < 3) {
            List<WebSocketEntity> todayList = WebSocketUtils.getInstance().queryByTime(Long.parseLong(Utils.getDate(0)));
            // A null result from either query leaves the answer false.
            if (todayList != null && todayList.size() == 0) {
                isConnect = true;
            }
        }
        return isConnect;
    }
}
