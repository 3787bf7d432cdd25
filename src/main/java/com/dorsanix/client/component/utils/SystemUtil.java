package com.dorsanix.client.component.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统信息。
 */
public class SystemUtil {

    // region part 3: WebSocketManager 用到的成员
    public static String getAndroidDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    // endregion
}
