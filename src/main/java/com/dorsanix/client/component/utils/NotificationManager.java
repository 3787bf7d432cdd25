/*
 * Posts a notification for an IM message or a call that reopens the main screen carrying the
 * message payload. Each send first ensures both channels exist, then builds an Intent holding the
 * OfflineCustomBean and wraps it in a PendingIntent keyed by a fresh id. It then posts the
 * notification under that same id. The static counter is the only shared state, and it restarts
 * from 1000 in each process.
 */
package com.dorsanix.client.component.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.activity.MainActivity;
import com.dorsanix.client.component.bean.OfflineCustomBean;

/**
 * IM 消息与来电的系统通知：点击通知打开主界面，并带上 OfflineCustomBean（KEY_IM_NOTIFY_MSG）。
 */
public class NotificationManager {
    public static final String CHANNEL_IM = "IM";
    public static final String CHANNEL_VOIP = "VOIP";
    private static int notificationId = 1000;

    public static void createChannel(Context context) {
        // Channels exist only from Android 8.0, and recreating an existing channel id keeps the
        // user's settings for it, so running this before every send changes nothing once the
        // channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_IM, "消息通知", android.app.NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_VOIP, "音视频通话", android.app.NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * channelId should be CHANNEL_IM or CHANNEL_VOIP, since these are the only channels created;
     * on Android 8.0+ a notification on an uncreated channel is not shown.
     */
    public static void sendNotification(Context context, String channelId, String title, String text, OfflineCustomBean offlineCustomBean) {
        createChannel(context);
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.classByOrentation(context));
        // SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity and hands it the extra
        // through onNewIntent instead of stacking a second one; NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(MainActivity.KEY_IM_NOTIFY_MSG, offlineCustomBean);
        // The same id is the request code and the notification id (1001 for the first send, then
        // 1002), so each notification keeps its own PendingIntent and FLAG_UPDATE_CURRENT never
        // overwrites an earlier one's extra.
        int id = ++notificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
