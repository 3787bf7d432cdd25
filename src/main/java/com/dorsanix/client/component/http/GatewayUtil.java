/*
 * Wraps business parameters in the gateway envelope: encryption type, client ip, a random session
 * id and a timestamp, with the caller's JSON kept unchanged under "demand".
 */
package com.dorsanix.client.component.http;

import android.content.Context;

import com.dorsanix.client.component.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 网关请求参数：加密类型、ip、sid、时间戳，业务参数放在 demand 中。
 */
public class GatewayUtil {

    public static JSONObject getParamJSONObject(Context context, JSONObject demand, int secretType) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("appSecretType", secretType);
            parameters.put("secretType", secretType);
            parameters.put("ip", SpUtils.get("serviceIp", "127.0.0.1"));
            parameters.put("sid", "android" + UUID.randomUUID().toString().replace("-", ""));
            parameters.put("timestamp", System.currentTimeMillis());
            parameters.put("demand", demand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }
}
