// Stand-in for the DingTalk share SDK (not served by any registry): the DingTalk app is looked up
// through PackageManager; a share is an Intent to it carrying the image path.
package com.android.dingtalk.share.ddsharemodule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public class DDShareApiFactory {
    private static final String DD_PACKAGE = "com.alibaba.android.rimet";

    public static IDDShareApi createDDShareApi(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(DD_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isDDSupportAPI() {
                // In this stub, API support means only that the app is installed; the DingTalk SDK
                // also checks that the installed version supports the share API.
                return isDDAppInstalled();
            }

            @Override
            public boolean sendReq(SendMessageToDD.Req req) {
                if (req == null || req.mMediaMessage == null || !(req.mMediaMessage.mMediaObject instanceof DDImageMessage)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(DD_PACKAGE).setType("image/*")
                        .putExtra("appId", appId)
                        .putExtra("imagePath", ((DDImageMessage) req.mMediaMessage.mMediaObject).mImagePath)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    app.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
