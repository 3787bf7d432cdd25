package com.dorsanix.client.component.activity;

/**
 * 主界面（横屏，方向在清单中声明）。
 */
public class MainActivityLandscape extends MainActivity {
}
