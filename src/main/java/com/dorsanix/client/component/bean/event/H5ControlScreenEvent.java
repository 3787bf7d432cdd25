/*
 * Immutable one-flag event: true while the page is being swiped sideways, false once it stops.
 */
package com.dorsanix.client.component.bean.event;

/**
 * H5正在左右滑动时，主页的ViewPager2不响应滑动
 */
public class H5ControlScreenEvent {
    private final boolean isSliding;

    public H5ControlScreenEvent(boolean isSliding) {
        this.isSliding = isSliding;
    }

    public boolean isSliding() {
        return isSliding;
    }
}
