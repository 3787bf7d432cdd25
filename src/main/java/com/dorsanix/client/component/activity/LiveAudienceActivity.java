/*
 * Live viewer page that behaves as LRTCWebActivity except that isPipSupported returns false, so it
 * never enters picture-in-picture.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;

/**
 * 直播观看页（不画中画）。
 */
public class LiveAudienceActivity extends LRTCWebActivity {

    public static Class<?> classByOrentation(Context context) {
        return LiveAudienceActivity.class;
    }

    @Override
    protected boolean isPipSupported() {
        return false;
    }
}
