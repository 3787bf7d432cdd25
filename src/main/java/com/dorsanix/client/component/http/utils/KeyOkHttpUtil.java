/*
 * Sends JSON POSTs on a client with no interceptors, for the key exchange that must happen before
 * requests can go through the encrypting client. The async and sync variants share one request
 * builder and one client.
 */
package com.dorsanix.client.component.http.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 密钥交换用的 http 请求（不经过加密拦截器）。
 */
public class KeyOkHttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * No interceptor is added, so bodies go out and come back exactly as given.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface HttpCallBack {
        void onSuccess(String result);

        void onFailure();
    }

    private static Request request(String url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
    }

    /**
     * Both callbacks run on an OkHttp worker thread. IO errors and non-2xx responses both end in
     * onFailure with no details.
     */
    public static void postAsync(String url, String json, HttpCallBack callBack) {
        CLIENT.newCall(request(url, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The body is read while the response is still open; it is closed when the
                        // try block ends.
                        callBack.onSuccess(r.body().string());
                    } else {
                        callBack.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 同步请求，失败时返回 null。
     */
    public static String post(String url, String json) {
        // Blocks the calling thread, so it must not run on Android's main thread. A non-2xx status
        // and an IOException both return null, so callers cannot tell them apart.
        try (Response response = CLIENT.newCall(request(url, json)).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
