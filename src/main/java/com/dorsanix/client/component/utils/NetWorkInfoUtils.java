package com.dorsanix.client.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class NetWorkInfoUtils {

    // region part 3: WebSocketManager 用到的成员
    /**
     * 当前连接的网络类型（ConnectivityManager.TYPE_*），没有网络时为 -1
     */
    public static int verify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
    // endregion
}
