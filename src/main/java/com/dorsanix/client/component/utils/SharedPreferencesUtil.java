/*
 * Typed reads and writes on the private "app_settings" preferences file, always reached through
 * the application context whatever the caller holds. Writes use apply, so later reads see them at
 * once while the disk write runs in the background. These keys are separate from SpUtils, which
 * uses "share_data".
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 应用设置的 SharedPreferences（隐私同意、环境类型、customSettings 等）。
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "app_settings";

    private static SharedPreferences sp() {
        return DorsanixCloudApplication.getApplicationsContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void saveStringData(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolData(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void saveBoolData(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void removeByKey(String key) {
        sp().edit().remove(key).apply();
    }
}
