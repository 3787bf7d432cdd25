/*
 * A singleton holding the app id in a volatile field, so a value written on one thread is visible
 * to reads on others.
 */
package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 应用 id（由 worker id 生成）：内存中保存一份，setAppId 同时按环境存入 SharedPreferences（AppId / AppIdTest）。
 */
public class AppIdManager {
    private static final AppIdManager INSTANCE = new AppIdManager();
    private volatile String appId;

    public static AppIdManager getInstance() {
        return INSTANCE;
    }

    private static String getSpKey() {
        String url = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL;
        // Any SERVICE_URL containing "test" uses the key AppIdTest; every other URL, including
        // null, uses AppId. The app config must already be loaded.
        return url != null && url.contains("test") ? "AppIdTest" : "AppId";
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        SpUtils.put(getSpKey(), appId);
    }

    /**
     * 只放入内存（已从 SharedPreferences 读出的 id）。
     */
    public void setCacheAppId(String appId) {
        // Does not write to SharedPreferences, unlike setAppId.
        this.appId = appId;
    }
}
