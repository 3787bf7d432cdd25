/*
 * Immutable show or hide event for one home-page area; type values outside those in the class
 * comment are not rejected here.
 */
package com.dorsanix.client.component.bean.event;

/**
 * H5控制主页功能显示隐藏：type 1 顶部tab栏，2 侧栏
 */
public class AppFunctionShowEvent {
    private final boolean isShow;
    private final int type;

    public AppFunctionShowEvent(boolean isShow, int type) {
        this.isShow = isShow;
        this.type = type;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getType() {
        return type;
    }
}
