/*
 * Holds handler bodies for the local web server. Most methods return one of their inputs
 * unchanged, login sets a cookie, and upload writes a file into the cache directory. windowProxy
 * forwards a posted data object synchronously to a server URL with the stored token. getLocalData
 * looks up string values by key through SpUtils and wraps them in an ApiResult. Both of these last
 * two return an error JSON from JsDataModel when their body lacks the needed field.
 */
package com.dorsanix.client.component.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地web服务的接口（路由见TestControllerAdapter）。示例接口原样返回请求带来的内容；
 * getAppProxyData 代理 H5 的接口请求，getLocalData 返回本地数据。
 */
public class TestController {

    /**
     * Echo handler that returns its argument unchanged; the eight methods after it work the same
     * way.
     */
    String info(String userId) {
        return userId;
    }

    String userInfo(String account) {
        return account;
    }

    String consume(String contentType) {
        return contentType;
    }

    String produce(String path) {
        return path;
    }

    String include(String name) {
        return name;
    }

    String exclude(String name) {
        return name;
    }

    String getMustKey(String name) {
        return name;
    }

    String postMustKey(String name) {
        return name;
    }

    String noName(String path) {
        return path;
    }

    /**
     * 登录账号写入cookie，/userInfo 读取
     */
    String login(HttpResponse response, String account, String password) {
        // The cookie carries the account only; password is accepted but neither checked nor
        // stored.
        response.addCookie(new Cookie("account", account));
        return account;
    }

    /**
     * 上传的文件保存到缓存目录，返回保存路径
     */
    String upload(Context context, MultipartFile file) throws IOException {
        // getFilename must be non-null, since new File(null) throws NullPointerException; only the
        // last path segment is kept, so "../../x.txt" is saved as x.txt inside the cache
        // directory.
        File dest = new File(context.getCacheDir(), new File(file.getFilename()).getName());
        file.transferTo(dest);
        return dest.getAbsolutePath();
    }

    String forPart(String user) {
        return user;
    }

    /**
     * Two overloads, chosen by parameter type, echo a parsed JSON object or array back unchanged.
     */
    JSONObject jsonBody(JSONObject user) {
        return user;
    }

    JSONArray jsonBody(JSONArray list) {
        return list;
    }

    /**
     * H5 经本地服务代理接口请求：body 同 getAppProxyData 的 args（{"url","method","data"}），
     * 同步走http（开启加密时加密），返回服务端的结果
     */
    String windowProxy(HttpRequest request, HttpResponse response, String body) {
        Context context = DorsanixCloudApplication.getApplicationsContext();
        JSONObject args = JSON.parseObject(body);
        // A body that does not parse to an object falls through to a null url and the error reply
        // below.
        String url = args != null ? args.getString("url") : null;
        // TextUtils.isEmpty treats null and "" alike, so a body without url returns the data-error
        // JSON before any network call.
        if (TextUtils.isEmpty(url)) {
            return JsDataModel.getErrorData(context.getString(R.string.txt_js_data_error));
        }
        JSONObject data = args.getJSONObject("data");
        // The url first passes through JsDataModel.getRequestUrl, the token defaults to "" when
        // none is stored, and a missing data object is sent as "{}"; postSync blocks the calling
        // thread until the call finishes.
        String result = OkHttpUtil.getInstance().postSync(JsDataModel.getRequestUrl(url), (String) SpUtils.get("token", ""),
                data != null ? data.toJSONString() : "{}");
        // A null result from postSync becomes the network-error JSON, so the caller never receives
        // null.
        return result != null ? result : JsDataModel.getErrorData(context.getString(R.string.net_error3));
    }

    /**
     * 本地数据：body {"keys":[...]}，返回应用已保存的对应值
     */
    String getLocalData(HttpRequest request, HttpResponse response, String body) {
        JSONObject args = JSON.parseObject(body);
        JSONArray keys = args != null ? args.getJSONArray("keys") : null;
        // A missing keys array and an empty one both return the keys-error JSON.
        if (keys == null || keys.isEmpty()) {
            return JsDataModel.getErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_js_keys_data_error));
        }
        Map<String, Object> values = new HashMap<>();
        // For keys ["token","x"] with only token stored, the reply map is {"token": value}; empty
        // values are left out, and a repeated key just overwrites its own entry.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.getString(i);
            try {
                String value = (String) SpUtils.get(key, "");
                if (!TextUtils.isEmpty(value)) {
                    values.put(key, value);
                }
            } catch (ClassCastException e) {
                Log.e("TestController", "getLocalData not a string:" + key);
            }
        }
        ApiResult apiResult = new ApiResult();
        // Past the key check, opFlag is always true, even when no key had a value and the map is
        // empty.
        apiResult.setOpFlag(true);
        apiResult.setServiceResult(values);
        return GsonUtils.getInstance().toJson(apiResult);
    }
}
