/*
 * Immutable event for opening a page on the secondary screen: URL, query, flags for a close button
 * and a notice, and the notice data. noticeData is an org.json JSONObject, not the fastjson type
 * used elsewhere.
 */
package com.dorsanix.client.component.bean.event;

import org.json.JSONObject;

/**
 * cmdAppOpenViceScreenUrl：在副屏打开页面。
 */
public class AppOpenViceScreenEvent {
    public final String url;
    public final String query;
    public final boolean isShowClose;
    public final boolean isShowNotice;
    public final JSONObject noticeData;

    public AppOpenViceScreenEvent(String url, String query, boolean isShowClose, boolean isShowNotice, JSONObject noticeData) {
        this.url = url;
        this.query = query;
        this.isShowClose = isShowClose;
        this.isShowNotice = isShowNotice;
        this.noticeData = noticeData;
    }
}
