/*
 * A placeholder service that does nothing when started: each start logs a warning and ends the
 * service, and binding returns null.
 */
package com.dorsanix.client.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 旧的应用消息websocket服务，已由 WebsocketsProxyService 的服务端推送取代。
 * 主页销毁时仍会停止它；启动后不保留连接，也不被系统重启。
 */
@Deprecated
public class WebsocketsService extends Service {
    private static final String TAG = "WebsocketsService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "WebsocketsService.onStartCommand(): app messages come through WebsocketsProxyService");
        // stopSelf(startId) ends the service only if no newer start request has arrived since this
        // one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
