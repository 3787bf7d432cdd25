package com.dorsanix.client.component.bean;

/**
 * 音视频信令 data 中的 call_type（1 语音，2 视频）。
 */
public class H5ImVideoDataBean {
    private String call_type;

    public String getCall_type() {
        return call_type;
    }
}
