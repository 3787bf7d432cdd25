/*
 * Forwards the name query parameter of a request to TestController.exclude and returns the
 * controller's string as a response body. onHandle first collects context, path, method,
 * converter, multipart view and body in the same order as its sibling handlers, though only the
 * parameter feeds the call. The host passed to the constructor is stored in mHost and cast to
 * TestController on each request.
 */
package com.dorsanix.client.component.controller;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

/**
 * Handles GET /exclude, matched when name is not 123.
 */
public final class TestControllerExcludeHandler extends MappingHandler {
    private Object mHost;

    public TestControllerExcludeHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object messageConvert = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (messageConvert != null && messageConvert instanceof MessageConverter) {
            messageConverter = (MessageConverter) messageConvert;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        RequestBody requestBody = null;
        if (method.allowBody()) {
            requestBody = request.getBody();
        }

        Map<String, String> map = getPathVariable(path);
        // No emptiness check is made here, so when the query has no name, getParameter gives null
        // and that null is handed to exclude as is.
        String nameParam = request.getParameter("name");
        String result = ((TestController) mHost).exclude(nameParam);
        // The true flag makes ObjectView a REST result, so the string is written as the body
        // rather than resolved as a view.
        return new ObjectView(true, result);
    }
}
