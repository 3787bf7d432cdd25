// Stand-in for vivo push (not served by any registry): there is no vivo push service on this device,
// so push cannot be turned on and there is no registration id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    /** the device does not support vivo push */
    private static final int STATE_NOT_SUPPORT = 101;
    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_SUPPORT);
    }

    public void getRegId(IPushQueryActionListener listener) {
        listener.onFail(STATE_NOT_SUPPORT);
    }
}
