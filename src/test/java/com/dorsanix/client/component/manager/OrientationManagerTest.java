/*
 * Checks how OrientationManager reads the orientation stored as JSON under "customSettings" and
 * how it notifies listeners. With nothing stored, a phone starts at 3 and a sw720dp tablet at 1,
 * while the static checks report not set and not portrait. A stored "2" reads as landscape. A
 * listener added twice is held once, and it hears every setOrientation, even one that repeats the
 * current value.
 */
package com.dorsanix.client.component.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorsanix.client.component.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {
    private Context context;

    @Before
    public void setUp() {
        // The static checks take this context to read the stored settings.
        context = RuntimeEnvironment.getApplication();
        // 单例按进程创建一次，每个用例从头读取设备配置
        ReflectionHelpers.setStaticField(OrientationManager.class, "instance", null);
    }

    @Test
    public void nothingStoredMeansNotSetAndPhoneStartsPortrait() {
        assertTrue(OrientationManager.isAppOrientationNotSet(context));
        assertEquals(3, OrientationManager.getInstance(context).getCurrentOrientation());
        // The current orientation is 3, yet the portrait check is false. The static checks read
        // the stored setting, not the manager's starting value.
        assertFalse(OrientationManager.isAppOrientationPortrait(context));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletStartsOnAuto() {
        // The sw720dp qualifier makes the device a tablet, which starts at 1; the test later
        // treats 1 as auto.
        assertEquals(1, OrientationManager.getInstance(context).getCurrentOrientation());
    }

    @Test
    public void storedOrientationIsReadAndListenersHearEachChange() {
        SharedPreferencesUtil.saveStringData("customSettings", "{\"orientation\":\"2\"}");
        OrientationManager manager = OrientationManager.getInstance(context);
        assertEquals(2, manager.getCurrentOrientation());
        assertTrue(OrientationManager.isAppOrientationLandscape(context));
        assertFalse(OrientationManager.isAppOrientationAuto(context));

        List<Integer> heard = new ArrayList<>();
        OrientationManager.OnOrientationChangeListener listener = heard::add;
        manager.addListener(listener);
        // Adding the same listener again does not duplicate it: heard gets one entry per change.
        manager.addListener(listener);
        manager.setOrientation(1);
        // Setting the value it already has still notifies the listener.
        manager.setOrientation(1);
        assertEquals(List.of(1, 1), heard);
        // setOrientation also stores the value, because this static check reads storage and now
        // reports auto.
        assertTrue(OrientationManager.isAppOrientationAuto(context));

        manager.removeListener(listener);
        // The listener is gone, so this change is not heard and heard stays at two entries.
        manager.setOrientation(3);
        assertEquals(2, heard.size());
        assertTrue(OrientationManager.isAppOrientationPortrait(context));
    }

    @Test
    public void unparsableSettingsCountAsSet() {
        // JSON that fails to parse counts as set. An empty orientation value, stored next, counts
        // as not set.
        SharedPreferencesUtil.saveStringData("customSettings", "{orientation");
        assertFalse(OrientationManager.isAppOrientationNotSet(context));
        SharedPreferencesUtil.saveStringData("customSettings", "{\"orientation\":\"\"}");
        assertTrue(OrientationManager.isAppOrientationNotSet(context));
    }
}
