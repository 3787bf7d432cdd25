/*
 * Checks the share helpers in a Robolectric activity. With no share app installed, shareText and
 * QyWxShareImage each only show an install prompt and start nothing. Once a package named
 * QYWX_PACKAGE_NAME is registered, QyWxshareWeb starts an ACTION_SEND aimed at that package.
 */
package com.dorsanix.client.component.utils.wxUtuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxShareUtilsTest {

    @Test
    public void eachShareSaysSoWhenItsAppIsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxShareUtils.shareText(activity, "标题", "内容", 0);
        // The main looper is idled before the toast is read, so a toast posted to it is shown.
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装微信后，再进行分享！", ShadowToast.getTextOfLatestToast());

        WxShareUtils.QyWxShareImage(activity, "http://127.0.0.1:1/a.png");
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装企业微信后，再进行分享！", ShadowToast.getTextOfLatestToast());
        // Neither share call started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weComWebShareSendsTitleDescriptionAndLinkToWeCom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weCom = new PackageInfo();
        weCom.packageName = WxShareUtils.QYWX_PACKAGE_NAME;
        // Registering the package in the shadow package manager is what makes the install check
        // pass.
        shadowOf(activity.getPackageManager()).installPackage(weCom);

        WxShareUtils.QyWxshareWeb(activity, "http://127.0.0.1/page", "标题", "", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(WxShareUtils.QYWX_PACKAGE_NAME, intent.getPackage());
        // With an empty description, the expected text is just the title, a newline and the link.
        assertEquals("标题\nhttp://127.0.0.1/page", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
