/*
 * Both constructors call initSettings, so a view inflated from XML and one created in code get the
 * same configuration: JavaScript, DOM storage, file and content access, mixed content, autoplay, a
 * wide viewport, no zoom and no scrollbars.
 */
package com.dorsanix.client.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * H5页面用的WebView：开启JS、本地存储、文件访问、混合内容和自动播放。
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        initSettings();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets page scripts call window.open without a user click.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // H5包由本地http服务提供，接口可能是https
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Lets audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Together with overview mode this honours the page's viewport meta tag and fits wider
        // pages to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 不跟随系统字体大小缩放页面
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
