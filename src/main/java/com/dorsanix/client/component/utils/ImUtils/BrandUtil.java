/*
 * Checks the device brand by comparing Build.BRAND and Build.MANUFACTURER case-insensitively.
 */
package com.dorsanix.client.component.utils.ImUtils;

import android.os.Build;

/**
 * 手机品牌判断（离线推送通道选择）。
 */
public class BrandUtil {

    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandHonor() {
        // Honor matches only when brand and manufacturer are both "honor", while the Huawei and
        // vivo checks accept either field.
        return "honor".equalsIgnoreCase(Build.BRAND) && "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
