/*
 * Exercises BaseWebActivity's JavaScript bridge, share popup and foreground/background events
 * under Robolectric. js() idles the main looper and reads the last script evaluated on the shadow
 * WebView, so every reply is checked through that one value. The bridge test swaps the activity's
 * myWebView for a bare MyWebView. The lifecycle test listens on the default EventBus for
 * TencentIMEvent statuses.
 */
package com.dorsanix.client.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.view.MyWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

    private static String js(MyWebView view) {
        // Idling first ensures a posted evaluation has run, so the last script is the one just
        // sent.
        ShadowLooper.idleMainLooper();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void appCallWebRepliesInV1AndV2FormatsUrlEncoded() throws Exception {
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class).setup().get();
        MyWebView view = new MyWebView(activity);
        // Assigned so replies triggered by events, which target the activity's own view, land on
        // the view that js() reads.
        activity.myWebView = view;

        // V1：H5 传来的 sn 单独作参数，数据原样编码，空格为 %20
        activity.appCallWeb(view, "sn1", "{\"a\":\"x y\"}");
        // Expected V1 shape: sn and URL-encoded data as two quoted arguments, with the space in "x
        // y" encoded as %20, not +.
        assertEquals("javascript:DorsanixJsApi.appCallWeb('sn1','%7B%22a%22%3A%22x%20y%22%7D')", js(view));

        // V2："sn,command" 包成 {sn, command, data, version}
        activity.appCallWeb(view, "sn2,getAppProxyData", "{\"opFlag\":true}", "3.0");
        String v2 = js(view);
        assertTrue(v2.startsWith("javascript:DorsanixJsApi.appCallWebV2('"));
        // The substring skips the "('" opening and the trailing "')" (length minus 2), leaving
        // only the encoded JSON to decode and compare.
        assertEquals("{\"sn\":\"sn2\",\"command\":\"getAppProxyData\",\"data\":{\"opFlag\":true},\"version\":\"3.0\"}",
                URLDecoder.decode(v2.substring(v2.indexOf("('") + 2, v2.length() - 2), "UTF-8"));

        // APP 主动消息经 AppCallWebEvent 到达本页的 WebView，也是 V2
        EventBus.getDefault().register(activity);
        EventBus.getDefault().post(new AppCallWebEvent("appSendDataToH5", "{\"k\":1}"));
        EventBus.getDefault().unregister(activity);
        String pushed = URLDecoder.decode(js(view), "UTF-8");
        // For app-initiated messages the command name doubles as the sn, and no version field is
        // expected.
        assertTrue(pushed, pushed.endsWith("appCallWebV2('{\"sn\":\"appSendDataToH5\",\"command\":\"appSendDataToH5\",\"data\":{\"k\":1}}')"));

        // 空数据不回复
        activity.appCallWeb(view, "sn3", "");
        // Empty data sends nothing, so the last evaluated script is still the pushed one.
        assertEquals(pushed, URLDecoder.decode(js(view), "UTF-8"));
    }

    @Test
    public void sharePopupHandsEachPlatformToTheListenerAndCloses() {
        BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        // Each platform button gets a fresh popup; a click must pass the view to the listener and
        // dismiss the popup.
        for (int id : new int[]{R.id.weixinghaoyou, R.id.pengyouquan, R.id.qywx_share}) {
            activity.showSharePop(v -> clicked.add(v.getId()));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(id).performClick();
            assertFalse(popup.isShowing());
        }
        activity.showSharePop(v -> clicked.add(v.getId()));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel dismisses without calling the listener, so clicked holds only the three platform
        // ids, in order.
        popup.getContentView().findViewById(R.id.share_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of(R.id.weixinghaoyou, R.id.pengyouquan, R.id.qywx_share), clicked);
    }

    /**
     * Records each TencentIMEvent status in arrival order; public so EventBus can reach the
     * subscriber method.
     */
    public static class ImEvents {
        final List<Integer> statuses = new ArrayList<>();

        @Subscribe
        public void on(TencentIMEvent event) {
            statuses.add(event.getStatus());
        }
    }

    @Test
    public void applicationPostsBackgroundAndForeground() {
        ImEvents events = new ImEvents();
        EventBus.getDefault().register(events);
        try {
            ActivityController<BaseWebActivity> controller = Robolectric.buildActivity(BaseWebActivity.class).setup();
            // setup() leaves the activity resumed; stopping and then restarting it should post one
            // background and one foreground status.
            controller.pause().stop();
            controller.restart().start().resume();
            // 200 is expected when going to the background and 100 when coming back, matching the
            // order of lifecycle calls.
            assertEquals(List.of(200, 100), events.statuses);
        } finally {
            // Unregistering in finally keeps the subscriber off the shared default bus even if an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }
}
