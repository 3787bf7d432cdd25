/*
 * Shares web pages, text and images to WeChat through the Open SDK, and to the WeCom app through
 * an ACTION_SEND intent. Every public method first checks that its target app is installed,
 * through getWxApi or isQyWxInstalled, which shows a toast and stops the share when the app is
 * missing. Network downloads and base64 decoding run on DorsanixCloudApplication.threadUtils.
 * Toasts and the WeCom image intent are posted back to the main thread through
 * DorsanixCloudApplication.handler. scene 1 means the Moments timeline; any other value sends to a
 * chat.
 */
package com.dorsanix.client.component.utils.wxUtuls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享到微信（好友 scene 0、朋友圈 scene 1，走微信SDK）和企业微信（走系统分享Intent）。
 * 每种分享先检查对应应用是否安装，未安装时提示先安装。
 */
public class WxShareUtils {
    private static final String TAG = "WxShareUtils";
    /**
     * Used both for the install check and to target the share intent with setPackage, so the share
     * goes straight to WeCom.
     */
    public static final String QYWX_PACKAGE_NAME = "com.tencent.wework";
    /**
     * Edge in pixels of the square thumbnail; every thumbnail is stretched to 150x150 whatever its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The page and message are built inside the worker task because the thumbnail may need a
     * network download. If thumbImage is empty or its download gives null, the launcher icon is
     * used instead, so the message always carries thumbData.
     */
    public static void shareWeb(Context context, String webUrl, String title, String description, String thumbImage, int scene) {
        IWXAPI api = getWxApi(context);
        if (api == null) {
            return;
        }
        DorsanixCloudApplication.threadUtils.execute(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            Bitmap thumb = TextUtils.isEmpty(thumbImage) ? null : ImageUtil.onlineBitmap(thumbImage);
            if (thumb == null) {
                // 缩略图取不到时用应用图标
                thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }
            msg.thumbData = toThumbData(thumb);
            sendToWx(api, "webpage", msg, scene);
        });
    }

    /**
     * Runs wholly on the caller's thread because nothing is loaded. description is both the shared
     * text and the message description, while title is only set on the message.
     */
    public static void shareText(Context context, String title, String description, int scene) {
        IWXAPI api = getWxApi(context);
        if (api == null) {
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = description;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.title = title;
        msg.description = description;
        sendToWx(api, "text", msg, scene);
    }

    /**
     * @param imageUrl 网络图片地址，子线程下载后分享
     */
    public static void shareImage(Context context, String imageUrl, int scene) {
        IWXAPI api = getWxApi(context);
        if (api == null) {
            return;
        }
        // A null bitmap from a failed download is handled in shareBitmapToWx, which shows the
        // failure toast.
        DorsanixCloudApplication.threadUtils.execute(() -> shareBitmapToWx(api, ImageUtil.onlineBitmap(imageUrl), scene));
    }

    /**
     * @param base64Image base64图片，可带 "data:image/png;base64," 前缀
     */
    public static void shareBase64Image(Context context, String base64Image, int scene) {
        IWXAPI api = getWxApi(context);
        if (api == null) {
            return;
        }
        // If Utils.base642Bitmap returns null, the share ends in the same failure toast as a
        // failed download.
        DorsanixCloudApplication.threadUtils.execute(() -> shareBitmapToWx(api, Utils.base642Bitmap(base64Image), scene));
    }

    /**
     * 企业微信分享网页：标题、描述和链接作为文本发送
     */
    public static void QyWxshareWeb(Context context, String webUrl, String title, String description, String thumbImage) {
        if (!isQyWxInstalled(context)) {
            return;
        }
        // WeCom gets plain text only, and thumbImage is not used. joinLines skips empty parts, so
        // title "A", an empty description and url "u" become "A\nu".
        startQyWxShare(context, title, joinLines(title, description, webUrl), null);
    }

    public static void QyWxShareText(Context context, String title, String description) {
        if (!isQyWxInstalled(context)) {
            return;
        }
        startQyWxShare(context, title, joinLines(title, description), null);
    }

    public static void QyWxShareImage(Context context, String imageUrl) {
        if (!isQyWxInstalled(context)) {
            return;
        }
        DorsanixCloudApplication.threadUtils.execute(() -> shareBitmapToQyWx(context, ImageUtil.onlineBitmap(imageUrl)));
    }

    public static void QyWxShareBase64Image(Context context, String base64Image) {
        if (!isQyWxInstalled(context)) {
            return;
        }
        DorsanixCloudApplication.threadUtils.execute(() -> shareBitmapToQyWx(context, Utils.base642Bitmap(base64Image)));
    }

    /**
     * Creates a new API object with the configured WECHAT_ID on every call. It checks installation
     * before registering the app id. When WeChat is missing it shows a toast and returns null, and
     * each public WeChat method stops on null.
     */
    private static IWXAPI getWxApi(Context context) {
        String appId = DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            showTips(context.getString(R.string.txt_install_wx_first));
            return null;
        }
        api.registerApp(appId);
        return api;
    }

    private static boolean isQyWxInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; its return
            // value is not needed.
            context.getPackageManager().getPackageInfo(QYWX_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showTips(context.getString(R.string.txt_install_qywx_first));
            return false;
        }
    }

    /**
     * The transaction id is built from the type tag by ImageUtil.buildTransaction. The boolean
     * from sendReq is only logged and is never reported to the caller.
     */
    private static void sendToWx(IWXAPI api, String type, WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ImageUtil.buildTransaction(type);
        req.message = msg;
        // Only scene 1 maps to the timeline; 0 and any other value, such as 2, go to a chat
        // session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.w(TAG, "sendToWx type:" + type + ",scene:" + scene + ",sent:" + sent);
    }

    /**
     * Runs on the worker thread, so the toast goes through showTips, and the application context
     * is used because no Context is passed in. The full bitmap becomes the image and a 150x150
     * copy becomes thumbData.
     */
    private static void shareBitmapToWx(IWXAPI api, Bitmap bitmap, int scene) {
        if (bitmap == null) {
            showTips(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_share_image_failed));
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = toThumbData(bitmap);
        sendToWx(api, "img", msg, scene);
    }

    private static void shareBitmapToQyWx(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            showTips(context.getString(R.string.txt_share_image_failed));
            return;
        }
        try {
            // 图片先存到缓存目录，再通过FileProvider交给企业微信
            File dir = new File(context.getCacheDir(), "share");
            // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream throws
            // and the catch shows the failure toast.
            dir.mkdirs();
            // Each share writes a new PNG named by the current time in milliseconds.
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the encoder ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // APP_AUTHORITIES must name a FileProvider whose paths cover the cache "share" folder;
            // otherwise getUriForFile throws IllegalArgumentException, which the catch below turns
            // into the failure toast.
            Uri uri = FileProvider.getUriForFile(context, DorsanixCloudApplication.getAppConfigDataBean().APP_AUTHORITIES, file);
            // The intent is started on the main thread. The read-grant flag added in
            // startQyWxShare lets WeCom open this content Uri.
            DorsanixCloudApplication.handler.post(() -> startQyWxShare(context, null, null, uri));
        } catch (Exception e) {
            Log.e(TAG, "shareBitmapToQyWx error:" + e.getMessage());
            showTips(context.getString(R.string.txt_share_image_failed));
        }
    }

    private static void startQyWxShare(Context context, String subject, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QYWX_PACKAGE_NAME);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startQyWxShare error:" + e.getMessage());
            showTips(context.getString(R.string.txt_install_qywx_first));
        }
    }

    /**
     * createScaledBitmap can return the source itself when it is already 150x150; the flag tells
     * ImageUtil.bmpToByteArray whether thumb is a separate bitmap.
     */
    private static byte[] toThumbData(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        return ImageUtil.bmpToByteArray(thumb, thumb != bitmap);
    }

    /**
     * Joins the non-empty parts with newlines, skipping null or empty ones without adding extra
     * separators; if every part is empty the result is an empty string.
     */
    private static String joinLines(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * Always posts to the main handler, so it can be called from worker threads.
     */
    private static void showTips(String text) {
        DorsanixCloudApplication.handler.post(() -> ToastUtils.showText(text));
    }
}
