/*
 * Returns the display height in pixels from the context's current display metrics.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;

/**
 * 屏幕尺寸。
 */
public class ScreenUtil {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
