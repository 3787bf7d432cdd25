// Stand-in for OPPO (HeyTap) push (not served by any registry): push is supported on an OPPO, realme
// or OnePlus device (android.os.Build) that has the HeyTap push service app; this stand-in cannot
// talk to that service, so registering gives no registration id.
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.Locale;

public class HeytapPushManager {
    private static final String[] BRANDS = {"oppo", "realme", "oneplus"};
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};
    private static final int ERROR_NOT_SUPPORT = -1;

    public static void init(Context context, boolean needLog) {
    }

    public static boolean isSupportPush(Context context) {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        boolean brandMatches = false;
        for (String b : BRANDS) {
            brandMatches |= brand.contains(b);
        }
        if (!brandMatches) {
            return false;
        }
        for (String pkg : SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // next
            }
        }
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(ERROR_NOT_SUPPORT, null);
        }
    }
}
