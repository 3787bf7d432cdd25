/*
 * Immutable pair of a back-key flag and the WebView it applies to; the event holds a strong
 * reference to that WebView for as long as it is kept.
 */
package com.dorsanix.client.component.bean.event;

import android.webkit.WebView;

/**
 * cmdSetH5TakeControl：该 WebView 的返回键是否交给 H5 处理。
 */
public class H5TakeControlEvent {
    public final boolean h5ControlGoBack;
    public final WebView webView;

    public H5TakeControlEvent(boolean h5ControlGoBack, WebView webView) {
        this.h5ControlGoBack = h5ControlGoBack;
        this.webView = webView;
    }
}
