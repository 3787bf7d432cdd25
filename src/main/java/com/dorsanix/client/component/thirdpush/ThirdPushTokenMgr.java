/*
 * A process-wide singleton holding the latest vendor push token in memory only. setPushTokenToTIM
 * sends that token to the IM SDK's offline-push configuration, so it has to be called after
 * setThirdPushToken. The result of the upload is only logged.
 */
package com.dorsanix.client.component.thirdpush;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/**
 * 保存手机厂商推送通道的 token，并上报给 IM 后台用于离线推送。
 */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();
    /**
     * This field is not persisted, so it is empty again after a process restart until a new
     * registration sets it.
     */
    private String thirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    public void setThirdPushToken(String token) {
        this.thirdPushToken = token;
    }

    /**
     * 没有 token 时不上报。
     */
    public void setPushTokenToTIM() {
        // Reading the field once means the value checked for emptiness is the same one that is
        // sent.
        String token = thirdPushToken;
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "setPushTokenToTIM third token is empty");
            return;
        }
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(0, token), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "setOfflinePushToken success");
            }

            @Override
            public void onError(int code, String desc) {
                // A failed upload is logged but not retried; the stored token stays in place for a
                // later call.
                Log.w(TAG, "setOfflinePushToken err code = " + code + ", desc = " + desc);
            }
        });
    }
}
