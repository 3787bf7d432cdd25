/*
 * Sends this device's details to the server and fetches IM login credentials, then passes each
 * outcome to the web activity given at construction. Both requests use the shared OkHttpUtil
 * singleton with a token supplied by the caller. Responses are read through parse, so a malformed
 * body counts as a failed operation instead of throwing. Activity callbacks are posted to the
 * application handler, never made directly from the HTTP callback.
 */
package com.dorsanix.client.component.model;

import android.content.Context;
import android.os.Build;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Web页面的 IM 登录信息与设备上报
 */
public class ImLoginModel {
    private final BaseWebActivity activity;

    public ImLoginModel(BaseWebActivity activity) {
        this.activity = activity;
    }

    /**
     * 上报本机设备信息，成功后记下已上报的版本（saveDevices）
     */
    public void saveClientDevices(Context context, String token) {
        String version = SystemUtil.getAppVersionName(context);
        Map<String, Object> map = new HashMap<>();
        // Only the md5 digest of the Android device id is sent, not the raw id.
        map.put("deviceId", HeaderUtils.md5(SystemUtil.getAndroidDeviceId(context)));
        map.put("brand", Build.BRAND);
        map.put("model", HeaderUtils.getModel());
        map.put("os", "android");
        map.put("osVersion", HeaderUtils.getSysVersion());
        map.put("appVersion", version);
        OkHttpUtil.getInstance().saveClientDevices(token, GsonUtils.getInstance().toJson(map), new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // A body that is not JSON parses to an empty object, so opFlag reads false and the
                // else branch reports an empty errorMsg.
                JSONObject object = parse(data);
                if (object.optBoolean("opFlag")) {
                    // The version is stored before the activity is told, so saveDevices already
                    // holds it by the time onSaveDevicesSuccess runs.
                    SpUtils.put("saveDevices", version);
                    SaveClientDevicesBean bean = GsonUtils.getInstance().fromJson(data, SaveClientDevicesBean.class);
                    DorsanixCloudApplication.handler.post(() -> activity.onSaveDevicesSuccess(bean));
                } else {
                    DorsanixCloudApplication.handler.post(() -> activity.onSaveDevicesFaile(object.optString("errorMsg")));
                }
            }

            @Override
            public void onFailure() {
                DorsanixCloudApplication.handler.post(() -> activity.onSaveDevicesFaile("网络错误"));
            }
        });
    }

    /**
     * 重新获取 IM 登录信息，保存为 imLoginInfo 后登录 IM
     */
    public void getImLoginInfo(String token) {
        OkHttpUtil.getInstance().getImLoginInfo(token, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // Non-success responses return here and network failures do nothing, so in neither
                // case does the activity get a callback.
                if (!parse(data).optBoolean("opFlag")) {
                    return;
                }
                ImLoginBean.ServiceResultBean info = GsonUtils.getInstance().fromJson(data, ImLoginBean.class).getServiceResult();
                // The credentials are saved before the chat login is posted, so imLoginInfo is
                // present by the time initLoginChatSDK runs.
                SpUtils.setObject("imLoginInfo", info);
                DorsanixCloudApplication.handler.post(() -> activity.initLoginChatSDK(info.getUserId(), info.getUserSig()));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Any exception, including a null data string, yields an empty JSONObject; optBoolean then
     * gives false and optString gives "".
     */
    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
