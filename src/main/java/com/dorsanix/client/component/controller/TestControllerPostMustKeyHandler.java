/*
 * Demands a non-empty name parameter and passes it to TestController.postMustKey, returning the
 * string result as a REST body. onHandle first performs the shared lookups of context, converter,
 * multipart view and body. It then validates name and throws ParamMissingException before the
 * controller is reached when that value is null or empty. The host given at construction is held
 * in mHost and cast to TestController on each call.
 */
package com.dorsanix.client.component.controller;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamMissingException;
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
 * Handles POST /mustKey and /postName, which require the name parameter.
 */
public final class TestControllerPostMustKeyHandler extends MappingHandler {
    private Object mHost;

    public TestControllerPostMustKeyHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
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
            // The body is fetched only for methods that allow one; the name value itself comes
            // from getParameter, not from this body object.
            requestBody = request.getBody();
        }

        Map<String, String> map = getPathVariable(path);
        String nameParam = request.getParameter("name");
        // name= and an absent name both fail here; name=bob continues with bob.
        if (TextUtils.isEmpty(nameParam)) throw new ParamMissingException("name");
        String result = ((TestController) mHost).postMustKey(nameParam);
        return new ObjectView(true, result);
    }
}
