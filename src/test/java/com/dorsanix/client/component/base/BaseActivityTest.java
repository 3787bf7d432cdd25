/*
 * Checks BaseActivity helpers under Robolectric: a single-permission check against the shadow
 * application's grants, the app-details settings intent, and the loading dialog's text and
 * dismissal.
 */
package com.dorsanix.client.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dorsanix.client.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void permissionCheckAndAppSettings() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Robolectric grants no permissions by default, so the check starts false and turns true
        // only after grantPermissions on the same application.
        assertFalse(activity.checkSinglePermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.checkSinglePermission(Manifest.permission.CAMERA));

        activity.openAppSettings();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI must be "package:" plus this app's package name so the details screen opens
        // for this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void loadingDialogShowsItsTextAndHides() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.showLoading("加载中");
        // Called twice in a row; the latest dialog is expected to show the second text.
        activity.showLoading("正在打印…");
        // Idled before each check so any show or dismiss posted to the main looper has run.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在打印…", ((TextView) dialog.findViewById(R.id.loading_text)).getText().toString());

        activity.hideLoading();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
