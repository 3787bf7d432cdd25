package com.dorsanix.client.component.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;

import org.greenrobot.eventbus.EventBus;

/**
 * H5 的接口请求（getAppProxyData V1/V2、refreshToken）：websocket代理可用时经网关发送，
 * 结果由 WebSocketProxyResultEvent 发给请求方 from；否则走http，结果回调 view。
 */
public class JsDataModel {
    private static final String TAG = "JsDataModel";
    private JsDataContract.JsGetDataView view;
    private final String token;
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
        if (argsV2 == null || argsV2.getArgs() == null || argsV2.getArgs().getData() == null) {
            return;
        }
        if (!isWebSocketFailed && isWebSocketOpen()) {
            EventBus.getDefault().post(new WebSocketProxyEvent(from, argsV2));
            return;
        }
        httpRequest(argsV2);
    }

    public void refreshToken(FromJsBeanRefreshToken bean) {
        // 第二步：经http刷新token
    }

    public void release() {
        view = null;
    }

    private boolean isWebSocketOpen() {
        // 第二步：WebsocketsProxyService 加入编译后判断连接状态
        return false;
    }

    private void httpRequest(BaseArgsV2 argsV2) {
        // 第二步：经http（加密开启时加密）发送
    }

    /**
     * V1 命令转为 V2 形式：args.data 即 V1 的 args
     */
    private static BaseArgsV2 toArgsV2(FromJsBean bean) {
        BaseArgsV2 argsV2 = new BaseArgsV2();
        argsV2.setSn(bean.getSn());
        argsV2.setCommand(bean.getCommand());
        argsV2.setVersion("1.0");
        argsV2.setTimestamp(System.currentTimeMillis());
        BaseArgsV2.ArgsBean args = new BaseArgsV2.ArgsBean();
        args.setConfig(new JSONObject());
        if (bean.getArgs() != null) {
            FromJsBean.ArgsBean a = bean.getArgs();
            JSONObject data = new JSONObject();
            data.put("url", a.getUrl());
            data.put("method", a.getMethod());
            data.put("dataType", a.getDataType());
            data.put("parameters", a.getParameters() != null ? JSON.parseObject(a.getParameters().toString()) : new JSONObject());
            args.setData(data);
        }
        argsV2.setArgs(args);
        return argsV2;
    }
}
