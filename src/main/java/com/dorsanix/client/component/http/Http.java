package com.dorsanix.client.component.http;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.utils.GsonUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 接口请求。
 */
public class Http {

    // region part 3: JS 协议执行结果日志
    private static final OkHttpClient LOG_CLIENT = new OkHttpClient();

    /**
     * 上传一条 JS 协议执行记录，服务端回 {"opFlag":true,...}
     */
    public static void sendLog(JSProtocolExecuteResultEntity entity, Callback callback) {
        String url = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + "log/saveJsProtocolExecuteResult";
        RequestBody body = RequestBody.create(GsonUtils.getInstance().toJson(entity), MediaType.parse("application/json; charset=utf-8"));
        LOG_CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
    // endregion
}
