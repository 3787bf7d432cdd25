/*
 * Decides phone versus tablet from the smallest screen width and picks an interface orientation
 * code. The orientation saved in the customSettings JSON wins; without one, the code defaults by
 * device type.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * 设备类型与界面方向配置。
 */
public class DeviceUtil {

    /**
     * 界面方向配置（1=自动，2=横向，3=纵向）：customSettings 中保存的 orientation，
     * 未保存时手机为纵向，平板为自动。
     */
    public static String getPhoneConfig(Context context) {
        try {
            // optString gives "" when the key is absent, and malformed stored JSON throws into the
            // catch; both cases fall through to the device default.
            String orientation = new JSONObject(SharedPreferencesUtil.getStringData("customSettings", "{}")).optString("orientation");
            if (!StringUtils.isEmpty(orientation)) {
                return orientation;
            }
        } catch (Exception e) {
            LogUtil.log("DeviceUtil.getPhoneConfig() error:" + e.getMessage());
        }
        return isDevicePhone(context) ? "3" : "1";
    }

    /**
     * 最小宽度小于 600dp 的设备视为手机。
     */
    public static boolean isDevicePhone(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a 411dp phone stays a phone in
        // landscape, while a 600dp screen counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isPhoneAndLandscape(Context context) {
        return isDevicePhone(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
