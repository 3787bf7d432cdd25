// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): hands the
// device's push token to the IM service (kept in memory here).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private final V2TIMManager im;

    V2TIMOfflinePushManager(V2TIMManager im) {
        this.im = im;
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        im.answer(() -> {
            if (im.getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.NOT_LOGGED_IN);
                return;
            }
            synchronized (im) {
                im.offlinePushConfig = config;
            }
            callback.onSuccess();
        });
    }
}
