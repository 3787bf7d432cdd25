package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态。
 */
public class AppUtils {

    /**
     * 指定类名的服务是否正在本应用中运行。
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
