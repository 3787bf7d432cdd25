package com.dorsanix.union.activity;

/**
 * 界面方向为自动时的启动页（清单中 screenOrientation="fullSensor"）。
 */
public class WelcomeActivityAuto extends WelcomeActivity {
}
