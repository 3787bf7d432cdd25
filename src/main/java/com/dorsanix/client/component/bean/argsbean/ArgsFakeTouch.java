/*
 * Keeps the point as one string; nothing in this bean parses it or checks its "x,y" form.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdAppFakeTouch 参数：fakeTouchPoint 为 "x,y"。
 */
public class ArgsFakeTouch {
    private String fakeTouchPoint;

    public String getFakeTouchPoint() {
        return fakeTouchPoint;
    }

    public void setFakeTouchPoint(String fakeTouchPoint) {
        this.fakeTouchPoint = fakeTouchPoint;
    }
}
