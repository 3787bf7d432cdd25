/*
 * Drives the web screens through intents and the page bridge, then checks what they load and how
 * they react. The first test saves the package settings returned by client/queryZipSetting and
 * opens WebActivity as pushNewView. It waits until the page URL built from the saved package is
 * loaded and its files exist, then shows that popView finishes the activity. The second test opens
 * the picture-in-picture live screen and shows that only the page's window-status command, not a
 * posted event, switches it into picture-in-picture mode. Both tests rely on MainActivityTest's
 * login, await and bridge helpers.
 */
package com.dorsanix.client.component.activity;

import static com.dorsanix.client.component.activity.MainActivityTest.await;
import static com.dorsanix.client.component.activity.MainActivityTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.PicInPicEvent;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The web screens that pushNewView / cmdAppOpenUrl / live open.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The Robolectric application, used both as the intent context and as the target of shadowOf
     * checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushNewViewDownloadsTheMissingPackageLoadsItsLocalPageAndPopViewCloses() throws Exception {
        // The token from login authorises the settings request below, which is sent through
        // postSync.
        String token = MainActivityTest.login();
        // 资源包信息已保存（启动页做的），包还没下载
        JSONArray apps = JSON.parseObject(OkHttpUtil.getInstance().postSync(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL
                + "client/queryZipSetting", token, "{}")).getJSONObject("serviceResult").getJSONArray("webApps");
        // Each webApps entry is stored with its bean form and raw JSON, so the screen has package
        // info while the package files are still absent.
        for (int i = 0; i < apps.size(); i++) {
            FileUtils.saveDataToFile(apps.getJSONObject(i).toJavaObject(PlistPackageBean.class), apps.getJSONObject(i).toJSONString());
        }
        Intent intent = new Intent(app, WebActivity.class).putExtra(WebJsFunction.FROM, WebJsFunction.PUSH_NEW_VIEW)
                .putExtra(MainActivity.APPID, "w002").putExtra(MainActivity.URL, "index.html#list").putExtra("query", "from=home")
                .putExtra(WebJsFunction.IS_BACK_TITLE_BAR, true).putExtra("topTitle", "工作台");
        // setup() runs create, start and resume, so the title bar and WebView are built before the
        // assertions read them.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_title_bar).getVisibility());
        assertEquals("工作台", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        // The WebView is read as the first child of web_container rather than found by id.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        // Expected URL: LOCAL_HOST + ":" + PORT + "/workbench/1.0.0/" + "index.html#list" +
        // "?from=home", so app id w002 resolves to package workbench/1.0.0, and the query is
        // appended after the fragment.
        String url = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT
                + "/workbench/1.0.0/index.html#list?from=home";
        // The URL is only loaded once the package is fetched, so the test polls instead of
        // asserting right away.
        await(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        // The package is unpacked under files/App/<package>/<version>.
        assertTrue(new java.io.File(app.getFilesDir(), "App/workbench/1.0.0/index.html").exists());

        // The activity is checked as finishing straight after this call, so popView has to finish
        // it before webCallApp returns.
        bridge(web).webCallApp("{\"sn\":\"p1\",\"command\":\"popView\",\"args\":{}}");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void pipScreenOpensTheUrlAndEntersPictureInPictureWhenItsPageAsks() {
        // The shadow package manager reports the picture-in-picture feature, which the final
        // isInPictureInPictureMode check relies on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        Intent intent = new Intent(app, LiveAudienceActivityForPIPMode.class).putExtra(WebJsFunction.FROM, WebJsFunction.CMD_APP_OPEN_URL)
                .putExtra(MainActivity.URL, "http://127.0.0.1/live/index.html");
        ActivityController<LiveAudienceActivityForPIPMode> controller = Robolectric.buildActivity(LiveAudienceActivityForPIPMode.class, intent).setup();
        LiveAudienceActivityForPIPMode activity = controller.get();
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        // With FROM set to cmdAppOpenUrl the screen loads the URL exactly as given and hides its
        // title bar.
        assertEquals("http://127.0.0.1/live/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.web_title_bar).getVisibility());
        // Posting PicInPicEvent by itself leaves the activity out of picture-in-picture mode, as
        // the next assertion shows.
        EventBus.getDefault().post(new PicInPicEvent(2, "LRTCWebActivity"));
        assertFalse(activity.isInPictureInPictureMode());
        // 页面的 cmdLrtcWindowStatus 2
        bridge(web).webCallApp("{\"sn\":\"w1\",\"command\":\"cmdLrtcWindowStatus\",\"args\":{\"windowStatus\":2}}");
        // windowStatus 2 sent through the bridge switches into picture-in-picture before
        // webCallApp returns.
        assertTrue(activity.isInPictureInPictureMode());
        controller.pause().stop().destroy();
    }
}
