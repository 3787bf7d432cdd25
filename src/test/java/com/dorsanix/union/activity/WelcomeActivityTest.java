/*
 * Runs WelcomeActivity under Robolectric against the in-process stub backend. It covers privacy
 * consent, key exchange, the update check and download, an environment switch, H5 zip handling and
 * where start-up leads. Each test starts the activity with launch and pumps the main looper with
 * until. It then reads the started intent through nextScreen, which also leaves that intent in
 * next so a test can check its type. Several tests change shared state through reflection: the
 * backend's settings and routes, HeaderUtils.appVersionCode and MyApplicationHelper's application.
 * They restore it in finally blocks or tearDown so later tests see the defaults that setUp sets.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.jiguang.api.utils.JCollectionAuth;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.encrypt.KeyManager;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImOfflinePushMsgProvider;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Backend;
import stubserver.StubServer;

/** 启动页按程序的流程跑在桩服务器上（方向变体见 WelcomeVariantsTest，登录见 SignInTest）。 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Application context used by every test for files, shared preferences and system services.
     */
    private final Context app = DorsanixCloudApplication.getApplicationsContext();
    /**
     * Backend of the stub server; tests read its private settings, routes and packageReports by
     * reflection and call handle on it directly.
     */
    private Backend backend;
    /**
     * Last intent found by nextScreen, kept so a test can check its MIME type after the call.
     */
    private Intent next;

    @Before
    public void setUp() throws Exception {
        // A stub server is started for each test, and its backend answers the activity's requests.
        backend = StubServer.start().backend();
        // 已装最新版（101），启动不弹更新框
        ReflectionHelpers.setStaticField(HeaderUtils.class, "appVersionCode", 101);
        // Clears the cached app id, so the encryption test can see one obtained and stored during
        // launch.
        AppIdManager.getInstance().setCacheAppId(null);
        // Consent is preset as given, so launches skip the privacy dialog unless a test sets it
        // back to false.
        SharedPreferencesUtil.saveBoolData("privacy", true);
    }

    @After
    public void tearDown() {
        // Puts appVersionCode back to -1 so a version chosen by one test does not stay in the
        // static field.
        ReflectionHelpers.setStaticField(HeaderUtils.class, "appVersionCode", -1);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity's start-up code
     * has begun by the time this returns.
     */
    private static ActivityController<WelcomeActivity> launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** 主线程（含延时消息）跑到 done 成立。 */
    private static void until(BooleanSupplier done) throws Exception {
        // Each of at most 400 rounds advances the looper clock by 50 ms (20 s of simulated time)
        // and sleeps 20 ms of real time, so work on other threads can post results between rounds.
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private String nextScreen(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a later call yields the next
        // start; the lambda stores the non-null one in next.
        until(() -> (next = shadowOf(activity).getNextStartedActivity()) != null);
        // Explicit intents are named by class, implicit ones such as the permission request or the
        // settings page by their action.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /** 点击并让按钮消息跑完。 */
    private static void click(View view) {
        view.performClick();
        // idle() runs only messages already due; delayed ones still need until.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void privacyDeclineFinishesAcceptStoresConsentAndStarts() throws Exception {
        // With consent not yet given, each launch shows the privacy dialog.
        SharedPreferencesUtil.saveBoolData("privacy", false);
        WelcomeActivity declined = launch(null).get();
        click(latestDialog().findViewById(R.id.btn_privacy_cancel));
        assertTrue(declined.isFinishing());

        WelcomeActivity accepted = launch(null).get();
        // The consent flag is a private static, read by reflection; it stays false until the user
        // accepts.
        assertFalse(ReflectionHelpers.getStaticField(JCollectionAuth.class, "auth"));
        click(latestDialog().findViewById(R.id.btn_privacy_submit));
        assertTrue(SharedPreferencesUtil.getBoolData("privacy", false));
        assertTrue(ReflectionHelpers.getStaticField(JCollectionAuth.class, "auth"));
        assertEquals(LoginActivity.class.getName(), nextScreen(accepted));
    }

    @Test
    public void withEncryptionWorkerIdAppIdAndAesKeyComeBeforeTheUpdateCheck() throws Exception {
        // With the default stub settings (clientInfo with useEncryption true), the whole encrypted
        // start-up path still ends at login.
        assertEquals(LoginActivity.class.getName(), nextScreen(launch(null).get()));
        String appId = AppIdManager.getInstance().getAppId();
        assertEquals(appId, SpUtils.get("AppId", ""));
        assertFalse(((String) SpUtils.get("WorkerId", "")).isEmpty());
        // The AES key is both registered on the backend under this app id and saved locally.
        assertTrue(backend.hasAesKey(appId));
        assertFalse(KeyManager.getInstance(app).getAesKeyFromSp().isEmpty());
        assertTrue(DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt);
    }

    @Test
    public void withoutEncryptionOrClientInfoTheUpdateCheckComesStraightAway() throws Exception {
        // The backend's settings are edited in place; the finally block restores useEncryption and
        // clientInfo so other tests run with encryption on.
        JsonObject settings = ReflectionHelpers.getField(backend, "settings");
        JsonObject clientInfo = settings.getAsJsonObject("clientInfo");
        try {
            clientInfo.addProperty("useEncryption", false);
            assertEquals(LoginActivity.class.getName(), nextScreen(launch(null).get()));
            // With encryption off but clientInfo present, the resulting config has WebSocket
            // requests enabled.
            assertTrue(DorsanixCloudApplication.getAppConfigDataBean().isNativeRequestUseWebSocket);
            // 客户端信息接口没有结果：用 BuildConfig 的默认设置
            settings.remove("clientInfo");
            assertEquals(LoginActivity.class.getName(), nextScreen(launch(null).get()));
            assertFalse(DorsanixCloudApplication.getAppConfigDataBean().isNativeRequestUseWebSocket);
            assertFalse(DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt);
            // On this path no worker id is stored.
            assertEquals("", SpUtils.get("WorkerId", ""));
        } finally {
            clientInfo.addProperty("useEncryption", true);
            // add puts back the clientInfo object that was removed, or replaces the one still
            // present.
            settings.add("clientInfo", clientInfo);
        }
    }

    @Test
    public void yfcAppFirstStartGoesToTheGuide() throws Exception {
        // The real application is kept for the finally block; the substitute's initData only sets
        // APP_TYPE to yfc.
        MyApplication shell = MyApplicationHelper.getInstance().getApplication();
        ReflectionHelpers.setField(MyApplicationHelper.getInstance(), "application", new MyApplication() {
            @Override
            public void initData() {
                DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE = "yfc";
            }
        });
        try {
            // The first start of a yfc app leads to the guide rather than to login.
            assertEquals(GuideActivity.class.getName(), nextScreen(launch(null).get()));
        } finally {
            ReflectionHelpers.setField(MyApplicationHelper.getInstance(), "application", shell);
        }
    }

    @Test
    public void storedZipsUnzippedReportedThenLoadingWithToken() throws Exception {
        // Logs in on the backend directly to get a valid token, so the launch sees a signed-in
        // user.
        String token = backend.handle("user/login", JsonParser.parseString("{\"account\":\"13800000001\",\"password\":\"123456\"}"),
                null, new Backend.Call()).getAsJsonObject("serviceResult").get("token").getAsString();
        SpUtils.put("token", token);
        SpUtils.put("curTimeMillis", Long.toString(System.currentTimeMillis()));
        // A zip with one entry, registered below in LocalZipUtils for package demo, version 1.0.0,
        // version id v9.
        File zip = new File(app.getFilesDir(), "demo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>demo</html>".getBytes());
        }
        // Folder of an older version, which the test expects to be gone once 1.0.0 is unpacked.
        File old = new File(app.getFilesDir(), "App/demo/0.9.0");
        old.mkdirs();
        LocalZipUtils.getInstance().insert(new LocalZipEntity(null, "w9", "1.0.0", zip.getPath(),
                "{\"software_id\":\"w9\",\"app_package_name\":\"demo\",\"version\":\"1.0.0\",\"version_id\":\"v9\"}"));

        WelcomeActivity welcome = launch(null).get();
        // Waits until the backend's private packageReports mentions v9, which shows the install
        // was reported.
        until(() -> ReflectionHelpers.getField(backend, "packageReports").toString().contains("\"v9\""));
        assertTrue(new File(app.getFilesDir(), "App/demo/1.0.0/index.html").exists());
        assertFalse(old.exists());
        // Preferences under the package name hold its version info, which includes v9.
        assertTrue(((String) SpUtils.get("demo", "")).contains("v9"));
        // With a token stored, routing goes to LoadingActivity instead of login.
        assertEquals(LoadingActivity.class.getName(), nextScreen(welcome));
    }

    @Test
    public void updateLaterRoutesOnward() throws Exception {
        // One below the 101 that setUp treats as the latest, so the update dialog appears.
        ReflectionHelpers.setStaticField(HeaderUtils.class, "appVersionCode", 100);
        WelcomeActivity welcome = launch(null).get();
        // The update check finishes later, so wait for its dialog.
        until(() -> latestDialog() instanceof AppUpdateDialog);
        click(latestDialog().findViewById(R.id.update_later));
        assertEquals(LoginActivity.class.getName(), nextScreen(welcome));
    }

    @Test
    public void updateOfferedRefusedPermissionToSettingsThenDownloadAndInstall() throws Exception {
        ReflectionHelpers.setStaticField(HeaderUtils.class, "appVersionCode", 100);
        ActivityController<WelcomeActivity> controller = launch(null);
        WelcomeActivity welcome = controller.get();
        until(() -> latestDialog() instanceof AppUpdateDialog);
        Dialog update = latestDialog();
        click(update.findViewById(R.id.update_now));
        // Robolectric records requestPermissions as an activity start with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextScreen(welcome));
        assertEquals(806, shadowOf(welcome).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial is fed back as the system would send it; the resulting dialog's positive button
        // opens the app's details page in Settings.
        welcome.onRequestPermissionsResult(806, storage, new int[]{PackageManager.PERMISSION_DENIED});
        click(((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen(welcome));

        // 充当系统：授权，并把 FileDownloader 的下载服务绑定到本进程里创建的服务
        shadowOf(welcome.getApplication()).grantPermissions(storage);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(welcome.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(welcome, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // 同一进程：下载消息直接交给 FileDownloader（服务创建时换走了接收者）
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // 下载目录里是坏的安装包：重新下载
        File apk = new File(welcome.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.1.apk");
        // These bytes differ from the served apk, so the file is downloaded again; the byte
        // comparison below proves it was replaced.
        Files.write(apk.toPath(), "broken apk file".getBytes());
        click(update.findViewById(R.id.update_now));
        // Only the side effect matters here: next now holds the install intent.
        nextScreen(welcome);
        assertEquals("application/vnd.android.package-archive", next.getType());
        // The path is resolved against the working directory of the test run.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/union-1.0.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // 回到前台：更新框重开，已下载且 MD5 相符的安装包直接安装
        controller.pause().resume();
        click(latestDialog().findViewById(R.id.update_now));
        // No wait is needed this time: with a matching file already present, the install intent is
        // started at once.
        assertEquals("application/vnd.android.package-archive", shadowOf(welcome).getNextStartedActivity().getType());
        // Unbinds the downloader and empties FileProvider's static cache of path strategies, so
        // this test's external directories do not carry into later tests.
        FileDownloader.getImpl().unBindService();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void updateCheckFailureRetryRepeatsItNoNetworkKeepsTheDialogExitFinishes() throws Exception {
        Map<String, Object> routes = ReflectionHelpers.getField(backend, "routes");
        // Without this route the backend answers with an error naming client/checkUpdate; the
        // finally block puts the route back.
        Object checkUpdate = routes.remove("client/checkUpdate");
        try {
            WelcomeActivity welcome = launch(null).get();
            until(() -> latestDialog() instanceof AlertDialog);
            AlertDialog error = (AlertDialog) latestDialog();
            assertEquals("接口不存在:client/checkUpdate", shadowOf(error).getMessage());
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            // With no active network, Retry only shows the net_error3 toast and leaves the dialog
            // open.
            shadowOf(cm).setActiveNetworkInfo(null);
            click(error.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(app.getString(R.string.net_error3), ShadowToast.getTextOfLatestToast());
            assertTrue(error.isShowing());

            shadowOf(cm).setActiveNetworkInfo(online);
            click(error.getButton(DialogInterface.BUTTON_POSITIVE));
            // Retrying with the network back repeats the failing check, which opens a new
            // AlertDialog; its negative button finishes the activity.
            until(() -> latestDialog() != error && latestDialog() instanceof AlertDialog);
            click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(welcome.isFinishing());
        } finally {
            routes.put("client/checkUpdate", checkUpdate);
        }
    }

    @Test
    public void environmentSwitchClearsTheOldEnvironment() throws Exception {
        // A stored release environment that differs from the test one the build uses, so launch
        // treats it as a switch.
        SharedPreferencesUtil.saveStringData("environment_type", "release");
        SpUtils.put("token", "old");
        SpUtils.put("userInfo", "王医生");
        SpUtils.put("WorkerId", "7");
        SpUtils.put("w9", "{}");
        KeyManager.getInstance(app).saveAesKeyToSp("oldKey");
        // Leftovers of the old environment (an H5 folder, a zip record and a web version row), all
        // expected to be gone after launch.
        File h5 = new File(app.getFilesDir(), "App/demo/1.0.0");
        h5.mkdirs();
        LocalZipUtils.getInstance().insert(new LocalZipEntity(null, "w9", "1.0.0", "x.zip", "{}"));
        DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao().insert(
                new com.dorsanix.client.component.databases.bean.WebVersionEntity(null, "w9", "1.0.0", true, "{\"software_id\":\"w9\"}"));

        assertEquals(LoginActivity.class.getName(), nextScreen(launch(null).get()));
        assertEquals("", SpUtils.get("userInfo", ""));
        assertEquals("", SpUtils.get("w9", ""));
        assertFalse(new File(app.getFilesDir(), "App/demo").exists());
        assertTrue(LocalZipUtils.getInstance().queryAllDevices().isEmpty());
        assertEquals(0, DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao().count());
        assertEquals("test", SharedPreferencesUtil.getStringData("environment_type", ""));
        // 旧的 worker id 与密钥不再用：重新申请并交换
        assertFalse("7".equals(SpUtils.get("WorkerId", "")));
        assertFalse("oldKey".equals(KeyManager.getInstance(app).getAesKeyFromSp()));
    }

    @Test
    public void pushPayloadKeptAndZipAssetsCopiedOncePerVersion() throws Exception {
        // The marker shows whether the cache directory was cleared: it is gone after the first
        // launch and kept after the second.
        File marker = new File(app.getCacheDir(), "marker");
        marker.createNewFile();
        // Drops any push payload left by an earlier test.
        ImOfflinePushMsgProvider.getInstance().clear();
        // The launch intent carries the offline push's ext JSON, which the activity keeps in
        // ImOfflinePushMsgProvider.
        Intent push = new Intent().putExtra("ext", "{\"userID\":\"im_u1002\",\"nickName\":\"李医生\",\"chatType\":\"1\"}");
        assertEquals(LoginActivity.class.getName(), nextScreen(launch(push).get()));
        assertEquals("im_u1002", ImOfflinePushMsgProvider.getInstance().deepCopy().getUserID());
        // A boolean stored under the app version marks the assets as copied; it is set only after
        // the next screen is started, so the test waits for it.
        until(() -> (boolean) SpUtils.get(HeaderUtils.getAppVersion(), false));
        assertFalse(marker.exists());
        assertTrue(new File(app.getCacheDir(), "home/1.0.0.zip").exists());

        // Recreates the cache directory, which the first copy may have removed along with the
        // marker.
        Files.createDirectories(app.getCacheDir().toPath());
        marker.createNewFile();
        // The same version is already marked, so this launch copies nothing and the marker
        // survives.
        assertEquals(LoginActivity.class.getName(), nextScreen(launch(null).get()));
        assertTrue(marker.exists());
    }
}
