/*
 * Robolectric tests that run MainActivity end to end against StubServer, after signing in and
 * storing the same values LoginActivity stores. Each test starts the activity through start and
 * waits with await for asynchronous work such as HTTP calls, package downloads and IM login, while
 * the main looper is pumped. Tests drive the screen through views, EventBus posts, the
 * DorsanixJsApi bridge of its web views or direct activity callbacks. Results are read back from
 * SpUtils, the log table, shown dialogs, started intents and the last JavaScript each web view
 * evaluated. tearDown destroys any live activity and uninitialises the IM SDK after every test.
 */
package com.dorsanix.client.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppLogoutEvent;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.H5ControlScreenEvent;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.bean.WebSocketEntity;
import com.dorsanix.client.component.databases.tabutils.WebSocketUtils;
import com.dorsanix.client.component.fragment.WebFragment;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.im.ChatProvider;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.manager.WebSocketManager;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.TimMessageListenerTest;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.tencent.imsdk.v2.V2TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The main screen against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application. Started activities, services, popups and permissions are checked
     * through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start together with activity. tearDown uses both to destroy an activity a test left
     * running.
     */
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between checks so that
     * background threads can post their results. After 750 failed checks, about 15 s of sleep, it
     * fails with "timed out". A condition that is already true returns without any idling.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 750);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Before
    public void signIn() throws Exception {
        login();
    }

    /** Signs in at the stub server and stores what the login screen stores; returns the token. */
    static String login() throws Exception {
        // Unlike LoginActivity, this uses getString, so a reply missing name or imLoginInfo fails
        // the test here. curTimeMillis is set to now, which makes the session fresh for the next
        // start.
        StubServer.start();
        JSONObject result = JSON.parseObject(OkHttpUtil.getInstance().postSync(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL
                + "user/login", null, "{\"account\":\"13800000001\",\"password\":\"123456\"}")).getJSONObject("serviceResult");
        SpUtils.put("token", result.getString("token"));
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        SpUtils.put("userInfo", result.getString("name"));
        SpUtils.setObject("imLoginInfo", GsonUtils.getInstance().fromJson(result.getString("imLoginInfo"), ImLoginBean.ServiceResultBean.class));
        return result.getString("token");
    }

    @After
    public void tearDown() {
        // Several tests destroy the activity themselves, so this check keeps it from being
        // destroyed twice.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Uninitialising the IM SDK ends its login, so each test's start performs a new IM login.
        V2TIMManager.getInstance().unInitSDK();
    }

    /**
     * Builds the activity with the given intent and runs setup, which takes it through create,
     * start, post-create, resume and visible. Storing controller and activity lets tearDown find
     * it.
     */
    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    /**
     * Starts MainActivity with no extras.
     */
    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    /**
     * Number of items in a RecyclerView's adapter, or 0 while no adapter is set yet, so await can
     * poll before the bar is built.
     */
    private int count(int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * The ViewPager2 that holds the tab pages.
     */
    private ViewPager2 pages() {
        return activity.findViewById(R.id.ly_content);
    }

    /** The H5 package pass is done: both packages unzipped, the tab pages shown and then the update check answered (version 101 > 100). */
    private void awaitPackages() throws InterruptedException {
        await(() -> new File(app.getFilesDir(), "App/workbench/1.0.0/index.html").exists()
                && new File(app.getFilesDir(), "App/home/1.0.0/index.html").exists()
                && pages().getAdapter() != null && pages().getAdapter().getItemCount() == 2
                && ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private WebView sideView() {
        // The side web view is taken as the first child of main_layout.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(0);
    }

    static WebJsFunction bridge(WebView view) {
        // Returns the object registered under the name DorsanixJsApi, through which a page calls
        // the app with webCallApp.
        return (WebJsFunction) shadowOf(view).getJavascriptInterface("DorsanixJsApi");
    }

    static String js(WebView view) {
        // Idles the looper first so that posted evaluateJavascript calls have run, then
        // URL-decodes the latest one. When nothing was evaluated it returns an empty string, so
        // contains checks simply fail.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js == null ? "" : URLDecoder.decode(js, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The web view of tab page position. */
    private WebView page(int position) throws InterruptedException {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is the position. Position 0 is therefore "f0".
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + position) instanceof WebFragment);
        return (WebView) activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static void call(WebView view, String sn, String command, String args) {
        // Builds the bridge request by concatenation. For example, sn loc1, command
        // cmdGetGeolocation and args {} give
        // {"sn":"loc1","command":"cmdGetGeolocation","args":{}}. args is inserted raw, so it must
        // already be JSON.
        bridge(view).webCallApp("{\"sn\":\"" + sn + "\",\"command\":\"" + command + "\",\"args\":" + args + "}");
    }

    private static boolean logged(String text) {
        // Scans every stored LogEntity for the text in its args. Entries without args are skipped.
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
            // Counts AlertDialogs shown so far whose message equals the text. Tests use it to
            // check that a dialog appears exactly once.
            n += dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())) ? 1 : 0;
        }
        return n;
    }

    private static AlertDialog dialogWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first shown AlertDialog with that exact message, or null when none
            // matches.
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
        // Rescans the bar on each poll. A row whose name matches replaces found[0], and a pass
        // without a match keeps the earlier value. An array slot is used because the lambda cannot
        // assign a local variable.
        await(() -> {
            for (int i = 0; i < bar.getChildCount(); i++) {
                TextView text = bar.getChildAt(i).findViewById(R.id.top_right_name);
                found[0] = name.contentEquals(text.getText()) ? bar.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent nextStarted() throws InterruptedException {
        // Waits for an activity start on the application shadow and then consumes it, so
        // successive calls return starts in order.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * First a fresh session: the activity registers with EventBus, builds two tabs and logs into
     * IM with the stored imLoginInfo. Then curTimeMillis is moved 361 hours back. The next start
     * skips EventBus registration and shows the expiry dialog, and its positive button clears the
     * token and returns to the launch activity.
     */
    @Test
    public void sessionCheckValidTokenStartsTheScreenExpiredOneGoesToLogin() throws Exception {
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

    /**
     * Checks the bars drawn from a live toolbar reply, then from the cache while the server is
     * down, then from a reply where one form lacks align.
     */
    @Test
    public void toolbarSplitsFormsLogsTabClicksAndIsDrawnFromCache() throws Exception {
        start();
        await(() -> count(R.id.tabs_rg) == 2 && count(R.id.id_main_top_right_rl) > 0);
        // 只有一个医生机构时隐藏切换机构：右侧为扫一扫、聊天；横屏栏为中间两个加右侧两个
        assertEquals(2, count(R.id.id_main_top_right_rl));
        assertEquals(4, count(R.id.tabs_rg_land));
        // Selecting tab 1 moves the pager and writes a log entry that contains that tab's name.
        activity.onTabClick(1);
        assertEquals(1, pages().getCurrentItem());
        assertTrue(logged("工作台"));
        controller.pause().stop().destroy();

        // 服务器不可用：先画出缓存的菜单，查询失败弹出重试
        StubServer.stop();
        // The finally block restarts the server even when an assertion fails, so later steps still
        // reach it.
        try {
            start();
            assertEquals(2, count(R.id.tabs_rg));
            await(() -> dialogsWith(activity.getString(R.string.txt_query_toolbar_failed)) == 1);
        } finally {
            StubServer.start();
        }
        // 缺 align 的菜单项跳过，其余照常；没有侧栏也不出错
        activity.onQuerySuccess(GsonUtils.getInstance().fromJson("{\"serviceResult\":{\"forms\":[{\"bottombar\":{\"name\":\"旧\",\"type\":\"1\"}},"
                + "{\"bottombar\":{\"name\":\"工作台\",\"type\":\"2\",\"web_app_id\":\"w002\",\"url_path\":\"index.html\",\"align\":\"2\"}}]}}", ToolBarBean.class));
        assertEquals(1, count(R.id.tabs_rg));
        assertEquals(1, pages().getAdapter().getItemCount());
    }

    /**
     * With the bundled zips copied to the cache first, home is unpacked from the cache and
     * workbench is downloaded.
     */
    @Test
    public void packagePassUnzipsShowsPagesOffersTheUpdateAndLoadsTheSideView() throws Exception {
        // 启动页首次启动时放进缓存的内置包：home 从缓存解压，不再下载
        FileUtils.copyFilesFassets(app, "zip", app.getCacheDir().getAbsolutePath());
        start();
        awaitPackages();
        // home's zip never reaches Zip because it was unpacked from the cached copy, while
        // workbench was downloaded into Zip.
        assertFalse(new File(app.getFilesDir(), "Zip/home-1.0.0.zip").exists());
        assertTrue(new File(app.getFilesDir(), "Zip/workbench-1.0.0.zip").exists());
        // The side view loads home's index at LOCAL_HOST:PORT with the #side fragment.
        String side = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT
                + "/home/1.0.0/index.html#side";
        await(() -> side.equals(shadowOf(sideView()).getLastLoadedUrl()));

        // 点头像打开侧栏（开始滑出）并记录点击
        java.util.List<Integer> drawer = new java.util.ArrayList<>();
        ((DrawerLayout) activity.findViewById(R.id.id_drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawer.add(newState);
            }
        });
        activity.findViewById(R.id.id_main_title_icon_iv).performClick();
        // Exactly one state change, STATE_SETTLING, is recorded. The click starts the opening
        // slide and the test does not wait for it to settle.
        assertEquals(java.util.List.of(DrawerLayout.STATE_SETTLING), drawer);
        assertTrue(logged("侧栏"));
    }

    /**
     * The pages still reach two items even though both package downloads fail.
     */
    @Test
    public void failedForcePackageShowsTheFileErrorDialogOnce() throws Exception {
        // 下载目录被占用：两个包都下载失败，强制更新包弹一次错误框，页面照常显示
        assertTrue(new File(app.getFilesDir(), "Zip").createNewFile());
        start();
        await(() -> pages().getAdapter() != null && pages().getAdapter().getItemCount() == 2 && dialogsWith(activity.getString(R.string.txt_file_error)) > 0);
        // An extra idle lets any second error dialog show before counting, so the count proves the
        // dialog appears once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, dialogsWith(activity.getString(R.string.txt_file_error)));
    }

    @Test
    public void organisationTitlePopupAndSwitchRestartsWithTheNewToken() throws Exception {
        // Two organisations are passed as LoadingActivity passes them, but without a
        // selected-position extra.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_DOCTOR_ORGANIZE_LIST, (java.io.Serializable) GsonUtils.getInstance().fromJson(
                "[{\"orgId\":\"org01\",\"orgName\":\"第一人民医院\"},{\"orgId\":\"org02\",\"orgName\":\"城东社区卫生服务中心\"}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO>>() {
                }.getType()));
        start(intent);
        TextView name = activity.findViewById(R.id.id_main_title_icon_text);
        // The title icon shows the first character of the current organisation's name, and
        // userInfo is overwritten with the full name. Without a position extra the first
        // organisation, org01, is current.
        await(() -> "第".contentEquals(name.getText()));
        assertEquals("第一人民医院", SpUtils.get("userInfo", ""));
        // With two organisations the switch button is present. The single-organisation case in the
        // toolbar test has no such button.
        topRight("切换机构").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String token = (String) SpUtils.get("token", "");
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), nextStarted().getComponent());
        assertFalse(token.equals(SpUtils.get("token", "")));
    }

    /**
     * Collects every ScanCodeEvent posted while it is registered.
     */
    public static class Scans {
        final List<ScanCodeEvent> scans = new ArrayList<>();

        @Subscribe
        public void on(ScanCodeEvent event) {
            scans.add(event);
        }
    }

    @Test
    public void topRightScanGivesScanCodeEventAndChatLogsIntoImFirst() throws Exception {
        Scans subscriber = new Scans();
        start();
        // Granting the camera permission first lets the scan button open HWQrcodeActivity
        // directly, with request code 302.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        topRight("扫一扫").performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(302, scan.requestCode);
        assertEquals(HWQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Registered only around receiveResult, so the collected event is the one this result
        // produced.
        EventBus.getDefault().register(subscriber);
        try {
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "QR-1"));
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals("QR-1", subscriber.scans.get(0).getResult());

        // Logging out of IM first shows that the chat button logs in again before opening the chat
        // page for w002 at index.html#chat.
        V2TIMManager.getInstance().logout(null);
        topRight("聊天").performClick();
        Intent chat = nextStarted();
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());
        assertEquals(WebActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("w002", chat.getStringExtra(MainActivity.APPID));
        assertEquals("index.html#chat", chat.getStringExtra(MainActivity.URL));
    }

    @Test
    public void imBadgeVideoCallOfflinePushReplayAndPushToken() throws Exception {
        // The push token is set before start, so it is already known when the IM login completes.
        ThirdPushTokenMgr.getInstance().setThirdPushToken("hms-token");
        start();
        awaitPackages();
        await(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        // 厂商通道的 token 在 IM 登录后交给 IM
        Field config = V2TIMManager.class.getDeclaredField("offlinePushConfig");
        config.setAccessible(true);
        await(() -> {
            try {
                return new com.google.gson.Gson().toJson(config.get(V2TIMManager.getInstance())).contains("hms-token");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // An incoming text from im_u2 makes the chat button's badge show 1.
        V2TIMManager.getInstance().deliverMessage(V2TIMManager.getMessageManager().createTextMessage("在吗"), "im_u2", "张医生", null, null);
        TextView badge = topRight("聊天").findViewById(R.id.top_right_badge);
        await(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));

        // Clears earlier starts, so the asserts that follow see only what the video events cause.
        shadowOf(app).clearNextStartedActivities();
        // IM 登录前一分钟发出的邀请已过期，不申请权限也不打开通话页
        EventBus.getDefault().post(new H5ImVideoEvent(System.currentTimeMillis() - 60_000, "张医生"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // IM 登录后到达的视频邀请：申请相机与麦克风，授权后打开通话页
        V2TIMManager.getInstance().deliverMessage(V2TIMManager.getMessageManager().createCustomMessage(TimMessageListenerTest.CALL.getBytes(), "", null),
                "im_u2", "张医生", null, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_IM_VIDEO_PERMISSION, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A zero-filled int array reports every permission as granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent call = nextStarted();
        assertEquals(ImWebActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("index.html#/main/call", call.getStringExtra(MainActivity.URL));

        // 点通知进入：离线推送的会话页在回到前台时打开
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.KEY_IM_NOTIFY_MSG,
                ChatProvider.createTextOfflineCustomBean("im_u2", "张医生", "1", "index.html#/chat/im_u2")));
        // Pausing and resuming brings the activity back to the foreground, which opens the chat
        // page carried by the notification extra.
        controller.pause().resume();
        Intent replay = nextStarted();
        assertEquals(WebActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("index.html#/chat/im_u2", replay.getStringExtra(MainActivity.URL));
    }

    /**
     * Asks for the location twice from tab page 0: once granted, answered under loc1 with the
     * shadow's GPS coordinates, and once denied, answered under loc2 with the denial text.
     */
    @Test
    public void locationRepliesToThePageThatAskedGrantedAndDenied() throws Exception {
        start();
        awaitPackages();
        WebView page = page(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        call(page, "loc1", "cmdGetGeolocation", "{}");
        await(() -> js(page).contains("appCallWeb('loc1'") && js(page).contains("120.15") && js(page).contains("30.27"));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call(page, "loc2", "cmdGetGeolocation", "{}");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Each permission is answered with -1, which is PERMISSION_DENIED, under request code 801.
        activity.onRequestPermissionsResult(801, asked, java.util.stream.IntStream.range(0, asked.length).map(i -> -1).toArray());
        await(() -> js(page).contains("appCallWeb('loc2'") && js(page).contains(activity.getString(R.string.txt_location_permission_deny)));
    }

    /**
     * The proxy flag is set on the shared config before start. The drained service list must then
     * include WebsocketsProxyService.
     */
    @Test
    public void gatewayServiceStartsOnResumeAppMsgAsksForOverlayOtherPushesReachH5() throws Exception {
        DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy = true;
        start();
        List<String> services = new ArrayList<>();
        // Drains every started service intent from the shadow, in order.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(WebsocketsProxyService.class.getName()));

        // An appMsg push asks for the overlay permission through the system settings screen.
        EventBus.getDefault().post(new AppWebSocketMessageEvent("{\"serviceResult\":{\"type\":\"appMsg\",\"content\":\"停机维护\"}}"));
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG, overlay.requestCode);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        // A notice push is forwarded to the side view through appCallWebV2 with sn
        // appSendDataToH5, type 2000 and the content text.
        EventBus.getDefault().post(new AppWebSocketMessageEvent("{\"serviceResult\":{\"type\":\"notice\",\"content\":\"新公告\"}}"));
        String pushed = js(sideView());
        assertTrue(pushed, pushed.contains("appCallWebV2") && pushed.contains("\"sn\":\"appSendDataToH5\"") && pushed.contains("\"type\":\"2000\"") && pushed.contains("新公告"));
    }

    /**
     * Each bridge command sent from the side view is answered in that same view, under the sn it
     * was sent with.
     */
    @Test
    public void commandsAtTheActivityReplyToTheSideView() throws Exception {
        DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy = false;
        start();
        await(() -> count(R.id.tabs_rg) == 2);
        WebView side = sideView();
        call(side, "i1", "getAppInfo", "{}");
        // Replies take the form javascript:DorsanixJsApi.appCallWeb('sn', ...), so each step waits
        // on its own sn.
        await(() -> js(side).startsWith("javascript:DorsanixJsApi.appCallWeb('i1'"));
        call(side, "p1", "getAppProxyData", "{\"url\":\"demo/getNoticeList\",\"method\":\"POST\",\"data\":{}}");
        await(() -> js(side).contains("appCallWeb('p1'") && js(side).contains("\"opFlag\":true"));
        // V2 的代理请求经网关返回
        activity.onWebsocketEvent(new WebSocketProxyResultEvent(activity.toString(), "{\"opFlag\":true}", "s2", "s2,getAppProxyData", "2.0"));
        assertTrue(js(side).contains("appCallWebV2('{\"sn\":\"s2\",\"command\":\"getAppProxyData\",\"data\":{\"opFlag\":true},\"version\":\"2.0\"}')"));
        String token = (String) SpUtils.get("token", "");
        // refreshToken must reply under r1 and also store a new token.
        call(side, "r1", "refreshToken", "{}");
        await(() -> js(side).contains("appCallWeb('r1'") && !token.equals(SpUtils.get("token", "")));
        // An unknown command gets a reply carrying the not-achieved text rather than no reply.
        call(side, "u1", "noSuchCommand", "{}");
        await(() -> js(side).contains("appCallWeb('u1'") && js(side).contains(activity.getString(R.string.txt_h5_protocol_not_achieved)));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // scanQRCode from the page opens HWQrcodeActivity once the camera permission is granted.
        call(side, "q1", "scanQRCode", "{}");
        assertEquals(HWQrcodeActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void filePickedForATabPageReachesThatPage() throws Exception {
        start();
        WebView page = page(0);
        // cmdChooseFile starts a picker for result. Returning a file URI sends the file's name to
        // the page that asked, under f1.
        call(page, "f1", "cmdChooseFile", "{}");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), "report.pdf");
        // Four bytes are enough, since only the file name is checked in the reply.
        java.nio.file.Files.write(file.toPath(), "%PDF".getBytes());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        await(() -> js(page).contains("appCallWeb('f1'") && js(page).contains("report.pdf"));
    }

    @Test
    public void websocketSupportTestAfterSignInRecordsTheStubServersAnswers() throws Exception {
        // Closes any socket left over before start.
        WebSocketManager.getInstance().closeWebSocket();
        start();
        // 每 10 秒一次心跳，共十次，每次都有回复
        for (int i = 0; i < 12 && WebSocketUtils.getInstance().queryAllDevices().isEmpty(); i++) {
            Thread.sleep(500);
            // Each pass sleeps 500 ms for the real socket and then advances the main looper by 10
            // s. Up to 12 passes cover the ten heartbeats, and the loop stops as soon as a record
            // exists.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        WebSocketEntity record = WebSocketUtils.getInstance().queryAllDevices().get(0);
        assertEquals(1, record.getIsSupport());
        assertEquals(10, record.getPingTimes());
        assertEquals(10, record.getPongTimes());
        assertFalse(WebSocketManager.getInstance().startWebSocket());
    }

    @Test
    public void backKeyGoesToH5ThenNativeAfterTwoQuickPresses() throws Exception {
        start();
        awaitPackages();
        WebView page = page(0);
        // With h5ControlGoBack set to true, the first back press goes to the page as a goBack
        // action.
        call(page, "b1", "cmdSetH5TakeControl", "{\"h5ControlGoBack\":true}");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(js(page).contains("\"action\":\"goBack\""));
        // 1 秒内第二次：按原生处理，页面不能后退时提示再按一次退出
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.txt_exit_app_tips)));
        // The second press also clears the fragment's H5 control flag.
        assertFalse(((WebFragment) activity.getSupportFragmentManager().findFragmentByTag("f0")).isH5ControlGoBack());
        // After another URL is loaded, the third press is handled natively and the page goes back
        // until it has no history left.
        page.loadUrl("http://127.0.0.1/next.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(page.canGoBack());
    }

    @Test
    public void navStyleBarsAndLandscapePhone() throws Exception {
        start();
        await(() -> count(R.id.tabs_rg) == 2);
        View title = activity.findViewById(R.id.id_main_title_rl);
        WebView page = page(0);
        // configNav replies under n1 with opFlag true, paints the title bar in the given colour
        // and keeps the style under n1 for getTbStyleBean.
        call(page, "n1", "configNav", "{\"bgColor\":\"#FF0000\",\"alpha\":1,\"webviewY\":1}");
        await(() -> js(page).startsWith("javascript:DorsanixJsApi.appCallWeb('n1','{\"opFlag\":true"));
        assertEquals(Color.RED, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals("#FF0000", activity.getTbStyleBean("n1").getBgColor());
        // AppFunctionShowEvent with code 1 hides and then shows the title bar. DisplayEvent hidden
        // hides it again. Code 2 with false locks the start drawer closed.
        EventBus.getDefault().post(new AppFunctionShowEvent(false, 1));
        assertEquals(View.GONE, title.getVisibility());
        EventBus.getDefault().post(new AppFunctionShowEvent(true, 1));
        assertEquals(View.VISIBLE, title.getVisibility());
        EventBus.getDefault().post(new DisplayEvent("hidden"));
        assertEquals(View.GONE, title.getVisibility());
        EventBus.getDefault().post(new AppFunctionShowEvent(false, 2));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawable.getDrawerLockMode(android.view.Gravity.START));
        // H5ControlScreenEvent(true) turns off swiping between pages.
        EventBus.getDefault().post(new H5ControlScreenEvent(true));
        assertFalse(pages().isUserInputEnabled());
        controller.pause().stop().destroy();

        // 横屏手机：隐藏状态栏，用左侧菜单
        RuntimeEnvironment.setQualifiers("+land");
        start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void sharePopupSendsTheChosenPlatform() throws Exception {
        start();
        ArgsShareView share = new ArgsShareView();
        share.setShareType("text");
        share.setTitle("标题");
        share.setDescription("内容");
        EventBus.getDefault().post(new ShareEvent(share));
        // Idles so that the popup opened in response to the event is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Clicking the weixinghaoyou target closes the popup.
        popup.getContentView().findViewById(R.id.weixinghaoyou).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        // 本机没有微信：提示先安装
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.txt_install_wx_first)));
    }

    @Test
    public void logoutByEventSettingsResultAndBridgeAndTheFifteenMinuteReturn() throws Exception {
        start();
        await(() -> count(R.id.tabs_rg) == 2);
        // Tab 1 is selected so that the return after a long absence can be seen resetting the
        // pager to tab 0.
        activity.onTabClick(1);
        // TencentIMEvent(200) logs switchBack, and TencentIMEvent(100) below logs switchFront.
        EventBus.getDefault().post(new TencentIMEvent(200));
        assertTrue(logged("switchBack"));
        // 在后台已过 16 分钟
        Field background = MainActivity.class.getDeclaredField("startTimeMillions");
        background.setAccessible(true);
        // startTimeMillions is private, so reflection moves it 16 minutes back. That puts the
        // absence past the fifteen minutes named in the test, and the front event resets the pager
        // to tab 0.
        background.setLong(activity, System.currentTimeMillis() - 16 * 60_000L);
        EventBus.getDefault().post(new TencentIMEvent(100));
        assertTrue(logged("switchFront"));
        assertEquals(0, pages().getCurrentItem());

        // 设置页退出登录
        ToolBarBean.ServiceResultBean.SiderbarsBean settings = GsonUtils.getInstance().fromJson("{\"type\":\"1\"}", ToolBarBean.ServiceResultBean.SiderbarsBean.class);
        activity.onTabSelected(settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, opened).setup().get().findViewById(R.id.setting_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals("", SpUtils.get("token", ""));
        controller.pause().stop().destroy();

        // H5 的 cmdAppLogout 与 AppLogoutEvent
        signIn();
        start();
        // cmdAppLogout from the side view logs out immediately. The last part checks the same
        // outcome through AppLogoutEvent.
        call(sideView(), "o1", "cmdAppLogout", "{}");
        assertTrue(activity.isFinishing());
        assertEquals("", SpUtils.get("token", ""));
        controller.pause().stop().destroy();
        signIn();
        start();
        EventBus.getDefault().post(new AppLogoutEvent());
        assertTrue(activity.isFinishing());
    }
}
