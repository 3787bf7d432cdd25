/*
 * A WebActivity whose window keeps the screen on, shows over the lock screen and turns the screen
 * on when it appears.
 */
package com.dorsanix.client.component.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * IM 音视频通话页：通话期间屏幕常亮，锁屏时也显示。
 */
public class ImWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
