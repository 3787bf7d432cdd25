/*
 * Immutable event holding the display mode string; the value is not checked here and passes
 * through as is.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 主页标题栏显示方式："show"（延迟显示）、"hidden"、"visisable"
 */
public class DisplayEvent {
    private final String disPlay;

    public DisplayEvent(String disPlay) {
        this.disPlay = disPlay;
    }

    public String getDisPlay() {
        return disPlay;
    }
}
