/*
 * Runs H5 data requests and token refreshes for one web page and sends results back through a
 * JsDataContract view. V1 requests are rewritten into V2 form, so every data request ends in
 * getJsDataV2. That method either hands the request to the websocket proxy as an event tagged with
 * from, or POSTs it over HTTP with the current token. The token field is shared state: a
 * successful refreshToken replaces it, so later HTTP requests from this instance use the new
 * value.
 */
package com.dorsanix.client.component.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;

import org.greenrobot.eventbus.EventBus;

/**
 * H5 的接口请求（getAppProxyData V1/V2、refreshToken）：websocket代理已开启并连接时经网关发送，
 * 结果由 WebSocketProxyResultEvent 发给请求方 from；否则走http（开启加密时由拦截器加密），结果回调 view。
 */
public class JsDataModel {
    private static final String TAG = "JsDataModel";
    /**
     * Set to null by release; every callback checks it, so responses that arrive after release are
     * dropped.
     */
    private JsDataContract.JsGetDataView view;
    /**
     * Not final: refreshToken overwrites it with the server's new token.
     */
    private String token;
    private final String from;

    public JsDataModel(JsDataContract.JsGetDataView view, String token, String from) {
        this.view = view;
        this.token = token;
        this.from = from;
    }

    /**
     * V1 getAppProxyData
     */
    public void getJsData(FromJsBean bean) {
        if (bean == null || bean.getArgs() == null) {
            return;
        }
        // The null check on getArgs above is needed because toArgsV2 dereferences bean.getArgs()
        // without checking.
        getJsDataV2(toArgsV2(bean));
    }

    /**
     * V2 getAppProxyData
     */
    public void getJsDataV2(BaseArgsV2 argsV2) {
        getJsDataV2(argsV2, false);
    }

    /**
     * @param isWebSocketFailed websocket请求失败（降级），直接走http
     */
    public void getJsDataV2(BaseArgsV2 argsV2, boolean isWebSocketFailed) {
        // Requests without args or data are dropped silently, and the view is not notified.
        if (argsV2 == null || argsV2.getArgs() == null || argsV2.getArgs().getData() == null) {
            return;
        }
        // Passing isWebSocketFailed as true forces HTTP even while the proxy is connected, so a
        // retry after a proxy failure cannot loop back into the proxy.
        if (!isWebSocketFailed && canUseWebSocket()) {
            EventBus.getDefault().post(new WebSocketProxyEvent(from, argsV2));
            // The view is not called on this path, because the proxy result arrives later as an
            // event addressed to from.
            return;
        }
        JSONObject data = argsV2.getArgs().getData();
        final String url = data.getString("url");
        final String sn = argsV2.getSn();
        // The url and sn from the request are passed back unchanged in both callbacks, so the H5
        // side can match each reply to its request.
        OkHttpUtil.getInstance().post(getRequestUrl(url), token, getRequestBody(data.getJSONObject("parameters")), new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                if (view != null) {
                    view.onResponseSuccess(url, sn, result, false);
                }
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "getJsDataV2 onFailure:" + url);
                if (view != null) {
                    // The error body has the same ApiResult shape as a server reply with opFlag
                    // false, so the page can parse failures and server errors the same way.
                    view.onResponseFailed(url, sn, getErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.net_error3)));
                }
            }
        });
    }

    /**
     * 刷新token：成功后保存新token，并把结果回给H5
     */
    public void refreshToken(FromJsBeanRefreshToken bean) {
        if (bean == null) {
            return;
        }
        final String sn = bean.getSn();
        // When the bean has no args, the body sent is "{}".
        final String json = bean.getArgs() != null ? bean.getArgs().toString() : "{}";
        OkHttpUtil.getInstance().refreshToken(token, json, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                // The token and curTimeMillis are updated only when opFlag is true and
                // serviceResult is non-empty; the raw result still goes to the view in every case.
                if (object != null && object.getBooleanValue("opFlag") && !TextUtils.isEmpty(object.getString("serviceResult"))) {
                    token = object.getString("serviceResult");
                    SpUtils.put("token", token);
                    SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
                }
                if (view != null) {
                    view.onResponseSuccess("refreshToken", sn, result, false);
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.onResponseFailed("refreshToken", sn, getErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.net_error3)));
                }
            }
        });
    }

    public void release() {
        view = null;
    }

    private static boolean canUseWebSocket() {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        // All four conditions must hold: config loaded, proxy switched on, proxy URL non-empty,
        // and the socket currently connected. If any one fails, the request goes over HTTP.
        return config != null && config.isOpenWebsocketProxy && !TextUtils.isEmpty(config.WEB_SOCKET_PROXY_URL)
                && WebsocketsProxyService.isWebSocketConnected();
    }

    /**
     * 相对地址拼在 SERVICE_URL 后
     */
    public static String getRequestUrl(String url) {
        // Null is returned as is. Any URL starting with "http" (which includes https) is treated
        // as absolute and left unchanged.
        if (url == null || url.startsWith("http")) {
            return url;
        }
        // A leading slash is stripped before appending; for example, SERVICE_URL ".../api/" with
        // "/user/list" gives ".../api/user/list", and "user/list" gives the same result.
        return DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * 网关形式的参数（带 demand）经http发送时只发 demand
     */
    private static String getRequestBody(JSONObject parameters) {
        // Null parameters give "{}". Parameters without demand are sent whole. A String demand is
        // sent verbatim, and any other demand is serialized; for example, {"demand":{"a":1}} is
        // sent as {"a":1}.
        if (parameters == null) {
            return "{}";
        }
        Object demand = parameters.get("demand");
        if (demand == null) {
            return parameters.toJSONString();
        }
        return demand instanceof String ? (String) demand : JSON.toJSONString(demand);
    }

    public static String getErrorData(String error) {
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(false);
        apiResult.setError(error);
        // The opFlag false and error are serialized into the same JSON shape the failure callbacks
        // above pass to the view.
        return GsonUtils.getInstance().toJson(apiResult);
    }

    /**
     * V1 命令转为 V2 形式：data 作为网关参数的 demand
     */
    private static BaseArgsV2 toArgsV2(FromJsBean bean) {
        // The V1 data is placed under parameters.demand, so getRequestBody unwraps it and the HTTP
        // body is the original V1 data. Missing data becomes {}, which sends "{}". The version is
        // fixed at "1.0" and the timestamp is the conversion time.
        BaseArgsV2 argsV2 = new BaseArgsV2();
        argsV2.setSn(bean.getSn());
        argsV2.setCommand(bean.getCommand());
        argsV2.setVersion("1.0");
        argsV2.setTimestamp(System.currentTimeMillis());
        BaseArgsV2.ArgsBean args = new BaseArgsV2.ArgsBean();
        args.setConfig(new JSONObject());
        JSONObject data = new JSONObject();
        data.put("url", bean.getArgs().getUrl());
        data.put("method", bean.getArgs().getMethod());
        JSONObject parameters = new JSONObject();
        parameters.put("demand", bean.getArgs().getData() != null ? JSON.parseObject(bean.getArgs().getData().toString()) : new JSONObject());
        data.put("parameters", parameters);
        args.setData(data);
        argsV2.setArgs(args);
        return argsV2;
    }
}
