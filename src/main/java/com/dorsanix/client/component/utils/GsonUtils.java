/*
 * Shares one Gson instance, which is thread-safe, across the app instead of creating new ones.
 */
package com.dorsanix.client.component.utils;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson。
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
