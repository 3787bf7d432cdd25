/*
 * Lets the user pick the interface orientation and log out. The radio group starts at the value
 * OrientationManager reports. Each change is written into the customSettings JSON in
 * SharedPreferencesUtil and then applied with OrientationManager.setOrientation. Logout only posts
 * AppLogoutEvent and closes this page, leaving the rest to its subscribers.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.event.AppLogoutEvent;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 设置页：界面方向（1=自动，2=横向，3=纵向，存入 customSettings）和退出登录（AppLogoutEvent）。
 */
public class SettingActivity extends AppCompatActivity {
    private static final String CUSTOM_SETTINGS = "customSettings";

    public static Class<?> classByOrentation(Context context) {
        return SettingActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        RadioGroup orientationGroup = findViewById(R.id.setting_orientation_rg);
        int orientation = OrientationManager.getInstance(this).getCurrentOrientation();
        // Any value other than 2 or 3 selects the auto button.
        orientationGroup.check(orientation == 2 ? R.id.setting_orientation_landscape
                : orientation == 3 ? R.id.setting_orientation_portrait : R.id.setting_orientation_auto);
        // The listener is attached after the initial check, so it fires only for changes the user
        // makes.
        orientationGroup.setOnCheckedChangeListener((group, checkedId) ->
                saveOrientation(checkedId == R.id.setting_orientation_landscape ? 2 : checkedId == R.id.setting_orientation_portrait ? 3 : 1));
        findViewById(R.id.setting_logout).setOnClickListener(v -> {
            EventBus.getDefault().post(new AppLogoutEvent());
            finish();
        });
    }

    private void saveOrientation(int orientation) {
        try {
            // Reads the stored JSON, or "{}" when none is saved, and changes only the orientation
            // key, so other custom settings are kept; the value is stored as a string, for example
            // "2" for landscape.
            JSONObject settings = new JSONObject(SharedPreferencesUtil.getStringData(CUSTOM_SETTINGS, "{}"));
            settings.put("orientation", String.valueOf(orientation));
            SharedPreferencesUtil.saveStringData(CUSTOM_SETTINGS, settings.toString());
        } catch (Exception e) {
            LogUtil.log("SettingActivity.saveOrientation() error:" + e.getMessage());
        }
        // Runs even when saving failed, so the choice takes effect now though it may not be
        // persisted.
        OrientationManager.getInstance(this).setOrientation(orientation);
    }
}
