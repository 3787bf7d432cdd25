package com.dorsanix.client.component.activity;

/**
 * 可画中画的直播观看页（竖屏）。
 */
public class LiveAudienceActivityForPIPMode extends LRTCWebActivity {
}
