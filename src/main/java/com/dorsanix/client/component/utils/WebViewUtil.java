/*
 * Reports the version name of the package that currently provides WebView, or an empty string when
 * there is no provider, no version name, or the lookup throws an exception.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

/**
 * 系统 WebView 信息。
 */
public class WebViewUtil {

    /**
     * 当前 WebView 提供方的版本名，取不到时为空串。
     */
    public static String getWebViewVersion(Context context) {
        try {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            LogUtil.log("WebViewUtil.getWebViewVersion() error:" + e.getMessage());
        }
        return "";
    }
}
