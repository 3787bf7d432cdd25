// Stand-in for the QQ open SDK (not served by any registry): QQ is looked up through PackageManager; a
// share is an Intent to QQ started for result, and onActivityResultData turns that result into the
// listener's onComplete or onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int ERROR_SHARE = -6;
    private static boolean isPermissionGranted;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    /** The user's consent to the SDK's privacy terms; nothing is shared without it. */
    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!isPermissionGranted) {
            listener.onError(new UiError(ERROR_SHARE, "permission not granted"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtra("appId", appId).putExtras(params);
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_SHARE, "QQ is not installed"));
        }
    }

    /** true when the result was QQ's share result and went to listener */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException e) {
                // cannot happen for an int
            }
            listener.onComplete(response);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
