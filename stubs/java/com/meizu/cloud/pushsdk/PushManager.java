// Stand-in for Meizu push (not served by any registry): registering asks the Meizu push service, which
// answers through a broadcast; there is no such service on this device, so no push id ever comes.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
        Log.w("MzPush", "register " + appId + ": Meizu push service is not available on this device");
    }
}
