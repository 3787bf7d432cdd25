/*
 * Holds the signalling message as two strings; data is raw JSON text and needs a second parse.
 */
package com.dorsanix.client.component.bean;

/**
 * IM 自定义消息中的音视频信令：actionType 与 data（JSON 字符串）。
 */
public class H5ImVideoBean {
    private String actionType;
    private String data;

    public String getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }
}
