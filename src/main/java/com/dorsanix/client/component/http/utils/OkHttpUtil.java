/*
 * Sends all server calls for the app's models as JSON POSTs on one shared client that has the
 * EncryptionInterceptor. Each endpoint method builds its URL with serviceUrl and calls post or
 * postSync. request adds the accessToken header only when a token is given. Callbacks get the raw
 * response body on OkHttp threads, so models must post to the main thread themselves. Some helpers
 * also save results in SpUtils, such as serviceIp and acceleratedLink, which other requests and
 * logs read later.
 */
package com.dorsanix.client.component.http.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.encrypt.EncryptionInterceptor;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 应用的 http 请求：json POST（带 accessToken 请求头，经加密拦截器），日志上报、网络 ip、加速链接等。
 * 各接口路径都写在这里，相对于 SERVICE_URL。
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Created eagerly when the class loads, so the application context must already be available
     * by the first use.
     */
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();
    private final OkHttpClient client;

    public interface HttpCallBack {
        void onSuccess(String data);

        void onFailure();
    }

    private OkHttpUtil() {
        // The interceptor sees every request and response that goes through post and postSync.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new EncryptionInterceptor(DorsanixCloudApplication.getApplicationsContext()))
                .build();
    }

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    public static String serviceUrl(String path) {
        return DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + path;
    }

    private Request request(String url, String token, String json) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        // A null or empty token leaves the header out, so the same builder serves anonymous calls
        // such as login.
        if (!TextUtils.isEmpty(token)) {
            builder.header("accessToken", token);
        }
        return builder.build();
    }

    /**
     * 异步 POST json；http 成功时回调 onSuccess(返回内容)，否则 onFailure。
     */
    public void post(String url, String token, String json, HttpCallBack callBack) {
        // Both callback methods run on an OkHttp worker thread. A null callBack is allowed, for
        // fire-and-forget calls.
        client.newCall(request(url, token, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "post onFailure:" + url + ";" + e.getMessage());
                if (callBack != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    // The body is read before the null-callback check, so the response is always
                    // consumed and then closed. On a non-2xx status it is discarded, and onFailure
                    // gets no details.
                    String body = r.body().string();
                    if (callBack == null) {
                        return;
                    }
                    if (r.isSuccessful()) {
                        callBack.onSuccess(body);
                    } else {
                        callBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 同步 POST json，失败时返回 null。
     */
    public String postSync(String url, String token, String json) {
        // Blocks the calling thread; any failure, HTTP or IO, returns null.
        try (Response response = client.newCall(request(url, token, json)).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            Log.e(TAG, "postSync error:" + url + ";" + e.getMessage());
            return null;
        }
    }

    /**
     * 日志公共信息：应用、设备、网络与当前 token。
     */
    public AppLog getPhoneInfo(Context context) {
        AppLog appLog = new AppLog();
        appLog.setAppType(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
        appLog.setAppVersion(HeaderUtils.getAppVersion());
        appLog.setAppId(AppIdManager.getInstance().getAppId());
        appLog.setOs("android");
        appLog.setOsVersion(HeaderUtils.getSysVersion());
        appLog.setModel(HeaderUtils.getModel());
        // The raw device id is MD5-hashed before it is put in the log.
        appLog.setDeviceId(HeaderUtils.md5(SystemUtil.getAndroidDeviceId(context)));
        appLog.setIp((String) SpUtils.get("serviceIp", "127.0.0.1"));
        // The network type from NetWorkInfoUtils.verify is stored as its string form.
        appLog.setNetType(String.valueOf(NetWorkInfoUtils.verify(context)));
        appLog.setTime(Utils.getReportTime());
        appLog.setToken((String) SpUtils.get("token", ""));
        return appLog;
    }

    public void sendPostRequest(String url, AppLog appLog) {
        // No token and no callback: the log is sent without an accessToken header and its outcome
        // is ignored.
        post(url, null, GsonUtils.getInstance().toJson(appLog), null);
    }

    /**
     * 查询本机出口 ip，存为 serviceIp（同步，在子线程调用）。
     */
    public void getNetIp() {
        // Synchronous, so it must run off the main thread. A null result makes the JSONObject
        // constructor throw, which the catch below only logs, leaving any earlier serviceIp in
        // place.
        String result = postSync(serviceUrl("net/getNetIp"), null, "{}");
        try {
            String ip = new JSONObject(result).getJSONObject("serviceResult").getString("ip");
            SpUtils.put("serviceIp", ip);
        } catch (Exception e) {
            Log.e(TAG, "getNetIp error:" + e.getMessage());
        }
    }

    /**
     * 查询加速链接，存为 acceleratedLink。
     */
    public void getAcceleratedLink(String token) {
        post(serviceUrl("link/getAcceleratedLink"), token, "{}", new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // A link is saved only when opFlag is true; a false flag or a network failure
                    // leaves any earlier acceleratedLink unchanged.
                    if (object.optBoolean("opFlag")) {
                        SpUtils.put("acceleratedLink", object.optString("serviceResult"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getAcceleratedLink error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public void reportSunMiSn(String sn) {
        // The body is {"sn":"<sn>"}; the stored token is sent as accessToken and the result is
        // ignored.
        String json = GsonUtils.getInstance().toJson(Collections.singletonMap("sn", sn));
        post(serviceUrl("device/reportSn"), (String) SpUtils.get("token", ""), json, null);
    }

    // 各页面模型调用的接口

    public void login(String json, HttpCallBack callBack) {
        // Login goes out with no accessToken header, since no token exists yet.
        post(serviceUrl("user/login"), null, json, callBack);
    }

    public void getImLoginInfo(String token, HttpCallBack callBack) {
        post(serviceUrl("im/getLoginInfo"), token, "{}", callBack);
    }

    public void queryAppClientInfo(String token, HttpCallBack callBack) {
        // Sends {"appType":...} from the app config; checkUpdate builds the same body.
        String json = GsonUtils.getInstance().toJson(Collections.singletonMap("appType", DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE));
        post(serviceUrl("client/queryAppClientInfo"), token, json, callBack);
    }

    public void checkUpdate(String token, HttpCallBack callBack) {
        String json = GsonUtils.getInstance().toJson(Collections.singletonMap("appType", DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE));
        post(serviceUrl("client/checkUpdate"), token, json, callBack);
    }

    public void updatePackageInfo(String token, String json, HttpCallBack callBack) {
        post(serviceUrl("client/updatePackageInfo"), token, json, callBack);
    }

    public void queryZipSetting(String token, HttpCallBack callBack) {
        post(serviceUrl("client/queryZipSetting"), token, "{}", callBack);
    }

    public void queryToolBar(String token, HttpCallBack callBack) {
        post(serviceUrl("toolbar/query"), token, "{}", callBack);
    }

    public void getOrganizationList(String token, HttpCallBack callBack) {
        post(serviceUrl("org/getOrganizationList"), token, "{}", callBack);
    }

    public void queryDoctorOrganize(String token, HttpCallBack callBack) {
        post(serviceUrl("org/queryDoctorOrganize"), token, "{}", callBack);
    }

    public void refreshToken(String token, String json, HttpCallBack callBack) {
        post(serviceUrl("org/refreshToken"), token, json, callBack);
    }

    public void saveClientDevices(String token, String json, HttpCallBack callBack) {
        post(serviceUrl("device/saveClientDevices"), token, json, callBack);
    }
}
