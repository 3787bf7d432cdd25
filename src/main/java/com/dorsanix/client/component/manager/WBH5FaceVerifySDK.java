/*
 * Handles file chooser and camera requests coming from the face-verification H5 page. A chooser
 * request from that host asking for video is answered by recording a video. The page's
 * ValueCallback is held in a singleton until receiveH5FaceVerifyResult or resetReceive delivers a
 * result and clears it. The expected order is: setmUploadCallbackAboveL, then recordVideo, then
 * the Activity result passed to receiveH5FaceVerifyResult.
 */
package com.dorsanix.client.component.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorsanix.client.component.utils.LogUtil;

/**
 * 腾讯云H5刷脸：识别刷脸页面发起的录像选择和相机授权，录像结果交回给H5。
 */
public class WBH5FaceVerifySDK {
    private static final String TAG = "WBH5FaceVerifySDK";
    /**
     * 腾讯云刷脸H5页面的域名
     */
    public static final String FACE_VERIFY_HOST = "kyc.qcloud.com";
    /**
     * Request code given to startActivityForResult; receiveH5FaceVerifyResult uses it to claim the
     * result.
     */
    public static final int VIDEO_REQUEST = 0x11;
    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    private static WBH5FaceVerifySDK instance;
    /**
     * At most one pending chooser callback; it is set to null once a value is delivered, so the
     * page gets exactly one answer.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * 刷脸页面要求录像时为 true：当前页面是刷脸页面，选择的类型是视频。
     *
     * @param acceptType 没有 fileChooserParams 时使用的选择类型
     */
    public boolean isTencentH5FaceVerify(WebView webView, WebChromeClient.FileChooserParams fileChooserParams, String acceptType) {
        // Any page not on the face-verification host is left to the normal chooser.
        if (webView == null || !isTencentH5FaceVerify(webView.getUrl())) {
            return false;
        }
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            for (String type : fileChooserParams.getAcceptTypes()) {
                if (type != null && type.contains("video")) {
                    return true;
                }
            }
            return false;
        }
        return acceptType != null && acceptType.contains("video");
    }

    /**
     * 地址（页面url或权限请求的origin）的域名是否为刷脸域名或其子域名
     */
    public boolean isTencentH5FaceVerify(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Matches the host itself or a subdomain: "a.kyc.qcloud.com" matches, but
        // "xkyc.qcloud.com" does not, because of the leading dot.
        return host != null && (host.equals(FACE_VERIFY_HOST) || host.endsWith("." + FACE_VERIFY_HOST));
    }

    public void setmUploadCallbackAboveL(ValueCallback<Uri[]> uploadCallbackAboveL) {
        // Must be called before recordVideo, or the recorded result has nowhere to go.
        this.mUploadCallbackAboveL = uploadCallbackAboveL;
    }

    /**
     * 打开前置录像，结果在 receiveH5FaceVerifyResult 中交给H5
     */
    public void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        try {
            // startActivityForResult throws when no app can handle the capture intent.
            // resetReceive then answers the page with null, so it does not wait forever.
            activity.startActivityForResult(intent, VIDEO_REQUEST);
        } catch (Exception e) {
            LogUtil.log(TAG, "recordVideo error:" + e.getMessage());
            resetReceive();
        }
    }

    /**
     * @return true:该结果属于刷脸录像并已交给H5
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            // Any other request code is left for other handlers, which the false return signals.
            return false;
        }
        if (mUploadCallbackAboveL != null) {
            // A cancelled recording or an empty intent is delivered as null, which the page reads
            // as "nothing chosen".
            Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadCallbackAboveL = null;
        }
        // Returns true for this request code even when no callback was pending, so the result is
        // still treated as handled.
        return true;
    }

    /**
     * 取消本次选择：H5收到空结果，才能再次发起
     */
    public void resetReceive() {
        if (mUploadCallbackAboveL != null) {
            // The null value frees the page's chooser so it can be opened again.
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }
}
