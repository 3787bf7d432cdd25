package com.dorsanix.client.component.activity;

/**
 * 横屏的音视频通话页（清单里 screenOrientation 为 landscape）。
 */
public class LRTCWebActivityForLandscape extends LRTCWebActivity {
}
