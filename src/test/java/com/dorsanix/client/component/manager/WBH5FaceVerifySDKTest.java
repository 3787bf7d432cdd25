/*
 * Checks WBH5FaceVerifySDK's detection of the face-verify H5 page and its handling of the kept
 * file-chooser callback. The string form matches by host: the verify host and a subdomain of it
 * pass, while a host that only begins with it, a local page and null fail. The WebView form also
 * needs a video accept type, taken from the chooser params or from the plain accept-type string.
 * resetReceive and receiveH5FaceVerifyResult both answer the callback set with
 * setmUploadCallbackAboveL, and each callback is answered at most once.
 */
package com.dorsanix.client.component.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBH5FaceVerifySDKTest {
    /**
     * A singleton whose callback field outlives a test, so each test sets its own callback before
     * using it.
     */
    private final WBH5FaceVerifySDK sdk = WBH5FaceVerifySDK.getInstance();

    @Test
    public void faceVerifyIsKnownByItsHostAndAVideoChooser() {
        assertTrue(sdk.isTencentH5FaceVerify("https://kyc.qcloud.com/s/web/h5"));
        assertTrue(sdk.isTencentH5FaceVerify("https://miniprogram-kyc.kyc.qcloud.com"));
        // The verify host appearing as a prefix of another domain is rejected, so a prefix match
        // is not enough.
        assertFalse(sdk.isTencentH5FaceVerify("https://kyc.qcloud.com.other.net/"));
        assertFalse(sdk.isTencentH5FaceVerify("http://127.0.0.1:18090/demo/1.0/index.html"));
        assertFalse(sdk.isTencentH5FaceVerify((String) null));

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The WebView's current URL decides the host part of the check. The local page loaded
        // further down turns it false even with a video accept type.
        webView.loadUrl("https://kyc.qcloud.com/s/web/h5");
        assertTrue(sdk.isTencentH5FaceVerify(webView, params("video/*"), null));
        assertFalse(sdk.isTencentH5FaceVerify(webView, params("image/*"), null));
        assertTrue(sdk.isTencentH5FaceVerify(webView, null, "video/*"));
        webView.loadUrl("http://127.0.0.1:18090/demo/1.0/index.html");
        assertFalse(sdk.isTencentH5FaceVerify(webView, params("video/*"), null));
    }

    @Test
    public void theKeptCallbackIsAnsweredOnce() {
        List<Uri[]> answers = new ArrayList<>();
        sdk.setmUploadCallbackAboveL(answers::add);
        // The first reset answers the callback with null and drops it. The second finds no
        // callback, so answers stays at one entry.
        sdk.resetReceive();
        sdk.resetReceive();
        assertEquals(1, answers.size());
        assertEquals(null, answers.get(0));

        Uri video = Uri.parse("content://media/video/1");
        sdk.setmUploadCallbackAboveL(answers::add);
        // Request code 1 is not VIDEO_REQUEST, so the call returns false and leaves the callback
        // in place for the next call.
        assertFalse(sdk.receiveH5FaceVerifyResult(1, Activity.RESULT_OK, new Intent().setData(video)));
        assertTrue(sdk.receiveH5FaceVerifyResult(WBH5FaceVerifySDK.VIDEO_REQUEST, Activity.RESULT_OK, new Intent().setData(video)));
        // The intent's data Uri is delivered as a one-element array.
        assertArrayEquals(new Uri[]{video}, answers.get(1));
    }

    /**
     * A minimal FileChooserParams that supplies only the accept type. The other methods return
     * fixed neutral values.
     */
    private static WebChromeClient.FileChooserParams params(String acceptType) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{acceptType};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }
}
