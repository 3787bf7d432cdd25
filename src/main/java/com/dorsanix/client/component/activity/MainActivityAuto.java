package com.dorsanix.client.component.activity;

/**
 * 主界面（跟随重力感应，方向在清单中声明）。
 */
public class MainActivityAuto extends MainActivity {
}
