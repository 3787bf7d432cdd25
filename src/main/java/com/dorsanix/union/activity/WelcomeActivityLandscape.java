package com.dorsanix.union.activity;

/**
 * 界面方向为横向时的启动页（清单中 screenOrientation="sensorLandscape"）。
 */
public class WelcomeActivityLandscape extends WelcomeActivity {
}
