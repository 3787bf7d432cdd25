package com.dorsanix.client.component.controller;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.cookie.Cookie;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;

/**
 * 本地web服务的接口（路由见TestControllerAdapter）。示例接口原样返回请求带来的内容；
 * getAppProxyData 代理 H5 的接口请求，getLocalData 返回本地数据。
 */
public class TestController {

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
        response.addCookie(new Cookie("account", account));
        return account;
    }

    /**
     * 上传的文件保存到缓存目录，返回保存路径
     */
    String upload(Context context, MultipartFile file) throws IOException {
        File dest = new File(context.getCacheDir(), new File(file.getFilename()).getName());
        file.transferTo(dest);
        return dest.getAbsolutePath();
    }

    String forPart(String user) {
        return user;
    }

    JSONObject jsonBody(JSONObject user) {
        return user;
    }

    JSONArray jsonBody(JSONArray list) {
        return list;
    }

    String windowProxy(HttpRequest request, HttpResponse response, String body) {
        throw new UnsupportedOperationException("getAppProxyData");
    }

    String getLocalData(HttpRequest request, HttpResponse response, String body) {
        throw new UnsupportedOperationException("getLocalData");
    }
}
