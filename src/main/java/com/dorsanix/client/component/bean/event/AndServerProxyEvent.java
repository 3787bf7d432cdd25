/*
 * Immutable holder that bundles an AndServer request, its response and a JSON string; all three
 * are set once in the constructor and only read back through getters, since no setters exist.
 */
package com.dorsanix.client.component.bean.event;

import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

public class AndServerProxyEvent {
    private HttpRequest request;
    private HttpResponse response;
    private String json;
    public AndServerProxyEvent(HttpRequest request, HttpResponse response,String json){
        this.request = request;
        this.response = response;
        this.json = json;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public String getJson() {
        return json;
    }
}
