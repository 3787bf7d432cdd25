/*
 * Gathers values for request headers and device reports: app version name and code, model, OS
 * release, Wi-Fi MAC and memory state, plus an MD5 helper. Version name and code are cached in
 * static fields after the first successful read, and resetData clears both so the next call reads
 * them again.
 */
package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dorsanix.client.component.DorsanixCloudApplication;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 请求头与设备信息：版本、型号、系统、内存、mac 地址。版本信息缓存，resetData 清除缓存。
 */
public class HeaderUtils {
    private static String appVersion;
    /**
     * -1 marks the code as not yet read, since Android version codes are not negative.
     */
    private static int appVersionCode = -1;

    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersion() {
        if (appVersion == null) {
            // A null result leaves the field null, so the next call tries again.
            appVersion = SystemUtil.getAppVersionName(DorsanixCloudApplication.getApplicationsContext());
        }
        return appVersion;
    }

    public static int getAppVersionCode(Context context) {
        if (appVersionCode < 0) {
            try {
                // The long version code is cast to int, keeping its low 32 bits; on failure 0 is
                // returned without caching, so the next call retries.
                appVersionCode = (int) packageInfo(context).getLongVersionCode();
            } catch (Exception e) {
                LogUtil.log("HeaderUtils.getAppVersionCode() error:" + e.getMessage());
                return 0;
            }
        }
        return appVersionCode;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception here, such as a missing Wi-Fi service, yields "".
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            LogUtil.log("HeaderUtils.getMacAddress() error:" + e.getMessage());
            return "";
        }
    }

    public static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) DorsanixCloudApplication.getApplicationsContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        am.getMemoryInfo(info);
        return info;
    }

    public static String md5(String text) {
        try {
            // String.valueOf turns null into the text "null", so md5(null) hashes those four
            // characters rather than failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    public static void resetData() {
        appVersion = null;
        appVersionCode = -1;
    }
}
