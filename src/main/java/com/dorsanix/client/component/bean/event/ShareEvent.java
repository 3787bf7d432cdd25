/*
 * Immutable wrapper around one ArgsShareView; the reference is final, but the wrapped bean's
 * setters still allow changes.
 */
package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.argsbean.ArgsShareView;

/**
 * 请求主页弹出分享框，分享内容见 ArgsShareView
 */
public class ShareEvent {
    private final ArgsShareView msg;

    public ShareEvent(ArgsShareView msg) {
        this.msg = msg;
    }

    public ArgsShareView getMsg() {
        return msg;
    }
}
