/*
 * Shows an H5 page over a transparent background: it reuses WebActivity, and once the parent's
 * onCreate has built myWebView, it clears that WebView's background to transparent.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

/**
 * 透明背景的H5页面（cmdAppOpenUrl 的 bgTransparent）：窗口主题透明，WebView 不画背景。
 */
public class WebTransparentActivity extends WebActivity {

    public static Class<?> classByOrentation(Context context) {
        return WebTransparentActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
    }
}
