/*
 * Sets the unread count on the app's launcher icon through the launcher's content provider call.
 * It does this only on devices that BrandUtil identifies as this brand.
 */
package com.dorsanix.client.component.thirdpush;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorsanix.client.component.utils.ImUtils.BrandUtil;

/**
 * 华为推送相关：桌面图标角标。
 */
public class HUAWEIHmsMessageService {
    private static final String TAG = "HUAWEIHmsMessageService";

    /**
     * 只在华为手机上通过桌面的角标接口设置未读数。
     */
    public static void updateBadge(Context context, int number) {
        if (!BrandUtil.isBrandHuawei()) {
            return;
        }
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            // The class sent is this package's launch activity. If the package has no launch
            // intent, the null dereference is caught below and only logged.
            extra.putString("class", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            extra.putInt("badgenumber", number);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            // Every error is logged and swallowed, so a failed badge update never reaches the
            // caller.
            Log.w(TAG, "updateBadge error:" + e.getMessage());
        }
    }
}
