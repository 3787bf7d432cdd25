package com.dorsanix.client.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.PopupWindow;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.im.ChatProvider;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.tencent.imsdk.v2.V2TIMManager;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.AppUpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * J10–J25: the main screen against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 750);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        JSONObject result = JSON.parseObject(OkHttpUtil.getInstance().postSync(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL
                + "user/login", null, "{\"account\":\"13800000001\",\"password\":\"123456\"}")).getJSONObject("serviceResult");
        SpUtils.put("token", result.getString("token"));
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        SpUtils.put("userInfo", result.getString("name"));
        SpUtils.setObject("imLoginInfo", GsonUtils.getInstance().fromJson(result.getString("imLoginInfo"), ImLoginBean.ServiceResultBean.class));
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    private int count(int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private ViewPager2 pages() {
        return activity.findViewById(R.id.ly_content);
    }

    /** The H5 package pass is done: both packages unzipped and the tab pages shown. */
    private void awaitPackages() throws InterruptedException {
        await(() -> new File(app.getFilesDir(), "App/workbench/1.0.0/index.html").exists()
                && new File(app.getFilesDir(), "App/home/1.0.0/index.html").exists()
                && pages().getAdapter() != null && pages().getAdapter().getItemCount() == 2);
    }

    private WebView sideView() {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(0);
    }

    static WebJsFunction bridge(WebView view) {
        return (WebJsFunction) shadowOf(view).getJavascriptInterface("DorsanixJsApi");
    }

    static String js(WebView view) throws Exception {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js == null ? "" : URLDecoder.decode(js, "UTF-8");
    }

    private static boolean logged(String text) {
        for (LogEntity log : DorsanixCloudApplication.getDaoSession().getLogEntityDao().loadAll()) {
            if (log.getArgs() != null && log.getArgs().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static int dialogsWith(String message) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())) ? 1 : 0;
        }
        return n;
    }

    private static AlertDialog dialogWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }


    /** The top-right button named name, once the bar has drawn it. */
    private View topRight(String name) throws InterruptedException {
        RecyclerView bar = activity.findViewById(R.id.id_main_top_right_rl);
        View[] found = new View[1];
        await(() -> {
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView text = bar.getChildAt(i).findViewById(R.id.top_right_name);
                found[0] = name.contentEquals(text.getText()) ? bar.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void j10SessionCheckValidTokenStartsTheScreenExpiredOneGoesToLogin() throws Exception {
        start();
        assertTrue(EventBus.getDefault().isRegistered(activity));
        await(() -> count(R.id.tabs_rg) == 2);
        assertEquals(com.tencent.imsdk.v2.V2TIMManager.V2TIM_STATUS_LOGINED, com.tencent.imsdk.v2.V2TIMManager.getInstance().getLoginStatus());
        controller.pause().stop().destroy();

        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis() - 361 * 3600_000L));
        start();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        dialogWith("您的登录信息已失效,请退出重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", SpUtils.get("token", ""));
        assertTrue(activity.isFinishing());
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void j11ToolbarSplitsFormsLogsTabClicksAndIsDrawnFromCache() throws Exception {
        start();
        await(() -> count(R.id.tabs_rg) == 2 && count(R.id.id_main_top_right_rl) > 0);
        // 只有一个医生机构时隐藏切换机构：右侧为扫一扫、聊天；横屏栏为中间两个加右侧两个
        assertEquals(2, count(R.id.id_main_top_right_rl));
        assertEquals(4, count(R.id.tabs_rg_land));
        activity.onTabClick(1);
        assertEquals(1, pages().getCurrentItem());
        assertTrue(logged("工作台"));
        controller.pause().stop().destroy();

        // 服务器不可用：先画出缓存的菜单，查询失败弹出重试
        StubServer.stop();
        try {
            start();
            assertEquals(2, count(R.id.tabs_rg));
            await(() -> dialogsWith(activity.getString(R.string.txt_query_toolbar_failed)) == 1);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void j12j13j25PackagePassUnzipsPagesLoadsTheSideViewAndOffersTheUpdate() throws Exception {
        start();
        awaitPackages();
        String side = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT
                + "/home/1.0.0/index.html#side";
        await(() -> side.equals(shadowOf(sideView()).getLastLoadedUrl()));
        // J25：服务器上的内部版本 101 高于本机 100
        await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());

        // J13：点头像打开侧栏（开始滑出）并记录点击
        java.util.List<Integer> drawer = new java.util.ArrayList<>();
        ((DrawerLayout) activity.findViewById(R.id.id_drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawer.add(newState);
            }
        });
        activity.findViewById(R.id.id_main_title_icon_iv).performClick();
        assertEquals(java.util.List.of(DrawerLayout.STATE_SETTLING), drawer);
        assertTrue(logged("侧栏"));
    }

    @Test
    public void j12FailedForcePackageShowsTheFileErrorDialogOnce() throws Exception {
        // 下载目录被占用：两个包都下载失败，强制更新包弹一次错误框，页面照常显示
        assertTrue(new File(app.getFilesDir(), "Zip").createNewFile());
        start();
        await(() -> pages().getAdapter() != null && pages().getAdapter().getItemCount() == 2 && dialogsWith(activity.getString(R.string.txt_file_error)) > 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, dialogsWith(activity.getString(R.string.txt_file_error)));
    }

    @Test
    public void j14OrganisationTitlePopupAndSwitchRestartsWithTheNewToken() throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_DOCTOR_ORGANIZE_LIST, (java.io.Serializable) GsonUtils.getInstance().fromJson(
                "[{\"orgId\":\"org01\",\"orgName\":\"第一人民医院\"},{\"orgId\":\"org02\",\"orgName\":\"城东社区卫生服务中心\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO>>() {
                }.getType()));
        start(intent);
        TextView name = activity.findViewById(R.id.id_main_title_icon_text);
        await(() -> "第".contentEquals(name.getText()));
        assertEquals("第一人民医院", SpUtils.get("userInfo", ""));
        topRight("切换机构").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String token = (String) SpUtils.get("token", "");
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        await(() -> !token.equals(SpUtils.get("token", "")));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), nextStarted().getComponent());
    }

    public static class Scans {
        final List<ScanCodeEvent> scans = new ArrayList<>();

        @Subscribe
        public void on(ScanCodeEvent event) {
            scans.add(event);
        }
    }

    @Test
    public void j15TopRightScanGivesScanCodeEventAndChatLogsIntoImFirst() throws Exception {
        Scans subscriber = new Scans();
        start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        topRight("扫一扫").performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(302, scan.requestCode);
        assertEquals(HWQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        EventBus.getDefault().register(subscriber);
        try {
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "QR-1"));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals("QR-1", subscriber.scans.get(0).getResult());

        V2TIMManager.getInstance().logout(null);
        topRight("聊天").performClick();
        Intent chat = nextStarted();
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("w002", chat.getStringExtra(MainActivity.APPID));
        assertEquals("index.html#chat", chat.getStringExtra(MainActivity.URL));
    }

    @Test
    public void j17j18ImBadgeVideoCallOfflinePushReplayAndPushToken() throws Exception {
        ThirdPushTokenMgr.getInstance().setThirdPushToken("hms-token");
        start();
        awaitPackages();
        await(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        // J18：厂商通道的 token 在 IM 登录后交给 IM
        Field config = V2TIMManager.class.getDeclaredField("offlinePushConfig");
        config.setAccessible(true);
        await(() -> {
            try {
                return new com.google.gson.Gson().toJson(config.get(V2TIMManager.getInstance())).contains("hms-token");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        V2TIMManager.getInstance().deliverMessage(V2TIMManager.getMessageManager().createTextMessage("在吗"), "im_u2", "张医生", null, null);
        TextView badge = topRight("聊天").findViewById(R.id.top_right_badge);
        await(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app).clearNextStartedActivities();
        EventBus.getDefault().post(new H5ImVideoEvent(System.currentTimeMillis(), "张医生"));
        Intent call = nextStarted();
        assertEquals(ImWebActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("index.html#/main/call", call.getStringExtra(MainActivity.URL));

        // 点通知进入：离线推送的会话页在回到前台时打开
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_IM_NOTIFY_MSG,
                ChatProvider.createTextOfflineCustomBean("im_u2", "张医生", "1", "index.html#/chat/im_u2")));
        controller.pause().resume();
        Intent replay = nextStarted();
        assertEquals(WebActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("index.html#/chat/im_u2", replay.getStringExtra(MainActivity.URL));
    }
}
