// Stand-in for Honor push (not served by any registry): there is no Honor push service on this
// device, so every request fails.
package com.hihonor.push.sdk;

public class HonorPushClient {
    private static final int ERROR_NO_SERVICE = -1;
    private static final String NO_SERVICE = "Honor push service is not available on this device";
    private static final HonorPushClient instance = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return instance;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(ERROR_NO_SERVICE, NO_SERVICE);
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        callback.onFailure(ERROR_NO_SERVICE, NO_SERVICE);
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        callback.onFailure(ERROR_NO_SERVICE, NO_SERVICE);
    }
}
