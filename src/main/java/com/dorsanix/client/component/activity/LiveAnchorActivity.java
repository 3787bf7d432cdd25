/*
 * Live host page that behaves as LRTCWebActivity but turns off picture-in-picture by overriding
 * isPipSupported.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;

/**
 * 直播主播页（不画中画）。
 */
public class LiveAnchorActivity extends LRTCWebActivity {

    public static Class<?> classByOrentation(Context context) {
        return LiveAnchorActivity.class;
    }

    @Override
    protected boolean isPipSupported() {
        return false;
    }
}
