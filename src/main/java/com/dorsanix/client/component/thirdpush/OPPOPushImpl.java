/*
 * Handles the push registration callback. When the response code is 0, it stores the registerID in
 * the ThirdPushTokenMgr singleton and immediately uploads it to the IM offline-push settings.
 * createNotificationChannel is a separate step that registers channel oppo_push on Android O and
 * later.
 */
package com.dorsanix.client.component.thirdpush;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO 推送注册回调：注册成功后把 registerID 交给 ThirdPushTokenMgr 上报 IM。
 */
public class OPPOPushImpl implements ICallBackResultService {
    private static final String TAG = "OPPOPushImpl";
    public static final String CHANNEL_ID = "oppo_push";

    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        Log.i(TAG, "onRegister responseCode:" + responseCode);
        // Any other response code is only logged, so no token is stored or uploaded.
        if (responseCode == 0) {
            // Order matters: setPushTokenToTIM sends whatever token is stored at that moment, so
            // it must be set first.
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }
}
