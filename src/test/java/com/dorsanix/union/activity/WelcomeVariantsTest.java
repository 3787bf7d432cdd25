/*
 * Checks which welcome class classByOrentation returns. With no customSettings stored, setting
 * orientation 2 on the manager still gives WelcomeActivity; once customSettings holds orientation
 * 2, the landscape variant comes back, and a later setOrientation(1) gives the auto one.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 启动页按界面方向设置选变体；未设置时为竖屏的 WelcomeActivity。 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVariantsTest {

    @Test
    public void orientationSettingPicksTheVariant() {
        Context context = RuntimeEnvironment.getApplication();
        // Resets the singleton field, so a manager left by another test in the same JVM cannot
        // carry its state in.
        ReflectionHelpers.setStaticField(OrientationManager.class, "instance", null);
        OrientationManager.getInstance(context).setOrientation(2);
        assertEquals(WelcomeActivity.class, WelcomeActivity.classByOrentation(context));

        SharedPreferencesUtil.saveStringData("customSettings", "{\"orientation\":\"2\"}");
        assertEquals(WelcomeActivityLandscape.class, WelcomeActivity.classByOrentation(context));
        OrientationManager.getInstance(context).setOrientation(1);
        assertEquals(WelcomeActivityAuto.class, WelcomeActivity.classByOrentation(context));
    }
}
