/*
 * Keeps the app running as a foreground service with an ongoing notification built from the
 * starting intent's extras. Each start rebuilds the notification and posts it under the same id,
 * so a later start replaces the title, text and tap target. START_STICKY lets the system recreate
 * the service after it is killed; that restart brings a null intent, and the defaults apply.
 */
package com.dorsanix.client.component.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.LogUtil;

/**
 * 保活服务（cmdAppKeepAlive）：前台通知显示 H5 给的标题和内容，点击打开 extra_target_class 页面。
 */
public class AppKeepAliveService extends Service {
    private static final String TAG = "AppKeepAliveService";
    private static final String CHANNEL_ID = "app_keep_alive";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, all three extras are null: the title falls back to the app name, the
        // text is empty, and no tap action is set.
        String title = intent != null ? intent.getStringExtra("extra_title") : null;
        String desc = intent != null ? intent.getStringExtra("extra_desc") : null;
        String targetClass = intent != null ? intent.getStringExtra("extra_target_class") : null;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; creating one again with the same id
            // does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.txt_keep_alive_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(desc)
                .setOngoing(true);
        if (!TextUtils.isEmpty(targetClass)) {
            try {
                // The target is resolved from a class name at runtime; an unknown name is only
                // logged, and the notification is still shown without a tap action.
                Intent target = new Intent(this, Class.forName(targetClass));
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes each start reuse one
                // PendingIntent, updated to the latest target.
                builder.setContentIntent(PendingIntent.getActivity(this, 0, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } catch (ClassNotFoundException e) {
                LogUtil.log(TAG, "target class not found:" + targetClass);
            }
        }
        // The fixed id 1001 means each start replaces the notification instead of adding another
        // one.
        startForeground(NOTIFICATION_ID, builder.build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification when the service is destroyed.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
