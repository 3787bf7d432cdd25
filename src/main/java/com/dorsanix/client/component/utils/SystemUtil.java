/*
 * Reads the app's version name from PackageManager and the device's ANDROID_ID from secure
 * settings. Each returns an empty string instead of failing, and Utils.getSN uses the ANDROID_ID
 * as its fallback.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统信息：应用版本名、设备 ANDROID_ID。
 */
public class SystemUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.log("SystemUtil.getAppVersionName() error:" + e.getMessage());
            return "";
        }
    }

    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
