/*
 * Sends bridge commands as an H5 page would and checks every effect a command can have: the reply
 * JavaScript the WebView evaluates, activities and services started, EventBus events, preferences
 * and database rows. Before each test open() logs in, opens WebActivity on a fixed URL and
 * registers the test on EventBus, so the on(...) subscribers collect events that last() searches
 * newest-first. send() only fires a command, while ask() also waits for the reply naming that sn
 * and returns it. started() waits for and consumes the next recorded activity start. After each
 * test close() stops the local server, unregisters, shuts down the IM SDK and destroys the
 * activity if it is still alive.
 */
package com.dorsanix.client.component.activity;

import static com.dorsanix.client.component.activity.MainActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.printservice.PrintService;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppOpenViceScreenEvent;
import com.dorsanix.client.component.bean.event.H5ControlScreenEvent;
import com.dorsanix.client.component.bean.event.IDCardReadEvent;
import com.dorsanix.client.component.bean.event.LRTCCallStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCScreenShareStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCWindowStatusEvent;
import com.dorsanix.client.component.bean.event.RefreshAppEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.service.AppKeepAliveService;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.SignInTest;
import com.dorsanix.union.activity.WelcomeActivityAuto;
import com.dorsanix.union.activity.WelcomeActivityLandscape;
import com.tencent.imsdk.v2.V2TIMCallback;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Bridge commands sent as an H5 page sends them, replies read from the page's evaluated JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJsFunctionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so events added on whichever thread posts them can be read by the test
     * while it iterates.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebView web;

    @Before
    public void open() throws Exception {
        // The login leaves a token in SpUtils, which savePackageInfo reads.
        MainActivityTest.login();
        controller = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra(WebJsFunction.FROM, WebJsFunction.CMD_APP_OPEN_URL).putExtra(MainActivity.URL, "http://127.0.0.1/h5/index.html")).setup();
        activity = controller.get();
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        // Registration comes after the activity is set up, so events posted while it was being
        // created are not recorded.
        EventBus.getDefault().register(this);
        // The IM SDK is started before every test because the live-room navigation and
        // conversation-list tests use its login state.
        V2TIMManager.getInstance().initSDK(app, 1400000001, null);
    }

    @After
    public void close() throws Exception {
        // Stops the local web server that savePackageInfo's loading screen can start, so it does
        // not carry over into the next test.
        SignInTest.stopLocalServer();
        EventBus.getDefault().unregister(this);
        V2TIMManager.getInstance().unInitSDK();
        // Only an activity that is not yet destroyed is driven through pause, stop and destroy, so
        // the lifecycle is never run twice.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * One subscriber per event type, since EventBus picks subscribers by parameter type; each one
     * only records the event.
     */
    @Subscribe
    public void on(IDCardReadEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(AppFunctionShowEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(H5ControlScreenEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(RefreshAppEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(ScanCodeEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LRTCWindowStatusEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LRTCScreenShareStatusEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LRTCCallStatusEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(AppOpenViceScreenEvent e) {
        events.add(e);
    }

    @SuppressWarnings("unchecked")
    private <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return (T) events.get(i);
            }
        }
        return null;
    }

    /**
     * The envelope is built by plain concatenation: args must already be JSON text and sn and
     * command are inserted unescaped. For example send("a1","x","{}") sends
     * {"sn":"a1","command":"x","args":{}}.
     */
    private void send(String sn, String command, String args) {
        MainActivityTest.bridge(web).webCallApp("{\"sn\":\"" + sn + "\",\"command\":\"" + command + "\",\"args\":" + args + "}");
    }

    /** Sends the command and waits for the page's reply to sn; returns the decoded JavaScript. */
    private String ask(String sn, String command, String args) throws InterruptedException {
        send(sn, command, args);
        // The "('sn'" pattern matches the start of a V1 appCallWeb('sn',...) reply. V2 replies
        // have no such prefix, so the V2 calls wait on "\"sn\":\"...\"" instead.
        await(() -> MainActivityTest.js(web).contains("('" + sn + "'"));
        return MainActivityTest.js(web);
    }

    /**
     * Expected V1 success reply. For example ok("a1","{}") gives
     * javascript:DorsanixJsApi.appCallWeb('a1','{"opFlag":true,"serviceResult":{}}').
     */
    private static String ok(String sn, String serviceResult) {
        return "javascript:DorsanixJsApi.appCallWeb('" + sn + "','{\"opFlag\":true,\"serviceResult\":" + serviceResult + "}')";
    }

    private Intent started() throws InterruptedException {
        // Polls until a start is recorded, then removes it, so each call returns the next start.
        // Starts that are not consumed are what a later started() call in the same test sees.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Linear search over every stored protocol result; returns null when no row has that sn. V2
     * rows are stored under "sn,command", as in "a2,cmdIDCardReaderClose".
     */
    private JSProtocolExecuteResultEntity row(String sn) {
        for (JSProtocolExecuteResultEntity e : DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao().loadAll()) {
            if (sn.equals(e.getSn())) {
                return e;
            }
        }
        return null;
    }

    private void savePackageInfo() throws Exception {
        // Fetches the package settings with the token that login stored.
        JSONArray apps = JSON.parseObject(OkHttpUtil.getInstance().postSync(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL
                + "client/queryZipSetting", (String) SpUtils.get("token", ""), "{}")).getJSONObject("serviceResult").getJSONArray("webApps");
        for (int i = 0; i < apps.size(); i++) {
            FileUtils.saveDataToFile(apps.getJSONObject(i).toJavaObject(PlistPackageBean.class), apps.getJSONObject(i).toJSONString());
        }
        // 登录后的加载页启动本地 web 服务，再进入主页
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void commandsAreStoredRepliedInV1AndV2FormUploadedAndCleanedLater() throws Exception {
        // The V1 reply must match the success form exactly, with an empty serviceResult.
        assertEquals(ok("a1", "{}"), ask("a1", "cmdIDCardReaderClose", "{}"));
        // Storing and uploading happen after the reply, so the test waits until the row exists, is
        // marked uploaded and records its command.
        await(() -> row("a1") != null && row("a1").isUploadStatus() && "cmdIDCardReaderClose".equals(row("a1").getCommand()));
        assertEquals("{\"opFlag\":true,\"serviceResult\":{}}", row("a1").getResultData());
        // The upload reaches the backend started by StubServer, whose jsProtocol log holds the
        // row's sn.
        assertTrue(StubServer.start().backend().logs("jsProtocol").toString().contains("\"sn\":\"a1\""));

        // The V2 call splits args into config and data. Its reply goes through appCallWebV2 as one
        // JSON object carrying sn, command and data.
        MainActivityTest.bridge(web).webCallAppV2("{\"sn\":\"a2\",\"command\":\"cmdIDCardReaderClose\",\"version\":\"2.0\",\"args\":{\"config\":{},\"data\":{}}}");
        await(() -> MainActivityTest.js(web).contains("\"sn\":\"a2\""));
        String v2 = MainActivityTest.js(web);
        assertTrue(v2, v2.startsWith("javascript:DorsanixJsApi.appCallWebV2('{\"sn\":\"a2\",\"command\":\"cmdIDCardReaderClose\",\"data\":{") && v2.contains("\"opFlag\":true"));
        // The V2 row's sn is the call's sn joined to its command by a comma.
        await(() -> row("a2,cmdIDCardReaderClose") != null && row("a2,cmdIDCardReaderClose").isUploadStatus());
        // getAppProxyData 的回复带上命令名，记录仍按原 sn 标为已上传
        MainActivityTest.bridge(web).webCallAppV2("{\"sn\":\"a4\",\"command\":\"getAppProxyData\",\"version\":\"2.0\",\"args\":{\"config\":{},\"data\":{\"url\":\"demo/echo\",\"method\":\"POST\",\"parameters\":{}}}}");
        await(() -> row("a4") != null && row("a4").isUploadStatus());
        // 距上次清理超过 15 分钟：下一次回复时删掉已上传的记录
        WebJsFunction.setLastCleanJsProtocolDatatimeInmill(0);
        ask("a3", "cmdIDCardReaderClose", "{}");
        // After the clean-up, the uploaded a1 and a2 rows are gone while the row for a3, the reply
        // that triggered it, is still stored.
        await(() -> row("a1") == null && row("a2,cmdIDCardReaderClose") == null && row("a3") != null);
    }

    @Test
    public void statusNetDeviceAndIdCardReader() throws Exception {
        String net = ask("n1", "queryNetStatus", "{}");
        // Under Robolectric's default network the reply carries status 1.
        assertTrue(net, net.contains("\"opFlag\":true") && net.contains("\"status\":1"));
        // cmdGetDeviceStatus reports idCard as 0 in this environment.
        assertTrue(ask("d1", "cmdGetDeviceStatus", "{}").contains("\"idCard\":0"));
        assertTrue(ask("c1", "cmdIDCardReaderOpen", "{}").contains("\"opFlag\":true"));
        // Opening the reader posts an IDCardReadEvent with isOpen true, and closing it posts one
        // with isOpen false.
        assertTrue(last(IDCardReadEvent.class).isOpen());
        ask("c2", "cmdIDCardReaderClose", "{}");
        assertFalse(last(IDCardReadEvent.class).isOpen());
    }

    @Test
    public void mediaPickersViewersAndRecorder() throws Exception {
        // 相机先申请权限（拍照本身见 MediaPickerHelperTest；FileProvider 的路径缓存跨测试保留，这里不拍）
        send("m1", "cmdUseCamera", "{}");
        // With camera permission not granted, cmdUseCamera requests exactly CAMERA.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Drops the start recorded by that permission request, so the next read returns the
        // picker's intent.
        shadowOf(activity).getNextStartedActivityForResult();
        // With storage permission granted, the media and file choosers are started at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        send("m2", "cmdChooseMedia", "{\"type\":\"video\"}");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        send("m3", "cmdChooseFile", "{}");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The viewer replies at once and receives its sources through the static
        // ImageViewActivity.LOCAL_MEDIA_LIST, not through intent extras.
        assertEquals(ok("v1", "{}"), ask("v1", "cmdFullScreenShowMedia", "{\"type\":\"image\",\"source\":[\"http://127.0.0.1/a.png\"],\"backgroundAlpha\":0.5}"));
        assertEquals(ImageViewActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.png", ImageViewActivity.LOCAL_MEDIA_LIST.get(0).getOriginalPath());
        // openChatFile type 1 opens PlayerActivity, and type 3 opens ReaderActivity with the URL
        // in the FILE_URL extra.
        send("f1", "openChatFile", "{\"type\":1,\"fileUrl\":\"http://127.0.0.1/a.mp4\"}");
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
        send("f2", "openChatFile", "{\"type\":3,\"fileUrl\":\"http://127.0.0.1/a.pdf\"}");
        Intent reader = started();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.pdf", reader.getStringExtra(WebJsFunction.FILE_URL));
        // currentVideoId reaches the started screen as CURRENT_VIDEO_ID, and the bridge then
        // reports the record screen as opened.
        assertEquals(ok("r1", "{}"), ask("r1", "cmdAppOpenRecordVideo", "{\"currentVideoId\":\"7\",\"recordList\":\"[]\"}"));
        assertEquals("7", started().getStringExtra(WebJsFunction.CURRENT_VIDEO_ID));
        assertTrue(MainActivityTest.bridge(web).isOpenedRecordSmallVideoActivity());
    }

    @Test
    public void navigationOpensEachScreenAndFetchesTheOfflinePackageFirst() throws Exception {
        // pushNewView turns web_app_id into the APPID extra and passes topTitle through.
        send("p1", "pushNewView", "{\"web_app_id\":\"w002\",\"url_path\":\"index.html#list\",\"query\":\"a=1\",\"isBackTitleBar\":true,\"topTitle\":\"工作台\"}");
        Intent push = started();
        assertEquals("w002", push.getStringExtra(MainActivity.APPID));
        assertEquals("工作台", push.getStringExtra("topTitle"));
        // Config type web with bgTransparent true selects WebTransparentActivity.
        send("o1", "cmdAppOpenUrl", "{\"url\":\"http://10.0.0.9/page.html\",\"title\":\"页\",\"config\":{\"type\":\"web\",\"bgTransparent\":true}}");
        assertEquals(WebTransparentActivity.class.getName(), started().getComponent().getClassName());
        // Camera and audio are granted first so the call type goes straight to ImWebActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        send("o2", "cmdAppOpenUrl", "{\"url\":\"http://10.0.0.9/call.html\",\"config\":{\"type\":\"call\"}}");
        assertEquals(ImWebActivity.class.getName(), started().getComponent().getClassName());
        // The live type passes roomId as ROOM_ID and also logs the IM SDK in, as the following
        // login-status check shows.
        send("o3", "cmdAppOpenUrl", "{\"url\":\"http://10.0.0.9/live.html\",\"config\":{\"type\":\"live\",\"roomId\":\"r9\"}}");
        Intent live = started();
        assertEquals(LiveAudienceActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("r9", live.getStringExtra(WebJsFunction.ROOM_ID));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());

        // 本地资源包地址：包未解压时先下载解压再打开
        savePackageInfo();
        String local = "http://127.0.0.1:" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/workbench/1.0.0/index.html";
        send("o4", "cmdAppOpenUrl", "{\"url\":\"" + local + "\",\"config\":{\"type\":\"web\"}}");
        Intent offline = started();
        assertEquals(WebActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals(local, offline.getStringExtra(MainActivity.URL));
        assertTrue(new File(app.getFilesDir(), "App/workbench/1.0.0/index.html").exists());
        // The URL-encoded form of the same address is also recognised and opens WebActivity.
        send("o5", "cmdAppOpenUrl", "{\"url\":\"" + java.net.URLEncoder.encode(local, "UTF-8") + "\",\"config\":{\"type\":\"web\"}}");
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());

        // cmdLrtcOpenMainWindow replies success and opens LRTCWebActivity.
        assertEquals(ok("l1", "{}"), ask("l1", "cmdLrtcOpenMainWindow", "{\"url\":\"http://10.0.0.9/lrtc.html\",\"title\":\"会诊\"}"));
        assertEquals(LRTCWebActivity.class.getName(), started().getComponent().getClassName());
        // liveOpen with flag 1 opens the picture-in-picture live screen.
        assertEquals(ok("l2", "{}"), ask("l2", "liveOpen", "{\"url\":\"http://10.0.0.9/live.html\",\"flag\":1,\"config\":{\"roomId\":\"r9\"}}"));
        assertEquals(LiveAudienceActivityForPIPMode.class.getName(), started().getComponent().getClassName());
        // config.isShow is carried into the posted AppOpenViceScreenEvent as isShowClose.
        assertEquals(ok("s1", "{}"), ask("s1", "cmdAppOpenViceScreenUrl", "{\"url\":\"http://10.0.0.9/vice.html\",\"query\":\"x=1\",\"config\":{\"isShow\":true}}"));
        assertTrue(last(AppOpenViceScreenEvent.class).isShowClose);
        // cmdShowDeivceSettingView opens the system settings screen through
        // Settings.ACTION_SETTINGS.
        send("s2", "cmdShowDeivceSettingView", "{}");
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        // cmdReOpenApp starts the package's own launch component.
        send("s3", "cmdReOpenApp", "{}");
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started().getComponent());
    }

    @Test
    public void h5CacheSetGetClearAndMissingKey() throws Exception {
        // getCache leaves out unknown keys: "none" does not appear, so serviceResult holds only
        // {"k":"v1"}.
        assertTrue(ask("h1", "setCache", "{\"key\":\"k\",\"value\":\"v1\"}").contains(app.getString(R.string.txt_saved_successfully)));
        assertTrue(ask("h2", "getCache", "{\"keys\":[\"k\",\"none\"]}").contains("\"serviceResult\":{\"k\":\"v1\"}"));
        assertTrue(ask("h3", "clearCache", "{\"keys\":[\"k\"]}").contains(app.getString(R.string.txt_cleared_successfully)));
        // After clearCache the same lookup returns an empty serviceResult.
        assertTrue(ask("h4", "getCache", "{\"keys\":[\"k\"]}").contains("\"serviceResult\":{}"));
        // 门户内：按门户应用 id 分开保存
        PortalH5ToAppBean portal = new PortalH5ToAppBean();
        portal.setArgs(new PortalH5ToAppBean.ArgsBean());
        portal.getArgs().setId("p9");
        ProtalUtils.getInstance().setPortalH5ToAppBean(portal);
        try {
            ask("h6", "setCache", "{\"key\":\"k\",\"value\":\"v2\"}");
            // Inside the portal, value v2 is stored under "p9-k", and the portal's key list is
            // stored as the JSON array ["k"] under H_5_CACHE + "p9".
            assertEquals("v2", SpUtils.getH5Cache("p9-k", "", false));
            assertEquals("[\"k\"]", SpUtils.get(WebJsFunction.H_5_CACHE + "p9", ""));
            assertTrue(ask("h7", "getCache", "{\"keys\":[\"k\"]}").contains("\"serviceResult\":{\"k\":\"v2\"}"));
        } finally {
            // Clears the portal bean even when an assertion fails, so later commands use
            // non-portal storage.
            ProtalUtils.getInstance().setPortalH5ToAppBean(null);
        }
        // A setCache call without a key fails with opFlag false and the key-data error text.
        String missing = ask("h5", "setCache", "{\"value\":\"v\"}");
        assertTrue(missing.contains("\"opFlag\":false") && missing.contains(app.getString(R.string.txt_js_key_data_error)));
    }

    @Test
    public void resourcePackageInfoDownloadsTheMissingPackageAndOnlineUrlsAreDownloaded() throws Exception {
        savePackageInfo();
        String reply = ask("g1", "getResourcePackageInfo", "{\"url\":\"http://127.0.0.1/home/index.html\"}");
        assertTrue(reply, reply.contains("\"local_path\":\"http://127.0.0.1:" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/home/1.0.0/")
                && reply.contains("\"is_downloaded\":true"));
        assertTrue(new File(app.getFilesDir(), "App/home/1.0.0/index.html").exists());
        // A URL on another host yields only is_downloaded true, with no local_path.
        assertTrue(ask("g2", "getResourcePackageInfo", "{\"url\":\"http://10.0.0.9/x/index.html\"}").endsWith("\"serviceResult\":{\"is_downloaded\":true}}')"));
    }

    @Test
    public void sharingPromptsToInstallTheMissingApps() throws Exception {
        send("w0", "cmdShareImage", "{\"type\":\"weixin\",\"url\":\"http://127.0.0.1/a.png\"}");
        // The toast is posted to the main looper, so the looper is idled before checking it.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_install_wx_first)));
        // QQ_APP_ID is given a value before the loop, so the qq case runs with an id configured.
        DorsanixCloudApplication.getAppConfigDataBean().QQ_APP_ID = "1101";
        // An inline base64 image data URL that is sent as the image argument.
        String image = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        String[][] prompts = {{"weixin", app.getString(R.string.txt_install_wx_first)}, {"friendCircle", app.getString(R.string.txt_install_wx_first)},
                {"qyweixin", app.getString(R.string.txt_install_qywx_first)}, {"qq", "请先安装qq后，再进行分享！"}, {"weibo", "请先安装微博后，再进行分享！"},
                {"dingding", "请先安装钉钉后，再进行分享！"}};
        for (String[] prompt : prompts) {
            // Toasts are reset each round, so showedToast only sees the current platform's prompt.
            ShadowToast.reset();
            // The reply reports status 1 even though the target app is absent; the install prompt
            // comes separately as a toast.
            assertTrue(ask(prompt[0], "cmdShareImageData", "{\"platform\":\"" + prompt[0] + "\",\"image\":\"" + image + "\"}").contains("\"status\":1"));
            ShadowLooper.idleMainLooper();
            assertTrue(prompt[0], ShadowToast.showedToast(prompt[1]));
        }
        // 保存到相册：先存成 jpg
        ask("phone", "cmdShareImageData", "{\"platform\":\"phone\",\"image\":\"" + image + "\"}");
        // The phone platform writes the image as a .jpg file; list()[0] takes the first entry in
        // the external Pictures directory.
        assertTrue(FileUtils.getExternalFilesDir(app, Environment.DIRECTORY_PICTURES).list()[0].endsWith(".jpg"));
        assertEquals(ok("mp", "{}"), ask("mp", "cmdAppShareMiniProgram", "{\"userName\":\"gh_1\",\"path\":\"/p\"}"));
        // The mini-program reply comes first and its install toast later, so the test waits for
        // the toast.
        await(() -> ShadowToast.showedToast(app.getString(R.string.txt_install_wx_first)));
    }

    /** The page's renderer: the web view prints its page as a one-page PDF. */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            return new PrintDocumentAdapter() {
                public void onLayout(PrintAttributes old, PrintAttributes now, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder("page.pdf").setPageCount(1).build(), true);
                }

                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        out.write("%PDF-1.4".getBytes());
                        callback.onWriteFinished(pages);
                    } catch (IOException e) {
                        callback.onWriteFailed(e.getMessage());
                    }
                }
            };
        }
    }

    @Test
    @Config(shadows = PrintingWebView.class)
    public void printDomNoPluginGoesToItsHandlerWithPluginPdfGoesToPrinting() throws Exception {
        send("pr1", "cmdAppPrintDom", "{\"printerSize\":\"A5\"}");
        ShadowLooper.idleMainLooper();
        // With no print service installed, cmdAppPrintDom shows a dialog carrying the
        // missing-plugin message.
        assertEquals(app.getString(R.string.txt_printer_plugin_missing), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(ok("pr2", "{}"), ask("pr2", "cmdPrintData", "{\"content\":\"x\"}"));
        // 装有打印插件：页面生成 PDF 后交给系统打印（本机没有打印功能，PrintManager 记下后返回）
        ComponentName plugin = new ComponentName("com.print.plugin", "com.print.plugin.PrintSvc");
        // Registers a service and gives it a PrintService.SERVICE_INTERFACE filter, so the app
        // finds an installed print plugin.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, new IntentFilter(PrintService.SERVICE_INTERFACE));
        send("pr3", "cmdAppPrintDom", "{\"printerSize\":\"A5\"}");
        ShadowLooper.idleMainLooper();
        // The PDF produced by the shadow adapter is saved as PDFTest.pdf in the external DCIM
        // directory.
        File pdf = new File(FileUtils.getExternalFilesDir(app, Environment.DIRECTORY_DCIM), "PDFTest.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(pdf.toPath())));
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void permissionStatusAndApply() throws Exception {
        // Only audio is granted, so the status reports CAMERA false and RECORD_AUDIO true, and a
        // permission request goes out with REQUEST_CODE_PERMISSION.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String status = ask("q1", "cmdGetSystemPermissionStatus", "{\"permissionList\":[{\"name\":\"android.permission.CAMERA\",\"desc\":\"相机\"},"
                + "{\"name\":\"android.permission.RECORD_AUDIO\",\"desc\":\"麦克风\"}]}");
        assertTrue(status, status.contains("\"android.permission.CAMERA\":false") && status.contains("\"android.permission.RECORD_AUDIO\":true"));
        assertEquals(WebJsFunction.REQUEST_CODE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // 已拒绝且需引导：提示去设置
        ask("q2", "cmdGetSystemPermissionStatus", "{\"permissionList\":[{\"name\":\"android.permission.CAMERA\",\"desc\":\"相机\",\"isGuid\":true}]}");
        // With isGuid set for a denied permission, the settings-guide dialog names the permission
        // by its desc.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("相机"));
        assertEquals(ok("q3", "{}"), ask("q3", "cmdApplySystemPermission", "{\"permissionList\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]}"));
        // cmdApplySystemPermission requests only the entries not yet granted, which here is CAMERA
        // alone.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void screenControlPostsItsEventsDebouncesSlidingAndTurnsTheScreen() throws Exception {
        ask("x1", "cmdAppFunctionVisible", "{\"type\":2,\"data\":{\"isShow\":false}}");
        assertEquals(2, last(AppFunctionShowEvent.class).getType());
        ask("x2", "cmdSetH5TakeControl", "{\"h5ControlGoBack\":true}");
        // h5ControlGoBack from the args is set straight on the activity field.
        assertTrue(activity.h5ControlGoBack);
        ask("x3", "cmdSetH5ControlScreen", "{\"isSliding\":true}");
        // isSliding true is posted as an event right away.
        assertTrue(last(H5ControlScreenEvent.class).isSliding());
        ask("x4", "cmdSetH5ControlScreen", "{\"isSliding\":false}");
        // isSliding false is delayed: after 400 ms the newest event still says sliding, and after
        // 100 ms more (500 ms in all) the false event has arrived.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(last(H5ControlScreenEvent.class).isSliding());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(last(H5ControlScreenEvent.class).isSliding());
        ask("x5", "cmdSetViewOrientation", "{\"orientation\":\"landscape\"}");
        // The orientation landscape maps to SCREEN_ORIENTATION_LANDSCAPE, and normal maps to
        // SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ask("x6", "cmdSetViewOrientation", "{\"orientation\":\"normal\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ask("x7", "cmdAppRefreshInfo", "{\"type\":\"user\"}");
        assertEquals("user", last(RefreshAppEvent.class).getType());
        ask("x8", "h5NoticeBaseDataChanged", "{}");
        // h5NoticeBaseDataChanged is passed on as a ScanCodeEvent whose sn is
        // appNoticeBaseDataChanged.
        assertEquals("appNoticeBaseDataChanged", last(ScanCodeEvent.class).getSn());
        // send rather than ask: the test waits for no reply and only checks the posted event.
        send("x9", "cmdLrtcWindowStatus", "{\"windowStatus\":3}");
        assertNotNull(last(LRTCWindowStatusEvent.class));
        ask("x10", "cmdGetWebRTCVideoStream", "{\"videoStreamCategory\":1,\"type\":\"start\"}");
        assertEquals("start", last(LRTCScreenShareStatusEvent.class).message);
        ask("x11", "cmdLrtcH5NotifyApp", "{\"type\":\"callStatus\",\"data\":{\"callStatus\":\"end\"}}");
        assertEquals("end", last(LRTCCallStatusEvent.class).callStatus);
    }

    @Test
    public void deviceDialVolumeVibrateKeepAlive() throws Exception {
        send("t1", "callTel", "{\"phone\":\"10086\"}");
        // callTel starts an activity whose data is a tel: URI built from the phone argument.
        assertEquals("tel:10086", started().getDataString());
        assertEquals(ok("t2", "{}"), ask("t2", "volumeUp", "{}"));
        send("t3", "cmdSetMobileVibrate", "{}");
        ShadowLooper.idleMainLooper();
        // cmdSetMobileVibrate vibrates for 200 ms.
        assertEquals(200L, shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(ok("t5", "{}"), ask("t5", "cmdAppKeepAlive", "{\"title\":\"通话中\",\"description\":\"保持连接\",\"isKeepAlive\":true}"));
        // isKeepAlive true starts AppKeepAliveService with the title in extra_title, and false
        // stops it.
        Intent alive = shadowOf(app).getNextStartedService();
        assertEquals(AppKeepAliveService.class.getName(), alive.getComponent().getClassName());
        assertEquals("通话中", alive.getStringExtra("extra_title"));
        ask("t6", "cmdAppKeepAlive", "{\"title\":\"\",\"description\":\"\",\"isKeepAlive\":false}");
        assertEquals(AppKeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void customSettingsStoredAndAppliedReportBehaviorLogged() throws Exception {
        // Chooses the orientation that is not current: a current value of 1 gives 2, anything else
        // gives 1.
        int other = OrientationManager.getInstance(activity).getCurrentOrientation() == 1 ? 2 : 1;
        assertTrue(ask("c1", "cmdSetCustomSettings", "{\"customSettings\":{\"orientation\":\"" + other + "\",\"font\":\"big\"}}").contains("保存成功"));
        assertEquals(other, (int) OrientationManager.getInstance(activity).getCurrentOrientation());
        // 换了方向：按新方向重新打开启动页，清空原任务栈
        Intent restart = started();
        // Orientation 2 restarts through WelcomeActivityLandscape and any other value through
        // WelcomeActivityAuto, with exactly NEW_TASK and CLEAR_TASK set as flags.
        assertEquals((other == 2 ? WelcomeActivityLandscape.class : WelcomeActivityAuto.class).getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // All customSettings, font included, are stored as JSON under CUSTOM_SETTINGS.
        assertTrue(SharedPreferencesUtil.getStringData(WebJsFunction.CUSTOM_SETTINGS, "").contains("\"font\":\"big\""));

        assertTrue(ask("b1", "reportBehavior", "{\"event\":\"click\",\"page\":\"home\"}").contains("用户行为保存成功"));
        // The behaviour is stored as a log row with fromType "1" and the args JSON; get(0) reads
        // the first stored row.
        LogEntity log = DorsanixCloudApplication.getDaoSession().getLogEntityDao().loadAll().get(0);
        assertEquals("1", log.getFromType());
        assertTrue(log.getArgs().contains("\"page\":\"home\""));
    }

    @Test
    public void conversationListLeavesOutLiveRooms() throws Exception {
        // Both login callbacks do nothing; the test polls the login status instead.
        V2TIMManager.getInstance().login("im_u1", "sig", new V2TIMCallback() {
            public void onSuccess() {
            }

            public void onError(int code, String desc) {
            }
        });
        await(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        // Delivers one direct message and one in the AVChatRoom group live1. The reply lists the
        // direct peer, leaves out the live room and reports isFinished true.
        V2TIMManager.getInstance().deliverMessage(V2TIMManager.getMessageManager().createTextMessage("在吗"), "im_u2", "张医生", null, null);
        V2TIMManager.getInstance().deliverMessage(V2TIMManager.getMessageManager().createTextMessage("直播"), "im_u3", "主播", "live1", "AVChatRoom");
        String reply = ask("i1", "getConversationList", "{\"nextSeq\":0,\"count\":10}");
        assertTrue(reply, reply.contains("张医生") && !reply.contains("live1") && reply.contains("\"isFinished\":true"));
    }

    @Test
    public void componentCallsReplyAsTheComponentBusAnswers() throws Exception {
        String noList = ask("e1", "executeSQL", "{}");
        // executeSQL without sqlModelList fails locally with the SQL error text.
        assertTrue(noList.contains("\"opFlag\":false") && noList.contains(app.getString(R.string.txt_js_sql_error)));
        // With a list, the reply carries success false, as does getBrokerInfo.
        assertTrue(ask("e2", "executeSQL", "{\"sqlModelList\":[{\"sql\":\"select 1\"}]}").contains("\"success\":false"));
        assertTrue(ask("e3", "getBrokerInfo", "{}").contains("\"success\":false"));
        // cmdSecondScreenShow is only sent; its result is not checked.
        send("e4", "cmdSecondScreenShow", "{\"page\":1}");
        assertEquals(ok("e5", "{}"), ask("e5", "cmdAppPrescriptionDetail", "{\"recipeId\":\"r1\"}"));
        assertEquals(ok("e6", "{}"), ask("e6", "cmdAppDrugDetail", "{\"drugId\":\"d1\"}"));
        assertEquals(ok("e7", "{}"), ask("e7", "cmdSendCloudInquiryVideoCall", "{\"doctorId\":\"x\"}"));
    }
}
