/*
 * Static helpers that return the device model string and the display metrics of an activity's
 * default display.
 */
package com.dorsanix.client.component.pay;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息：型号与屏幕尺寸。
 */
public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The DisplayMetrics instance is filled in place, so the activity's window manager must be
        // available when this is called.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
