/*
 * Fire-and-forget uploads: an app log sent through OkHttpUtil's encrypted client, a worker-id
 * POST, and JS protocol execution records posted as plain JSON on a separate client.
 */
package com.dorsanix.client.component.http;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.LogUtil;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 常用请求：日志上报、worker id 申请。
 */
public class Http {
    private static final String TAG = "Http";

    /**
     * 上报一条应用日志（isSendLog 关闭时只打印）。
     */
    public static void sendLog(String url, String param, String errMsg, String level) {
        LogUtil.log(TAG, url + ";" + param + ";" + errMsg);
        // When isSendLog is off, the message is only logged locally and nothing is sent.
        if (!DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
            return;
        }
        // Device, network and token fields come from getPhoneInfo; the request-specific fields
        // below are added on top of them.
        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
        appLog.setReqUrl(url);
        appLog.setReqParam(param);
        appLog.setErrMsg(errMsg);
        appLog.setErrLevel(level);
        // The request url also serves as the event name, so logs group by endpoint.
        appLog.setEventName(url);
        appLog.setRemark("app");
        // Passes no token and no callback, so the upload result is never seen.
        OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
    }

    public static void postForWorkerId(String url, JSONObject json, OkHttpUtil.HttpCallBack callBack) {
        // The empty token means no accessToken header is sent.
        OkHttpUtil.getInstance().post(url, "", json.toString(), callBack);
    }

    // region JS 协议执行结果日志
    private static final OkHttpClient LOG_CLIENT = new OkHttpClient();

    /**
     * 上传一条 JS 协议执行记录，服务端回 {"opFlag":true,...}
     */
    public static void sendLog(JSProtocolExecuteResultEntity entity, Callback callback) {
        // SERVICE_URL is joined directly to a path with no leading slash.
        String url = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + "log/saveJsProtocolExecuteResult";
        RequestBody body = RequestBody.create(GsonUtils.getInstance().toJson(entity), MediaType.parse("application/json; charset=utf-8"));
        // The callback runs on an OkHttp worker thread, not the main thread.
        LOG_CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
    // endregion
}
