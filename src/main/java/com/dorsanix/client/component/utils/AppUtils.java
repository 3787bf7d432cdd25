/*
 * Two independent helpers: one checks whether a service is running by class name, and one shows an
 * inline retry page after a WebView load fails.
 */
package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态。
 */
public class AppUtils {

    /**
     * 指定类名的服务是否正在本应用中运行。
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matching requires the exact fully qualified class name, and className must be
            // non-null or equals throws.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 网页加载失败时在该 WebView 里显示重试页，点"重新加载"再打开 failingUrl；isShowBack 时多一个返回上一页
     */
    public static void showWebViewRetryPage(android.webkit.WebView view, String failingUrl, boolean isShowBack) {
        if (view == null) {
            return;
        }
        // Single quotes are encoded as %27 so the URL cannot end the single-quoted href attribute
        // early; a null URL becomes an empty link.
        String url = failingUrl == null ? "" : failingUrl.replace("'", "%27");
        String html = "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'></head>"
                + "<body style='text-align:center;padding-top:40%;color:#666'><p>页面加载失败，请检查网络</p>"
                + "<p><a href='" + url + "'>重新加载</a></p>"
                + (isShowBack ? "<p><a href='javascript:history.back()'>返回</a></p>" : "")
                + "</body></html>";
        // With a null base URL, failingUrl is used as the history URL, so the retry page's history
        // entry carries the address that failed.
        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", failingUrl);
    }
}
