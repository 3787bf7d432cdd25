package com.dorsanix.client.component.activity;

/**
 * 可画中画的直播观看页（横屏）。
 */
public class LiveAudienceActivityForLandscapePIPMode extends LRTCWebActivity {
}
