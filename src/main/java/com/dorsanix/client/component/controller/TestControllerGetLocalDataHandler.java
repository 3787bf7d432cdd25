/*
 * Handles POST /getLocalData for the adapter's shared TestController. It reads the request body as
 * a string and passes it, with the request and response, to TestController.getLocalData. The
 * returned string comes back wrapped in an ObjectView. Before touching the body it also reads the
 * Android context, path, message converter and multipart form from the request.
 */
package com.dorsanix.client.component.controller;

import android.content.Context;

import com.yanzhenjie.andserver.error.BodyMissingException;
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

public final class TestControllerGetLocalDataHandler extends MappingHandler {
    /**
     * Kept as Object; onHandle casts it to TestController, so building this handler with any other
     * host type throws ClassCastException on the first request.
     */
    private Object mHost;

    public TestControllerGetLocalDataHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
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
        // The instanceof test already rejects null, so a missing or wrongly typed attribute leaves
        // messageConverter null rather than throwing.
        if (messageConvert != null && messageConvert instanceof MessageConverter) {
            messageConverter = (MessageConverter) messageConvert;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        RequestBody requestBody = null;
        // Only methods that allow a body get one; the adapter maps this handler to POST only, so
        // requestBody is set before string() is called below.
        if (method.allowBody()) {
            requestBody = request.getBody();
        }

        String bodyString = null;
        Map<String, String> map = getPathVariable(path);
        String localData = null;

        bodyString = requestBody.string();

        // A null body string becomes BodyMissingException and never reaches getLocalData.
        if (bodyString == null) throw new BodyMissingException();
        localData = ((TestController) mHost).getLocalData(request, response, bodyString);
        // The true flag marks the string as a REST response body to write out, not a view name to
        // resolve.
        return new ObjectView(true, localData);
    }
}
