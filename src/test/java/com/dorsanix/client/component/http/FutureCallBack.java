/*
 * Turns the callbacks of both HTTP utilities into a blocking call for tests. Whichever of
 * onSuccess or onFailure runs first completes the future, with the reply or null. get then waits
 * up to 20 seconds.
 */
package com.dorsanix.client.component.http;

import com.dorsanix.client.component.http.utils.KeyOkHttpUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: waits for an http callback; the reply text, or null after onFailure.
 */
public class FutureCallBack implements OkHttpUtil.HttpCallBack, KeyOkHttpUtil.HttpCallBack {
    /**
     * A CompletableFuture completes only once, so a later callback cannot change a result already
     * delivered.
     */
    private final CompletableFuture<String> future = new CompletableFuture<>();

    @Override
    public void onSuccess(String data) {
        future.complete(data);
    }

    @Override
    public void onFailure() {
        future.complete(null);
    }

    public String get() throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }
}
