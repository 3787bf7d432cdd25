/*
 * Classifies the active connection from ConnectivityManager into the codes documented below, and
 * isNetWorkError reduces that to a check for no usable connection.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：verify 返回 -1 无网络，0 移动网络，1 WIFI，2 其他。
 */
public class NetWorkInfoUtils {

    public static int verify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not yet connected all give
        // -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 2;
    }

    public static boolean isNetWorkError(Context context) {
        return verify(context) == -1;
    }
}
