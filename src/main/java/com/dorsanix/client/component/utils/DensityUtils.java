/*
 * Returns the system status bar height in pixels by looking up the framework dimen named
 * status_bar_height; an unresolved id gives 0.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;

/**
 * 尺寸工具。
 */
public class DensityUtils {

    /**
     * 状态栏高度（px），取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
