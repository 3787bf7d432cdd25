/*
 * Keeps one WebSocket open to a proxy gateway, sends API requests over it and routes each reply
 * back to its caller by sid. Callers post a WebSocketProxyEvent, either directly or through
 * request()/nativeRequestUseWebSocket. onWebsocketEvent then hands it to sendMessage, which stores
 * a WebsocketProxyRecordBean, and an optional callback, in two static maps keyed by sid before
 * sending the JSON on an io thread. Replies arrive in webSocketSubscriber.onMessage. It decrypts
 * them, finds the record by sid and delivers the result to the callback or as a
 * WebSocketProxyResultEvent, or downgrades the request to HTTP. A one-second timer, the close
 * callback and onDestroy fail whatever is still pending, and static flags publish connection and
 * destroyed state to other classes.
 */
package com.dorsanix.client.component.websocketproxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.BaseArgsV2ConfigBean;
import com.dorsanix.client.component.bean.BaseArgsV2DataBean;
import com.dorsanix.client.component.bean.WebSocketProxyRequest;
import com.dorsanix.client.component.bean.WebsocketProxyRecordBean;
import com.dorsanix.client.component.bean.event.AppUpdateEvent;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.ApiResultV2;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.encrypt.EncryptionInterceptor;
import com.dorsanix.client.component.encrypt.KeyManager;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.websocket.HttpCallBackForWebSocket;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebsocketsProxyService extends Service {
    public static final String WEBSOCKET = "websocket";
    public static final String URL = "url";
    public static final String TEST = "test";
    public static final String PARAMETERS = "parameters";
    /**
     * Used as the log sid for failed-decryption replies and for reconnect logs.
     */
    public static final String PLACEHOLDER_LOG_SID = "3333333333333333";
    public static final String EMPTY_JSON = "{}";
    public static final String GATEWAY_PROTOCOL_VERSION = "2.0";
    public static final String APP_SECRET_TYPE = "appSecretType";
    public static final String SECRET_TYPE = "secretType";
    public static final String IP = "ip";
    public static final String KEY_SID = "sid";
    public static final String SUCCESS = "success";
    public static final String REASON = "reason";
    public static final String KEY_TOKEN = "token";
    public static final String APP_ID_TEST = "AppIdTest";
    public static final String APP_ID = "AppId";
    public static final String SERVICE_IP = "serviceIp";
    public static final String WEBSOCKET_URL_LABEL = ",websocketurl:";
    public static final String GET_APP_CONFIG_DATA_BEAN = "DorsanixCloudApplication.getAppConfigDataBean():";
    public static final String DOWNGRADE_TO_HTTP_MSG = "downgradeToHttp";
    /**
     * Suffix passed to getErrorCode for timeout and connection-closed failures, so the final code
     * becomes "AND" + app type + this value.
     */
    public static final String NET_WORK_ERROR_CODE = "0001000001";
    public static final String TAG = "WebsocketsProxyService";
    /**
     * Compared against running services by AppUtils.isServiceRunning, so it must match this
     * class's fully qualified name if the class is moved or renamed.
     */
    public static final String WEB_SOCKET_PROXY_SERVICE_CLASS_NAME = "com.dorsanix.client.component.websocketproxy.WebsocketsProxyService";
    /**
     * Timeout in seconds handed to RxWebSocketProxy.get when connecting.
     */
    private static final int WEB_SOCKET_TIME_OUT = 50;
    /**
     * Normal-closure status code sent when onDestroy closes the socket.
     */
    public static final int CLOSE_CODE = 1000;
    public static final String ON_MESSAGE_REPLY_LOG_TITLE = "WebsocketsProxyService onMessage 333";
    /**
     * Static, so the value outlives a single service instance; onCreate resets it and onDestroy
     * sets it.
     */
    public static boolean IS_SERVICE_DESTROYED;
    /**
     * Set true by onOpen and by any incoming frame, and set false by reconnect, close, error and
     * destroy; request() reads it through isWebSocketConnected to choose WebSocket or HTTP.
     */
    public static boolean IS_WEB_SOCKET_CONNECTED;
    /**
     * Stays null until the first onOpen; sendMessage sends through it, so messages queued before
     * that are never written.
     */
    private WebSocket webSocket;//与服务器连接会话
    private String appId;
    /**
     * Pending requests keyed by sid. sendMessage adds entries, and the timeout sweep, the close
     * handler, onDestroy or a failed send remove them. It is concurrent because the main thread,
     * the io timer thread and the socket callback thread all touch it, and its iterators tolerate
     * removal during iteration.
     */
    private static Map<String, WebsocketProxyRecordBean> REQUEST_RECORD_MAP = new ConcurrentHashMap<>();
    /**
     * Present only for requests that came with a direct callback; a sid with no entry here gets
     * its result as an EventBus event instead.
     */
    private static Map<String, HttpCallBackForWebSocket> REQUEST_CALLBACK_MAP = new ConcurrentHashMap<>();

    /**
     * 60 000 ms; a record is failed as a timeout once its age reaches this value.
     */
    private final long TIME_OUT_PERIOD = 60 * 1000;
    private Disposable subscribeCheckAppUpdate;
    private Disposable subscribeTimeOutRequest;
    /**
     * Receives every connection event for this service; onDestroy disposes it.
     */
    WebSocketProxySubscriber webSocketSubscriber = new WebSocketProxySubscriber() {
        @Override
        public void onOpen(WebSocket webSocket) {//已经建立好了websocket链接
            Log.d(TAG, "WebsocketsProxyService onOpen1:" + webSocket);
            // Storing the socket here is what lets sendMessage send; until then every send is
            // skipped.
            WebsocketsProxyService.this.webSocket = webSocket;
            Http.sendLog("WebsocketsProxyService onOpen1~~:", appId, "websocket onOpen1:" + webSocket, "warn");
            setIsWebSocketConnected(true);
        }

        @Override
        public void onMessage(String msg) {//收到的消息
            try {
                // Any text frame counts as proof that the link is alive, even one that fails to
                // parse later.
                setIsWebSocketConnected(true);
                Log.d(TAG, "WebsocketsProxyService onMessage:" + msg);
                if(TextUtils.isEmpty(msg))return;

                //Token超时
                if (msg.contains("SERGTW1201100003") || msg.contains("SERGTW1201100006") || msg.contains("SERgtw1201100010")) {
                    // stopSelf leads to onDestroy, which fails every still-pending request with
                    // the service-destroyed error.
                    Http.sendLog("WebsocketsProxyService onMessage token Expired:", appId, "websocket onMessage token Expired~~" + msg, "warn");
                    Utils.reStartLogin();//重新登录
                    stopSelf();//销毁服务
                    return;
                }
                // Parse failures here are only logged. Control then falls through to the sid parse
                // below, which fails again and ends in the outer catch.
                try {
                    //解析字符串
                    JSONObject jsonObject = JSONObject.parseObject(msg);
                    //获取forward参数解析
                    String forward = jsonObject.getString("forward");
                    if (!TextUtils.isEmpty(forward) && "down".equals(forward)) {
                        EventBus.getDefault().post(new AppWebSocketMessageEvent(msg));
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "WebsocketsProxyService onMessage 111: error:" + e.getMessage());
                    sendLog("WebsocketsProxyService onMessage 111", appId + "-->" + msg, "websocket onMessage 111: error:" + e.getMessage(), "warn", "11111111111111111");
                }
                //消息后的
                Object sid = com.alibaba.fastjson.JSON.parseObject(msg).get(KEY_SID);
                if (sid != null && sid instanceof String) {
                    String sidStr = (String) sid;
                    //获取服务器的返回信息
                    WebsocketProxyRecordBean requestRecordBean = REQUEST_RECORD_MAP.get(sidStr);
                    // Stays 0 unless encryption is enabled and the original request's parameters
                    // carry appSecretType. For example, a request built by
                    // nativeRequestUseWebSocket with matching AES keys stored 2, so its reply is
                    // decrypted with type 2.
                    int secretType = 0;
                    Log.e("kdkdkde", "onMessage() sid:" + sidStr + ";requestRecordBean:" + requestRecordBean);
                    if (requestRecordBean != null) {
                        //请求是否需要加密
                        if (DorsanixCloudApplication.getAppConfigDataBean() != null && DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt && requestRecordBean.argsV2 != null && requestRecordBean.argsV2.getArgs() != null
                                && requestRecordBean.argsV2.getArgs().getData() != null && requestRecordBean.argsV2.getArgs().getData().containsKey(WebsocketsProxyService.PARAMETERS)) {
                            JSONObject jsonObject = requestRecordBean.argsV2.getArgs().getData().getJSONObject(WebsocketsProxyService.PARAMETERS);
                            if (jsonObject != null && jsonObject.containsKey(APP_SECRET_TYPE)) {
                                //获取加密类型
                                secretType = jsonObject.getIntValue(APP_SECRET_TYPE);
                            }
                        }
                        //EncryptionInterceptor中存放的是需要解密公钥私钥和iv等,从服务器获取的数据
                        EncryptionInterceptor encryptionInterceptor = new EncryptionInterceptor(DorsanixCloudApplication.getApplicationsContext());
                        String decryptMsg = null;
                        try {
                            // If decryption throws, decryptMsg stays null and that null is what
                            // isDecryptedException and the delivery branches receive.
                            decryptMsg = encryptionInterceptor.decryptResponseBody(null, null, msg, secretType, true);
                        } catch (Exception e) {
                            sendLog("WebsocketsProxyService onMessage 222", appId, "websocket onMessage 222:" + e.getMessage(), "warn", "22222222222222222222");
                        }
                        //取出存放map中是否有值
                        HttpCallBackForWebSocket httpCallBackForWebSocket = REQUEST_CALLBACK_MAP.get(sidStr);
                        // A failed decryption does not reach the caller as data. The request is
                        // downgraded instead, either through the callback's DOWNGRADE_TO_HTTP_MSG
                        // failure, which request() maps to switchHttpRequest, or through a
                        // WebSocketProxyResultEvent that carries no response.
                        if (EncryptionInterceptor.isDecryptedException(decryptMsg)) {
                            sendLog(ON_MESSAGE_REPLY_LOG_TITLE, appId, "websocket onMessage 333:" + decryptMsg, "warn", PLACEHOLDER_LOG_SID);
                            if (httpCallBackForWebSocket == null) {
                                //降级为http请求
                                requestRecordBean.isDelete = true;
                                downgradeToHttpRequest(new WebSocketProxyResultEvent(requestRecordBean.from, requestRecordBean.argsV2));
                            } else {
                                //降级为http请求
                                requestRecordBean.isDelete = true;
                                httpCallBackForWebSocket.onFailure(DOWNGRADE_TO_HTTP_MSG);
                                REQUEST_CALLBACK_MAP.remove(sidStr);
                            }
                        } else {
                            if (httpCallBackForWebSocket == null) {
                                // sendEvent marks the record deleted and posts the result only
                                // when the record has a non-empty from tag.
                                sendEvent(requestRecordBean, decryptMsg);
                            } else {
                                requestRecordBean.isDelete = true;
                                httpCallBackForWebSocket.onResponse(decryptMsg);
                                REQUEST_CALLBACK_MAP.remove(sidStr);
                            }
                        }
                        //异步保存操作
                        // The log write runs on the thread pool. The result is recorded as "200"
                        // on both the decrypted and the downgraded paths.
                        DorsanixCloudApplication.threadUtils.execute(() -> saveApiRequestLog(requestRecordBean, "200"));
                    } else {
                        // Reached when the reply's sid has no record, for example after the
                        // timeout sweep, the close handler or onDestroy already removed it, or
                        // when the request was sent without a sid.
                        sendLog(ON_MESSAGE_REPLY_LOG_TITLE, appId, "websocket onMessage requestRecordBean is null:" + msg, "warn", "333333333333333");
                    }
                } else {
                    sendLog("WebsocketsProxyService onMessage 444", appId, "websocket onMessage sid is null:" + msg, "warn", "444444444444444");
                }

            } catch (Exception e) {
                sendLog("WebsocketsProxyService onMessage 555", appId, "websocket onMessage error:" + e.getMessage(), "warn", "555555555");
            }
        }

        @Override
        public void onMessage(ByteString bytes) {//收到的消息
            // Binary frames only mark the link alive and are logged; they are never matched to a
            // request.
            setIsWebSocketConnected(true);
            Log.d(TAG, "websocket onMessage():" + bytes.toString());
            sendLog("WebsocketsProxyService onMessage-222", appId, "websocket onMessage-222:" + bytes.toString(), "warn", "2222222222222222");
        }

        @Override
        protected void onReconnect() {//正在重新连接
            // Pending records are left in place here; they wait for a reply after reconnecting or
            // for the timeout sweep.
            setIsWebSocketConnected(false);
            Log.d(TAG, "websocket onReconnect:");
            sendLog("WebsocketsProxyService onReconnect 333", appId, "websocket onReconnect 333:", "warn", PLACEHOLDER_LOG_SID);
        }

        @Override
        protected void onClose() {//连接关闭
            // Every pending record is failed immediately instead of waiting out the 60 s timeout.
            setIsWebSocketConnected(false);
            disposeWebsocketClosed();
            Log.d(TAG, "websocket onClose()");
            sendLog("WebsocketsProxyService onClose 444", appId, "websocket onClose 4444:", "warn", "444444444444444444");
        }

        @Override
        public void onError(Throwable e) {//出现异常
            Log.d(TAG, "websocket onError():" + e.getMessage());
            setIsWebSocketConnected(false);
            sendLog("WebsocketsProxyService onError 555", appId, "websocket onError 555:" + e.getMessage(), "warn", "5555555555555555555555");
        }
    };

    /**
     * Writes are synchronized on the class; the readers below read the static field directly.
     */
    public static synchronized void setIsWebSocketConnected(boolean isWebSocketConnected) {
        WebsocketsProxyService.IS_WEB_SOCKET_CONNECTED = isWebSocketConnected;
    }

    public static synchronized void setIsServiceDestroyed(boolean isServiceDestroyed) {
        WebsocketsProxyService.IS_SERVICE_DESTROYED = isServiceDestroyed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset because the static flag may still hold true from an earlier destroyed instance.
        setIsServiceDestroyed(false);
        // The guard prevents a second registration, which EventBus rejects, if onCreate runs while
        // this object is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //初始化RxWebSocketClient
        RxWebSocketProxy.setConfig(new WebsocketProxyConfig.Builder()
                .setShowLog(false)//是否打印日志
                .setReconnectInterval(10, TimeUnit.SECONDS)//设置自动重连间隔(单位秒)
                .build());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Picks the preference key "AppIdTest" when the configured service URL contains "test",
        // otherwise "AppId", with "" as the default.
        appId = (String) SpUtils.get(DorsanixCloudApplication.getAppConfigDataBean() != null && DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST) ? APP_ID_TEST : APP_ID, "");
        String webSocketUrl = getWebSocketUrl();
        // 不把含accessToken的完整地址写入日志
        Log.d(TAG, "onStartCommand appid:" + appId + ";webSocketUrl:" + getBaseUrl());
        // Opens the connection with the 50-second timeout and starts the one-second io-thread
        // ticker that runs disposeTimeOutRequest.
        if (!TextUtils.isEmpty(webSocketUrl)) {
            //连接websocket服务端
            RxWebSocketProxy.get(webSocketUrl, WEB_SOCKET_TIME_OUT, TimeUnit.SECONDS)
                    .subscribe(webSocketSubscriber);//用之前封装的WebSocketSubscriber来接受回调


            //超时监听
            subscribeTimeOutRequest = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(aLong -> disposeTimeOutRequest());
        }

        //检查更新
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            // Posts an AppUpdateEvent every hour while the config's type flag is set; the
            // subscription is disposed in onDestroy.
            subscribeCheckAppUpdate = Observable.interval(1L, TimeUnit.HOURS).subscribeOn(Schedulers.io())
                    .subscribe(aLong -> EventBus.getDefault().post(new AppUpdateEvent()));
        }

        // Keeps the base class's default start mode for restarts.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Routes a caller's request over the WebSocket only when the proxy is enabled, native requests
     * may use it and the socket counts as connected; otherwise it goes straight to
     * switchHttpRequest. The callback receives exactly one of onResponse, onRequestFailure or
     * switchHttpRequest.
     */
    public static void request(String demandData, String url, RequestApiCallBack requestApiCallBack) {
        final boolean canRequestUseWebSocket =
                DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy
                        && DorsanixCloudApplication.getAppConfigDataBean().isNativeRequestUseWebSocket
                        && isWebSocketConnected();

        if (canRequestUseWebSocket) {
            WebsocketsProxyService.nativeRequestUseWebSocket(demandData, url, new HttpCallBackForWebSocket() {
                @Override
                public void onFailure(String errorMsg) {
                    Http.sendLog("WebsocketsProxyService request() onFailure", GET_APP_CONFIG_DATA_BEAN + GsonUtils.getInstance().toJson(DorsanixCloudApplication.getAppConfigDataBean()), "url:" + url + ";errorMsg:" + errorMsg, "warn");
                    Log.e("kdkdkkdkdkkdkdk", "IMLoginModel.checkEnterRoom() onFailure:" + errorMsg);
                    // Only the exact downgrade marker becomes switchHttpRequest; timeout, close or
                    // destroy failures arrive as error JSON and go to onRequestFailure.
                    if (DOWNGRADE_TO_HTTP_MSG.equals(errorMsg)) {//降级为http请求
                        if (requestApiCallBack != null) {
                            requestApiCallBack.switchHttpRequest();
                        }
                    } else if (requestApiCallBack != null) {
                        requestApiCallBack.onRequestFailure(errorMsg);
                    }
                }

                @Override
                public void onResponse(String responseStr) {
                    try {
                        // Flattens the gateway envelope for the caller: reason becomes error,
                        // success becomes opFlag, and data replaces serviceResult. For example,
                        // serviceResult {"success":true,"reason":"x","data":{"a":1}} yields
                        // serviceResult {"a":1}, error "x" and opFlag true.
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        JSONObject serviceResultObj = jsonObject.getJSONObject("serviceResult");
                        if (serviceResultObj != null) {
                            if (serviceResultObj.containsKey(REASON)) {
                                jsonObject.put("error", serviceResultObj.getString(REASON));
                            }
                            if (serviceResultObj.containsKey(SUCCESS)) {
                                jsonObject.put("opFlag", serviceResultObj.getBooleanValue(SUCCESS));
                            }
                            Object data = serviceResultObj.getObject("data", Object.class);
                            // An empty-string data is normalised to null before it is put back.
                            if (data != null && data instanceof String && "".equals(data)){
                                data = null;
                            }
                            jsonObject.put("serviceResult", data);
                            responseStr = JSON.toJSONString(jsonObject);
                        }
                        if (requestApiCallBack != null) {
                            requestApiCallBack.onResponse(responseStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not a JSON object is reported as a failure carrying the
                        // parse error message.
                        if (requestApiCallBack != null) {
                            requestApiCallBack.onRequestFailure(e.getMessage());
                        }
                        Http.sendLog("WebsocketsProxyService onResponse() onFailure", GET_APP_CONFIG_DATA_BEAN + GsonUtils.getInstance().toJson(DorsanixCloudApplication.getAppConfigDataBean()), "url1:" + url + ";errorMsg1:" + e.getMessage(), "warn");
                    }
                }
            });
        } else {
            // The fallback path logs the full request body to the server before switching to HTTP.
            Http.sendLog("WebsocketsProxyService request()", GET_APP_CONFIG_DATA_BEAN + GsonUtils.getInstance().toJson(DorsanixCloudApplication.getAppConfigDataBean()), "WebsocketsProxyService request switchHttpRequest():url:" + url + ";bodyData:" + demandData, "warn");
            if (requestApiCallBack != null) {
                requestApiCallBack.switchHttpRequest();
            }
        }

    }

    /**
     * Fails every record not yet marked deleted and removes it; records already marked deleted are
     * left for the timeout sweep to purge.
     */
    private void disposeWebsocketClosed() {
        Iterator<Map.Entry<String, WebsocketProxyRecordBean>> it = REQUEST_RECORD_MAP.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WebsocketProxyRecordBean> next = it.next();
            final WebsocketProxyRecordBean requestRecordBean = next.getValue();
            if (requestRecordBean != null && !requestRecordBean.isDelete) {
                it.remove();
                notifyWebSocketClosed(requestRecordBean);
            }
        }
    }

    /**
     * Runs every second. It purges deleted or null entries and fails records whose age is at least
     * 60 000 ms; for example, requestTime 10 000 at now 70 000 is removed and reported as a
     * timeout. A record with a null requestTime never times out.
     */
    private void disposeTimeOutRequest() {
        if (REQUEST_RECORD_MAP == null || REQUEST_RECORD_MAP.size() == 0) {
            return;
        }

        final long currentTimeMillis = System.currentTimeMillis();
        Iterator<Map.Entry<String, WebsocketProxyRecordBean>> it = REQUEST_RECORD_MAP.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WebsocketProxyRecordBean> next = it.next();
            final WebsocketProxyRecordBean requestRecordBean = next.getValue();
            if (requestRecordBean == null || requestRecordBean.isDelete) {
                it.remove();
                continue;
            }
            final Long requestTime = requestRecordBean.requestTime;
            if (requestTime != null && currentTimeMillis - requestTime >= TIME_OUT_PERIOD) {
                it.remove();
                notifyRequestTimeout(requestRecordBean);
            }
        }

    }

    /**
     * Runs during onDestroy. Each record is notified before it is removed, and any exception is
     * only logged so the rest of onDestroy still runs.
     */
    private void disposeAllRequestsOnServiceDestroy() {
        try {
            if (REQUEST_RECORD_MAP == null || REQUEST_RECORD_MAP.size() == 0) {
                return;
            }

            Iterator<Map.Entry<String, WebsocketProxyRecordBean>> it = REQUEST_RECORD_MAP.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, WebsocketProxyRecordBean> next = it.next();
                final WebsocketProxyRecordBean requestRecordBean = next.getValue();
                // Deleted records are skipped but not removed, so they stay in the static map
                // until a later instance's sweep.
                if (requestRecordBean == null || requestRecordBean.isDelete) {
                    continue;
                }
                notifyWebSocketClosedImmediately(requestRecordBean);
                it.remove();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog("WebsocketsProxyService disposeAllRequestsOnServiceDestroy()", e.getMessage(), "WebsocketsProxyService disposeAllRequestsOnServiceDestroy 1()", "warn");
        }
    }

    /**
     * Same delivery rule as the other failure paths: callback first, otherwise an event. The
     * request is also recorded locally with result "KILL" and error suffix 0001001101.
     */
    private void notifyWebSocketClosedImmediately(WebsocketProxyRecordBean requestRecordBean) {
        if (requestRecordBean == null) {
            return;
        }
        //回调异常
        Log.e(TAG, "WebSocket代理请求出错,服务被销毁。" + WEBSOCKET_URL_LABEL + getBaseUrl());
        final String sid = requestRecordBean.sn;
        String errorMsg = "WebSocket代理请求出错,服务被销毁。";
        String responseData = setResponseErrorData(errorMsg, sid, "0001001101");
        HttpCallBackForWebSocket httpCallBackForWebSocket = REQUEST_CALLBACK_MAP.get(sid);
        if (httpCallBackForWebSocket == null) {
            sendEvent(requestRecordBean, responseData);
        } else {
            requestRecordBean.isDelete = true;
            httpCallBackForWebSocket.onFailure(responseData);
            REQUEST_CALLBACK_MAP.remove(sid);
        }
        saveApiRequestLog(requestRecordBean, "KILL");
    }

    /**
     * Logs the timeout to the server with the original url and parameters, delivers the error JSON
     * and records the request locally with result "TIMEOUT".
     */
    private void notifyRequestTimeout(WebsocketProxyRecordBean requestRecordBean) {
        if (requestRecordBean == null) {
            return;
        }
        //回调超时
        sendLog(requestRecordBean, "WebSocket代理请求出错,接口请求超时。-websocketurl:" + getBaseUrl());
        final String sid = requestRecordBean.sn;
        String errorMsg = "WebSocket代理请求出错,接口请求超时。";
        String responseData = setResponseErrorData(errorMsg, sid, NET_WORK_ERROR_CODE);
        HttpCallBackForWebSocket httpCallBackForWebSocket = REQUEST_CALLBACK_MAP.get(sid);
        if (httpCallBackForWebSocket == null) {
            sendEvent(requestRecordBean, responseData);
        } else {
            requestRecordBean.isDelete = true;
            httpCallBackForWebSocket.onFailure(responseData);
            REQUEST_CALLBACK_MAP.remove(sid);
        }
        saveApiRequestLog(requestRecordBean, "TIMEOUT");

    }

    /**
     * Unlike the timeout and destroy paths, this one writes no local request log.
     */
    private void notifyWebSocketClosed(WebsocketProxyRecordBean requestRecordBean) {
        if (requestRecordBean == null) {
            return;
        }
        //回调连接关闭
        sendLog(requestRecordBean, "WebSocket代理请求出错,websocket链接关闭。" + WEBSOCKET_URL_LABEL + getBaseUrl());
        final String sid = requestRecordBean.sn;
        String errorMsg = "WebSocket代理请求出错,websocket链接关闭。";
        String responseData = setResponseErrorData(errorMsg, sid, NET_WORK_ERROR_CODE);
        HttpCallBackForWebSocket httpCallBackForWebSocket = REQUEST_CALLBACK_MAP.get(sid);
        if (httpCallBackForWebSocket == null) {
            sendEvent(requestRecordBean, responseData);
        } else {
            requestRecordBean.isDelete = true;
            httpCallBackForWebSocket.onFailure(responseData);
            REQUEST_CALLBACK_MAP.remove(sid);
        }
    }

    /**
     * Pulls url and parameters out of the original request; it relies on argsV2, its args and its
     * data being present, which onWebsocketEvent checks before any record is created.
     */
    private void sendLog(WebsocketProxyRecordBean requestRecordBean, String errMsg) {
        JSONObject baseArgsV2DataBean = requestRecordBean.argsV2.getArgs().getData();

        final String url = baseArgsV2DataBean.getString(URL);
        final String parameters = com.alibaba.fastjson.JSON.toJSONString(baseArgsV2DataBean.getJSONObject(PARAMETERS));
        final String errLevel = "warn";
        final String sid = requestRecordBean.sn;
        sendLog(url, parameters, errMsg, errLevel, sid);

    }

    /**
     * Returns the configured proxy URL, or null when the config is missing or the URL is empty.
     */
    public static String getBaseUrl() {
        String url = null;
        Log.w(TAG, "getBaseUrl:-url1-" + url);
        if (DorsanixCloudApplication.getAppConfigDataBean() != null
                && !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL)) {
            url = DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL;
            Log.w(TAG, "getBaseUrl:-url2-" + url);
        }
        Log.w(TAG, "getBaseUrl:-url3-" + url);
        return url;
    }

    /**
     * Builds "<base>?accessToken=<token>&terminalId=<appId>". For example, token "abc" and app id
     * "42" give "<base>?accessToken=abc&terminalId=42". The token becomes the text "null" when the
     * stored value is not a String.
     */
    private static String getWebSocketUrl() {
        String token = null;
        Object tokenObj = SpUtils.get(KEY_TOKEN, "");
        Log.w(TAG, "getWebSocketUrl:" + (tokenObj != null));
        if (tokenObj != null && tokenObj instanceof String) {
            token = (String) tokenObj;
            Log.w(TAG, "getWebSocketUrl:-token- isEmpty:" + TextUtils.isEmpty(token));
        }
        return getBaseUrl()
                + "?accessToken=" + token
                + "&" + getClientIdName() + "=" + SpUtils.get(DorsanixCloudApplication.getAppConfigDataBean() != null && DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST) ? APP_ID_TEST : APP_ID, "");
    }

    /**
     * Writes one local log row (fromType "3") whose args JSON holds url, start and end time, ip,
     * userId, protocol "websocket" and the result label. Any failure is only logged, so callers on
     * the message path are never interrupted.
     */
    private static void saveApiRequestLog(WebsocketProxyRecordBean requestRecordBean, String result) {
        try {
            LogEntity logEntity = new LogEntity();
            logEntity.setFromType("3");

            Map<String, Object> awsMap = new HashMap<>();
            // Re-reads the URL by converting the request's data object into BaseArgsV2DataBean.
            awsMap.put(URL, requestRecordBean.argsV2.getArgs().getData().toJavaObject(BaseArgsV2DataBean.class).getUrl());
            awsMap.put("startTime", requestRecordBean.requestTime);
            awsMap.put("endTime", System.currentTimeMillis());
            awsMap.put(IP, SpUtils.get(SERVICE_IP, "127.0.0.1"));
            awsMap.put("userId", (String) SpUtils.get("caId", ""));
            awsMap.put("protocolType", WEBSOCKET);
            awsMap.put("result", result);

            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setArgs(GsonUtils.getInstance().toJson(awsMap));
            LogUtils.getInstance().insert(logEntity);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("WebsocketsProxyService.saveApiRequestLog() error:" + e.getMessage());
        }
    }

    /**
     * Uses reflection to find the socket's interface whose name contains "FrameCallback", read the
     * private "reader" field and replace its "frameCallback" with a dynamic proxy. The proxy logs
     * four known method names and returns null, so frame events no longer reach the previous
     * callback. Any reflection error is swallowed.
     */
    @Deprecated
    private void replaceReaderCallBack() {
        if (this.webSocket == null) {
            return;
        }
        Class<? extends WebSocket> client = this.webSocket.getClass();
        Class<?>[] interfaces = client.getInterfaces();
        Class frameCallbackClass = null;
        for (Class<?> anInterface : interfaces) {
            String name = anInterface.getName();
            if (name.contains("FrameCallback")) {
                frameCallbackClass = anInterface;
                break;
            }
        }
        if (frameCallbackClass == null) {
            return;
        }

        try {
            Field readerField = client.getDeclaredField("reader");
            readerField.setAccessible(true);
            Object reader = readerField.get(this.webSocket);
            Class<?> readerClass = reader.getClass();
            Field declaredField = readerClass.getDeclaredField("frameCallback");
            declaredField.setAccessible(true);

            Object frameCallbackObj = Proxy.newProxyInstance(reader.getClass().getClassLoader(), new Class[]{frameCallbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();
                    switch (methodName) {
                        case "onReadPing":
                            Log.e(TAG, "onReadPing~~");
                            break;
                        case "onReadPong":
                            Log.e(TAG, "onReadPong~~");
                            break;
                        case "onReadClose":
                            Log.e(TAG, "onReadClose~~");
                            break;
                        case "onReadMessage":
                            Log.e(TAG, "onReadMessage~~");
                            break;
                    }
                    return null;
                }
            });
            declaredField.set(reader, frameCallbackObj);
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * 通过EventBus返回请求结果
     */
    private void sendEvent(WebsocketProxyRecordBean requestRecordBean, String responseData) {
        if (requestRecordBean == null) {
            return;
        }
        // The record is marked deleted even when from is empty and no event is posted, so the
        // sweep drops it without a timeout.
        requestRecordBean.isDelete = true;
        if (!TextUtils.isEmpty(requestRecordBean.from)) {
            EventBus.getDefault().post(new WebSocketProxyResultEvent(requestRecordBean.from, responseData, requestRecordBean.sn, requestRecordBean.oriSn, requestRecordBean.version));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are failed first, while the callback map and the socket are still in
        // place, before the flags are cleared and the socket is closed.
        disposeAllRequestsOnServiceDestroy();
        setIsServiceDestroyed(true);
        setIsWebSocketConnected(false);
        Http.sendLog("WebsocketsProxyService onDestroy:", appId, "websocket onDestroy()", "warn");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.webSocket != null) {
            this.webSocket.close(CLOSE_CODE, "服务被杀死");
        }
        if (webSocketSubscriber != null) {
            webSocketSubscriber.dispose();
        }
        Disposable disposable = subscribeCheckAppUpdate;
        if (disposable != null) {
            disposable.dispose();
        }
        if (subscribeTimeOutRequest != null) {
            subscribeTimeOutRequest.dispose();
        }
        Log.d(TAG, "服务被杀死-onDestroy");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(final WebSocketProxyEvent event) {
        if (event == null || event.argsV2 == null || TextUtils.isEmpty(event.argsV2.getSn())
                || event.argsV2.getArgs() == null || event.argsV2.getArgs().getData() == null) {
            return;
        }
        final boolean isSendOk = sendMessage(event.from, event.argsV2, event.getHttpCallBackForWebSocket());
        if (!isSendOk) {//发送消息异常，将消息降级为http继续请求
            downgradeToHttpRequest(new WebSocketProxyResultEvent(event.from, event.argsV2));
        }
    }

    /**
     * Resolves the sid from parameters.sid, or else from the first comma-separated part of the sn;
     * for example sn "abc,def" gives "abc". It records the request under that sid and sends on an
     * io thread. true means the send was scheduled, not that it succeeded.
     */
    private boolean sendMessage(String from, BaseArgsV2 argsV2, final HttpCallBackForWebSocket httpCallBackForWebSocket) {
        String argsV2Json = null;
        try {
            argsV2Json = GsonUtils.getInstance().toJson(argsV2);
            BaseArgsV2DataBean baseArgsV2DataBean = argsV2.getArgs().getData().toJavaObject(BaseArgsV2DataBean.class);
            BaseArgsV2ConfigBean baseArgsV2ConfigBean = argsV2.getArgs().getConfig().toJavaObject(BaseArgsV2ConfigBean.class);
            String sid = null;
            if (baseArgsV2DataBean.getParameters() != null) {
                sid = baseArgsV2DataBean.getParameters().getString(KEY_SID);
            }
            if (TextUtils.isEmpty(sid) && !TextUtils.isEmpty(argsV2.getSn())) {
                String[] split = argsV2.getSn().split(",");
                if (split != null && split.length >= 1) {
                    sid = split[0];
                }
            }
            final String sidStr;
            // Without a sid the request is still sent but never recorded, so its reply can only
            // reach the "requestRecordBean is null" log.
            if (!TextUtils.isEmpty(sid)) {
                sidStr = sid;
                if (httpCallBackForWebSocket != null) {
                    REQUEST_CALLBACK_MAP.put(sidStr, httpCallBackForWebSocket);
                }
                // Captures the caller's from tag, the sid, the full sn, the send time used by the
                // timeout sweep, the version and the original args.
                REQUEST_RECORD_MAP.put(sidStr, new WebsocketProxyRecordBean(from, sid, argsV2.getSn(), System.currentTimeMillis(), argsV2.getVersion(), argsV2));
                Log.e("kdkdkd", "sendMessage sid:" + sid + "-->url:" + baseArgsV2DataBean.getUrl());
            } else {
                sidStr = sid;
            }

            // The wire request combines the data and config beans with the stored token and the
            // resolved sid.
            WebSocketProxyRequest webSocketProxyRequest = WebSocketProxyRequest.copy(baseArgsV2DataBean, baseArgsV2ConfigBean);
            Object value = SpUtils.get(KEY_TOKEN, "");
            if (value != null && value instanceof String) {
                webSocketProxyRequest.setToken((String) value);
            } else {
                webSocketProxyRequest.setToken(null);
            }
            webSocketProxyRequest.setSid(sidStr);
            // 将请求转换成json
            final String wsAllJson = JSON.toJSONString(webSocketProxyRequest);
            Log.d(TAG, "sendMessage-webSocketUrl:" + getBaseUrl());

            // argsV2 was serialised up front so the io-thread fallback can rebuild a separate
            // BaseArgsV2 from JSON.
            final String argsV2JsonFinal = argsV2Json;
            Observable.just(wsAllJson).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String json) {
                    //调用webSocket的send方法将请求参数发给服务端
                    if (webSocket != null) {
                        // OkHttp's send returns false when the socket is closing or closed or its
                        // outgoing queue is full; the message is then downgraded and both map
                        // entries are removed so no reply or timeout fires for it later.
                        boolean isSendOk = webSocket.send(json);
                        if (!isSendOk) {//发送消息异常，将消息降级为http继续请求
                            Http.sendLog("WebsocketsProxyService.downgradeToHttpRequest send()", "webSocket.send failed, sid:" + sidStr, "webSocket.send failed", "warn");
                            //将消息降级为http继续请求
                            downgradeNativeRequestToHttp(from, GsonUtils.getInstance().fromJson(argsV2JsonFinal, BaseArgsV2.class), httpCallBackForWebSocket);
                            REQUEST_CALLBACK_MAP.remove(sidStr);
                            REQUEST_RECORD_MAP.remove(sidStr);
                        }
                        // 请求内容含token，只记录sid
                        Log.d(TAG, "发送的内容 sid:" + sidStr);
                    }
                }
            });

            return true;
        } catch (Exception e) {
            Log.e(TAG, "sendMessage-webSocketUrl error:" + e.getMessage());
            sendLog("sendMessage-webSocketUrl", appId + "------->" + GsonUtils.getInstance().toJson(argsV2), "sendMessage-webSocketUrl error111:" + e.getMessage(), "warn", argsV2 != null ? argsV2.getSn() : "1111111");
            return false;
        }
    }

    /**
     * A direct callback takes priority and gets the downgrade marker; only without one is a result
     * event posted, and nothing happens when argsV2 is also null.
     */
    private void downgradeNativeRequestToHttp(String from, BaseArgsV2 argsV2, HttpCallBackForWebSocket httpCallBackForWebSocket) {
        if (httpCallBackForWebSocket != null) {
            httpCallBackForWebSocket.onFailure(DOWNGRADE_TO_HTTP_MSG);
        } else if (argsV2 != null) {
            downgradeToHttpRequest(new WebSocketProxyResultEvent(from, argsV2));
        }

    }

    /**
     * 降级为http请求
     */
    private void downgradeToHttpRequest(final WebSocketProxyResultEvent event) {
        // Posts the event, which carries from and args but no response, to EventBus subscribers,
        // and sends a warn log with the event's sn when present.
        if (event == null) {
            return;
        }
        String json = GsonUtils.getInstance().toJson(event);
        Log.e(TAG, "WebsocketsProxyService.downgradeToHttpRequest():" + json);
        //发消息给内核
        EventBus.getDefault().post(event);

        //发送error日志到服务器
        sendLog("WebsocketsProxyService.downgradeToHttpRequest()", appId, "WebsocketsProxyService.downgradeToHttpRequest() 222:" + json, "warn", !TextUtils.isEmpty(event.sn) ? event.sn : "2222222");

    }

    /**
     * 启动WebsockesProxyService
     */
    public static void startWebsocketProxyService(Context context) {

        // Starts the service only when the proxy is enabled, a proxy URL is configured and the
        // service is not already running; start errors are only logged.
        if (DorsanixCloudApplication.getAppConfigDataBean() != null
                && DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy
                && !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL)) {

            //启动Service
            try {
                final boolean serviceRunning = AppUtils.isServiceRunning(context, WEB_SOCKET_PROXY_SERVICE_CLASS_NAME);
                if (!serviceRunning) {
                    final Intent intent = new Intent(context, WebsocketsProxyService.class);
                    context.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Http.sendLog("WebSocketsProxyService1", "WebSocketsProxyService.startWebsocketProxyService() error", e.getMessage(), "warn");
            }

        }

    }

    public static boolean isWebSocketConnected() {
        // Clears a stale true flag when the service is not running, for example after the process
        // restarted with the static field set.
        if (IS_WEB_SOCKET_CONNECTED && !AppUtils.isServiceRunning(DorsanixCloudApplication.getApplicationsContext(), WEB_SOCKET_PROXY_SERVICE_CLASS_NAME)) {
            setIsWebSocketConnected(false);
        }
        return IS_WEB_SOCKET_CONNECTED;
    }

    public static boolean isServiceDestroyed() {
        return IS_SERVICE_DESTROYED;
    }

    /**
     * Query parameter name that carries the app id in the connect URL.
     */
    private static String getClientIdName() {
        return "terminalId";
    }

    /**
     * Exactly one method is called per request() call: the flattened response, a failure message,
     * or the instruction to use HTTP instead.
     */
    public interface RequestApiCallBack {
        void onRequestFailure(String errorMsg);

        void onResponse(String response);

        void switchHttpRequest();
    }

    /**
     * Wraps a raw HTTP-style body in the v2 envelope that sendMessage expects and posts it as a
     * WebSocketProxyEvent. The reply then arrives through the callback under the generated sn,
     * because parameters.sid is set to that same sn.
     */
    public static void nativeRequestUseWebSocket(String demandData, String requestUrl, HttpCallBackForWebSocket httpCallBackForWebSocket) {
        final BaseArgsV2 argsV2 = new BaseArgsV2();
        // Produces "android" followed by the 32 hex digits of a random UUID with its dashes
        // removed.
        argsV2.setSn("android" + UUID.randomUUID().toString().replace("-", ""));
        argsV2.setVersion("3.0");
        argsV2.setTimestamp(System.currentTimeMillis());

        //args
        BaseArgsV2.ArgsBean argsBean = new BaseArgsV2.ArgsBean();

        //args.config
        JSONObject configObj = new JSONObject();
        JSONObject headersObj = new JSONObject();
        headersObj.put("protocol-version", GATEWAY_PROTOCOL_VERSION);
        configObj.put("headers", headersObj);
        JSONObject gatewayObj = new JSONObject();
        gatewayObj.put("scheme", "wth");
        gatewayObj.put("type", "websocket");
        gatewayObj.put("version", GATEWAY_PROTOCOL_VERSION);
        configObj.put("gateway", gatewayObj);
        argsBean.setConfig(configObj);

        //args.data
        JSONObject dataObj = new JSONObject();
        dataObj.put("method", "POST");
        dataObj.put("dataType", "JSON");
        dataObj.put(URL, requestUrl);

        //args.data.parameters
        JSONObject parametersObj = new JSONObject();

        // Secret type 2 is used only when encryption is on and the in-memory and stored AES keys
        // are both non-empty and equal; otherwise 0. onMessage reads appSecretType back from these
        // parameters to decrypt the reply.
        final boolean useEncrypt = DorsanixCloudApplication.getAppConfigDataBean() != null
                && DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt;
        int secretType = 0;
        if (useEncrypt) {
            String aesKey = KeyManager.getInstance(DorsanixCloudApplication.getApplicationsContext()).getAesKey();
            String aesKeyFromSp = KeyManager.getInstance(DorsanixCloudApplication.getApplicationsContext()).getAesKeyFromSp();
            final boolean needDecrypt = !TextUtils.isEmpty(aesKey) && !TextUtils.isEmpty(aesKeyFromSp) && aesKey.equals(aesKeyFromSp);
            parametersObj.put(APP_SECRET_TYPE, needDecrypt ? 2 : secretType);
            parametersObj.put(SECRET_TYPE, needDecrypt ? 2 : secretType);
        } else {
            parametersObj.put(APP_SECRET_TYPE, secretType);
            parametersObj.put(SECRET_TYPE, secretType);
        }
        parametersObj.put(IP, SpUtils.get(SERVICE_IP, "127.0.0.1"));
        parametersObj.put(KEY_SID, argsV2.getSn());
        parametersObj.put("timestamp", argsV2.getTimestamp());
        dataObj.put(PARAMETERS, parametersObj);

        //args.data.parameters.demand
        if (TextUtils.isEmpty(demandData) || EMPTY_JSON.equals(demandData)) {
            Http.sendLog("WebsocketsProxyService.nativeRequestUseWebSocket", "demandData is null: " + demandData, "requestUrl:" + requestUrl, "warn");
        }
        // A non-empty body is parsed into JSON, while an empty or null body puts the literal
        // string "{}" instead; the log above only records that case.
        parametersObj.put("demand", !TextUtils.isEmpty(demandData) ? JSONObject.parse(demandData) : EMPTY_JSON);

        argsBean.setData(dataObj);
        argsV2.setArgs(argsBean);
        // Used as the event's from tag, which later appears in any WebSocketProxyResultEvent for
        // this request.
        final String type = "AllowAudienceEnterRoomFromApp";
        WebSocketProxyEvent event = new WebSocketProxyEvent(type, argsV2);
        event.httpCallBackForWebSocket = httpCallBackForWebSocket;
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a failed ApiResultV2 with opFlag false, the sid, the current time and an empty
     * serviceResult map, then serialises it with Jackson. For example, code "0001000001" with no
     * app type configured gives errorCode "ANDyfc0001000001".
     */
    private String setResponseErrorData(String errorMsg, String sid, String errorCode) {
        ApiResultV2 apiResultV2 = new ApiResultV2<>();
        apiResultV2.setErrorCode(getErrorCode(errorCode));
        apiResultV2.setErrorMsg(errorMsg);
        apiResultV2.setOpFlag(false);
        apiResultV2.setSid(sid);
        apiResultV2.setTimestamp(System.currentTimeMillis());
        Map<String, Object> data = new HashMap<>();
        apiResultV2.setServiceResult(data);
        return toJson(apiResultV2);
    }

    /**
     * Returns null if Jackson cannot serialise the object, so failure callbacks may then receive
     * null.
     */
    private String toJson(Object object) {
        String configOutput = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            configOutput = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return configOutput;
    }


    /**
     * Prefixes "AND" plus the configured app type, or "yfc" when it is empty, to the given code.
     */
    private String getErrorCode(String backErrorCode) {
        return "AND"
                + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : "yfc")
                + backErrorCode;
    }

    /**
     * Fills a device-info AppLog with the request details and a fixed service error code. It uses
     * the given sid or, failing that, one extracted from parameters, and posts the log only when
     * sending logs is enabled in the config. Errors go only to logcat.
     */
    private void sendLog(final String url, final String parameters, final String errMsg, final String level, String sid) {
        try {
            final AppLog appInfo = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
            final String type = WEBSOCKET;
            appInfo.setReqUrl(url);
            appInfo.setReqParam(parameters);
            appInfo.setErrMsg(errMsg);
            appInfo.setReqResult(errMsg);
            appInfo.setEventName(type + "代理请求服务异常");
            appInfo.setErrLevel(level);
            appInfo.setErrCode(getErrorCode("0002400001"));
            appInfo.setRemark("service");
            if (!TextUtils.isEmpty(sid)) {
                appInfo.setSid(sid);
            } else {
                String paramSid = Utils.getParamSid(parameters);

                if (!TextUtils.isEmpty(paramSid)) {
                    appInfo.setSid(paramSid);
                }
            }

            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                //调用sendPostRequest方法把手机信息作为请求参数传递给后台
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "WebsocketsProxyService.sendLog() error:" + e.getMessage());
        }
    }

}
