/*
 * Runs the launch screen. It waits for privacy consent, prepares local data and server settings,
 * gets an app id and an encryption key when the server requires encrypted requests, checks for a
 * newer client build, and finally opens a guide, loading or login screen. Control moves through a
 * chain of callbacks. init queries client info in the background, and both query callbacks call
 * initData. initData may go through getAPPID and initSecretKey before updateApp, whose result
 * arrives in onUpdateSuccess or onUpdateFaile. Those post message 1000 to MyHandler, which
 * navigates and finishes this screen. A detected switch between test and release builds wipes
 * stored login data, keys, offline H5 packages and database tables first.
 */
package com.dorsanix.union.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import cn.jiguang.api.utils.JCollectionAuth;

import com.billy.cc.core.component.CC;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.AssignWorkerIdBean;
import com.dorsanix.client.component.bean.OfflineCustomBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.QueryAppClientInfoBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.updatebean.UpdateCurPackBean;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.encrypt.KeyManager;
import com.dorsanix.client.component.http.GatewayUtil;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.KeyOkHttpUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.AppClientInfoContract;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.ThirdModuleModel;
import com.dorsanix.client.component.pay.DeviceUtil;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImOfflinePushMsgProvider;
import com.dorsanix.client.component.utils.LidGenerator;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.MMKVMigrationUtil;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.WebViewUtil;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.cloudbutler.views.UpdateProgressDialog;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.R;
import com.dorsanix.union.utils.AppUtil;
import com.dorsanix.union.view.view.PrivacyDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for three contracts. HtmlZipModel reports update results through
 * onUpdateSuccess and onUpdateFaile. ThirdModuleModel reports client info through the two
 * onQueryAppClientInfoContract methods. onSaveSuccess and onSaveFaile have empty bodies, and the
 * static classByOrentation chooses between this class and its Auto and Landscape variants.
 */
public class WelcomeActivity extends BaseActivity implements HtmlContract.UpdateJsonInfoCodeView, HtmlContract.AppClientUpdate, AppClientInfoContract.QueryAppClientInfoContract {
    private static final String YUN_FU_APPLICATION_ID = "com.dorsanix.client";
    /**
     * Carries the delayed navigation message (what 1000) and the 10002 package messages from
     * ZipTask instances built in checkData. onDestroy empties its queue and sets it to null, so a
     * pending navigation is dropped once the activity is destroyed.
     */
    private MyHandler handler = new MyHandler(this);
    private PrivacyDialog privacyDialog;
    private AppUpdateDialog appUpdateDialog;
    private Dialog errorDialog;

    private HtmlZipModel htmlZipModel;
    private ThirdModuleModel thirdModuleModel;

    /**
     * Read from SpUtils on the background thread in init, then passed to updateApp, checkData and
     * MyHandler's package-info upload. When it is empty, checkData skips its whole data refresh.
     */
    private String token;
    /**
     * Latest update response, set in onUpdateSuccess. The update dialogs, the APK file-name and
     * hash checks, and the resume check in updateUpdateDialog all read it.
     */
    private AppClientUpdateBean updateBean;
    /**
     * Shared Gson instance, used to log and parse push extras and by MyHandler to serialize a
     * package before saving it.
     */
    private Gson gson = new Gson();

    /**
     * Set only when the APK download completes. onResume then reopens the update dialog, where a
     * click finds the matching file and starts installation instead of downloading again.
     */
    private boolean mIsDownloadComplete;
    private boolean isQueryAppClientInfoCalled = false; // 标记是否已调用查询APP客户端信息接口
    private Dialog tipsDialog;
    /**
     * Spinner image inside tipsDialog, looked up in updateDialog. showLoading and hideLoading
     * clear its animation before dismissing, so it must be set whenever tipsDialog is non-null.
     */
    private ImageView headerChrysanthemumIv;
    private RotateAnimation rotate;
    private static final String FILE_SUFFIX = ".apk";
    private UpdateDialog updateDialog;

    //region 环境切换检测相关常量
    /**
     * 环境类型存储的key
     */
    private static final String KEY_ENVIRONMENT_TYPE = "environment_type";
    /**
     * 测试环境标识
     */
    private static final String ENVIRONMENT_TEST = "test";
    /**
     * 正式环境标识
     */
    private static final String ENVIRONMENT_RELEASE = "release";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The build flag picks the log URL, and only the non-release URL contains "test". So
        // ENVIRONMENT false shows a long toast marking the test build. The same URL test is
        // repeated in init and checkEnvironmentSwitchNeedCleanup to name the environment.
        String appSystemErrorUrl = BuildConfig.ENVIRONMENT ?
                "https://log.example/log/sendAppErrorLog" :
                "https://test-log.example/log/sendAppErrorLog";
        if (appSystemErrorUrl.contains(TEST)){
            Toast.makeText(this, "测试环境", Toast.LENGTH_LONG).show();
        }
        //已有正确启动路径,先关闭本页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Called when an existing task is brought to the front. finish() only schedules the
            // close, so the rest of onCreate still runs on this instance.
            finish();
        }
        try {
            //全屏且沉浸式，覆盖顶部状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive mode hides the status and navigation bars. Any failure here is
                // logged and startup continues with a normal window.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                                | View.SYSTEM_UI_FLAG_FULLSCREEN //全屏
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("WelcomeActivity.onCreate() error:" + e.getMessage());
        }
        setContentView(R.layout.activity_welcome);
        // Push extras are read before the consent check, so an offline message is stored even
        // while the privacy dialog is still pending.
        initPushIntent();
        // Consent is stored under KEY_PRIVACY. Without it, push data collection is switched off
        // and init only runs after the user accepts in showPrivacyDialog.
        if (SharedPreferencesUtil.getBoolData(KEY_PRIVACY, false)) {
            init();
        } else {
            //第一次进入APP,停止极光推送
            JCollectionAuth.setAuth(WelcomeActivity.this, false);
            showPrivacyDialog();
        }
    }

    /**
     * Logs every intent extra as JSON, then parses the "ext" extra into OfflineCustomBean. Only a
     * bean with a non-empty chat type is turned into a video event and handed to
     * ImOfflinePushMsgProvider. Parse errors are caught and logged, so a malformed push payload
     * does not stop startup.
     */
    private void initPushIntent() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            Log.w(TAG, "WelcomeActivity-initPushIntent: null");
            return;
        }
        Bundle extras = getIntent().getExtras();
        for (String key : extras.keySet()) {
            Object obj = extras.get(key);
            Log.w(TAG, "WelcomeActivity-savedInstanceState:" + key + ",value:" + gson.toJson(obj));
        }
        try {
            if (getIntent() == null || getIntent().getExtras() == null) {
                return;
            }
            Bundle bundle = getIntent().getExtras();
            String json = bundle.getString("ext");
            Log.w(TAG, "initPushIntent-json:" + json);
            if (!TextUtils.isEmpty(json)) {
                OfflineCustomBean offlineCustomBean = gson.fromJson(json, OfflineCustomBean.class);
                if (offlineCustomBean != null && !TextUtils.isEmpty(offlineCustomBean.getChatType())) {
                    offlineCustomBean.generateVideoEvent();
                    Log.w(TAG, "initPushIntent-offlineCustomBean:" + offlineCustomBean);
                    ImOfflinePushMsgProvider.getInstance().setOfflineMsg(offlineCustomBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "initPushIntent:print stack track:" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a warn log with the app id, then removes every pending handler message so the
        // delayed navigation cannot start another screen after destruction. Open dialogs are
        // dismissed so their windows are not leaked.
        Http.sendLog("WelcomeActivity.onDestroy():" + AppIdManager.getInstance().getAppId(), "WelcomeActivity.onDestroy", "empty", "warn");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            appUpdateDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    /**
     * Non-cancelable dialog shown when storage permission is denied. It formats the
     * external-storage permission label into a string resource and offers the inherited
     * openAppSettings. An earlier errorDialog is dismissed first, so only one is visible.
     */
    private void showPermissionErrorDialog() {
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.txt_tips))
                    .setMessage(String.format(getString(R.string.common_please_input_roomid_and_userid), getString(R.string.txt_external_storage_permission)))
                    .setNegativeButton(getString(R.string.txt_cancel), (di, i) -> {
                        errorDialog.dismiss();
                    }).setPositiveButton(getString(R.string.txt_go_settings), (di, i) -> {
                        openAppSettings();
                    }).show();
        } catch (Exception e) {
            LogUtil.log("WelcomeActivity.showPermissionErrorDialog():" + e.getMessage());
        }
    }

    /**
     * Entry point after consent. The environment check runs on the calling thread before anything
     * else, so the loading dialog appears only when slow work is expected: an unfinished MMKV
     * migration or an environment switch. The rest runs on the shared executor.
     */
    private void init() {
        // 检测环境切换
        boolean needCleanData = checkEnvironmentSwitchNeedCleanup();
        // 仅在首次启动（未完成数据迁移）或环境切换时显示loading
        if (!MMKVMigrationUtil.isMigrationCompleted() || needCleanData) {
            // 统一使用showLoading方法显示进度
            showLoading(getString(R.string.loading_hhr));
        }
        // Order inside the task matters. Application data and migration come before cleanup, and
        // cleanup empties the stored token before it is read below. The new environment type is
        // saved only after cleanup, so a crash midway leaves the old type stored and the cleanup
        // runs again on the next launch.
        DorsanixCloudApplication.threadUtils.execute(() -> {
            MyApplicationHelper.getInstance().getApplication().initData();
            MMKVMigrationUtil.migrateData();
            // 先进行环境切换检测和数据清理（如果需要）
            if (needCleanData) {
                clearDataOnEnvironmentSwitch();
                // 更新环境类型存储
                String serverUrl = BuildConfig.ENVIRONMENT ?
                        "https://log.example/log/sendAppErrorLog" :
                        "https://test-log.example/log/sendAppErrorLog";
                // With ENVIRONMENT false the URL contains "test", so "test" is saved. Otherwise
                // "release" is saved, matching what checkEnvironmentSwitchNeedCleanup computes.
                String environmentType = serverUrl.contains(TEST) ? ENVIRONMENT_TEST : ENVIRONMENT_RELEASE;
                SharedPreferencesUtil.saveStringData(KEY_ENVIRONMENT_TYPE, environmentType);
            }
            // 设置接口数据归属id
            String dataOwnerOrgId = (String) SpUtils.get("dataOwnerOrgId", "");
            // A stored data owner org id overrides the config bean's value. An empty stored value
            // leaves the bean unchanged.
            if (DorsanixCloudApplication.getAppConfigDataBean() != null && !TextUtils.isEmpty(dataOwnerOrgId)) {
                DorsanixCloudApplication.getAppConfigDataBean().dataOwnerOrgId = dataOwnerOrgId;
            }
            // 获取token
            token = (String) SpUtils.get("token", "");

            //提前获取网络ip数据
            new Thread(() -> {
                OkHttpUtil.getInstance().getNetIp();
            }).start();
            // 非测试环境才初始化本地zip
            if (!DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST)) {
                initZip();
            }
            // Both models are created once and reused. HtmlZipModel gets this activity for both
            // constructor arguments, and ThirdModuleModel gets it as the third argument with the
            // first two null.
            if (htmlZipModel == null)
                htmlZipModel = new HtmlZipModel(this, this);
            if (thirdModuleModel == null) {
                thirdModuleModel = new ThirdModuleModel(null, null, this);
            }
            // 调用查询APP客户端信息接口（防重复调用）
            if (!isQueryAppClientInfoCalled) {
                // The flag keeps the client-info query to one run per activity instance, even if
                // init is entered again. Its callbacks hide the loading dialog and continue with
                // initData.
                isQueryAppClientInfoCalled = true;
                thirdModuleModel.queryAppClientInfo(token);
            }
        });
    }

    /**
     * Chooses the path to updateApp. With encryption off it calls updateApp directly. With
     * encryption on, a known app id goes to initSecretKey. Otherwise the cached AES key is kept
     * only when a stored app id exists for the current environment; in every other case the key is
     * cleared and getAPPID requests a new worker id.
     */
    private void initData() {
        //判断是否调用加密接口，关闭，直接验证yfcapp更新，否则先去获取密钥
        if (!DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt) {
            updateApp(token);
            return;
        }
        //appId已生成，则不用去worker api那边获取应用id,直接获取aes密钥
        String appId = AppIdManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            String aesKey = KeyManager.getInstance(this).getAesKeyFromSp();
            Http.sendLog("WelcomActivity.appId get", "hasAes:" + !TextUtils.isEmpty(aesKey), "WelcomActivity.appId get dkdk", "warn");
            if (!TextUtils.isEmpty(aesKey)) {
                //这里拿测试或者正式服的字段，不可以混用
                String appIdKey = DorsanixCloudApplication.getAppConfigDataBean()!=null && DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST) ?  APP_ID_TEST : APP_ID;
                appId = (String) SpUtils.get(appIdKey, "");
                Http.sendLog("WelcomActivity.appId get2", "appId:" + appId, "WelcomActivity.appId get 333", "warn");
                if (!TextUtils.isEmpty(appId)) {
                    // Restores the stored id into AppIdManager. initSecretKey then finds the
                    // cached AES key and goes straight to updateApp.
                    AppIdManager.getInstance().setCacheAppId(appId);
                    initSecretKey();
                } else {
                    KeyManager.getInstance(this).clearAesKey();
                    Http.sendLog("WelcomActivity.appId get3", "appId:" + appId + ";hasAesKey:" + !TextUtils.isEmpty(KeyManager.getInstance(this).getAesKeyFromSp()), "WelcomActivity.appId get 4444", "warn");
                    getAPPID();
                }
            } else {
                KeyManager.getInstance(this).clearAesKey();
                Http.sendLog("WelcomActivity.appId get4", "appId:" + appId + ";hasAesKey4:" + !TextUtils.isEmpty(KeyManager.getInstance(this).getAesKeyFromSp()), "WelcomActivity.appId get 5555", "warn");
                getAPPID();
            }
        } else {
            initSecretKey();
        }
    }

    private void updateApp(String token) {
        // The result comes back through onUpdateSuccess or onUpdateFaile. htmlZipModel must
        // already have been created by init.
        htmlZipModel.updateApp(token);
    }

    /**
     * 显示loading对话框
     *
     * @param message loading提示文字
     */
    public void showLoading(String message) {
        // Any existing dialog is torn down first, so updateDialog always builds a fresh one with a
        // new spinner and the given text.
        runOnUiThread(() -> {
            if (tipsDialog != null && !isFinishing()) {
                headerChrysanthemumIv.clearAnimation();
                rotate = null;
                // 关闭动画
                tipsDialog.dismiss();
                tipsDialog = null;
            }
            updateDialog(message);
        });
    }

    private void updateDialog(String message) {
        // Creates tipsDialog lazily and, unless the activity is finishing, binds its layout,
        // spinner and text. headerChrysanthemumIv must be looked up before initAnimation, which
        // attaches the rotation to it. When already on the UI thread, the nested runOnUiThread
        // runs at once.
        runOnUiThread(() -> {
            if (tipsDialog == null) {
                tipsDialog = new Dialog(this, R.style.mainDownLoadStyle);
                tipsDialog.setContentView(R.layout.dialog_appupdate);
                tipsDialog.setCancelable(false);
            }
            if (!isFinishing()) {
                Window window = tipsDialog.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //FLAG_DIM_BEHIND如果该Window在Dim的layer之后，则该Window以后的所有Window都会变暗
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout downLoadLl = window.findViewById(R.id.downloading_ll);
                headerChrysanthemumIv = window.findViewById(R.id.id_loading_iv);
                TextView loadingTv = window.findViewById(R.id.loading_text);
                initAnimation();
                downLoadLl.setVisibility(View.VISIBLE);
                tipsDialog.show();
                loadingTv.setText(message);
            }
        });
    }

    /**
     * 隐藏loading对话框
     */
    public void hideLoading() {
        // Called from both client-info callbacks. It does nothing when no dialog exists or the
        // activity is finishing.
        runOnUiThread(() -> {
            if (tipsDialog != null && !isFinishing()) {
                headerChrysanthemumIv.clearAnimation();
                rotate = null;
                // 关闭动画
                tipsDialog.dismiss();
                tipsDialog = null;
            }
        });
    }

    /**
     * 动画初始化
     */
    private void initAnimation() {
        // One full turn about the view's center every 2000 ms. The repeat count
        // Animation.INFINITE makes it spin until the animation is cleared.
        rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        // The 10 ms offset delays the start slightly. With FillAfter the image keeps its final
        // angle, which equals the start angle after a full 360-degree turn.
        rotate.setStartOffset(10);//执行前的等待时间
        headerChrysanthemumIv.setAnimation(rotate);
    }

    /**
     * Volatile because it is set by whichever thread calls initSecretKey and cleared inside the
     * key-fetch callbacks, which may run on another thread.
     */
    private volatile boolean isReacquiringEncryptKey; // 标记是否正在重新获取加密密钥

    /**
     * Stops overlapping key exchanges. With no cached AES key it fetches the RSA public key,
     * parses and caches it, generates an AES key and uploads it through saveAesSecretKey. Only
     * after a successful upload is the key stored locally and updateApp called. Each failure path
     * outside the finishing check clears the flag so a later call can retry.
     */
    private void initSecretKey() {
        if (isReacquiringEncryptKey) {
            Log.e(SHORT_TAG, "fetchRsaPublicKeyAsync return;" + "thread:" + Thread.currentThread().getName());
            return;
        }
        isReacquiringEncryptKey = true;

        if (TextUtils.isEmpty(KeyManager.getInstance(this).getAesKeyFromSp())) {
            // 发送日志到服务器和本地
            Http.sendLog("WelcomeActivity.initSecretKey aesKey", "WelcomeActivity.initSecretKey aesKey is null", "", "warn");

            KeyManager.getInstance(this).fetchRsaPublicKeyAsync(new KeyOkHttpUtil.HttpCallBack() {

                @Override
                public void onSuccess(String result) {
                    // A callback that arrives after the activity starts finishing only logs and
                    // returns, so no toast or update check runs for a closing screen.
                    if (isFinishing()) {
                        Http.sendLog("WelcomeActivity.fetchRsaPublicKeyAsync onSuccess return", "onSuccess return", "", "warn");
                        return;
                    }
                    Log.e(SHORT_TAG, "fetchRsaPublicKeyAsync:" + result + ";" + "thread:" + Thread.currentThread().getName());
                    Http.sendLog("WelcomeActivity.fetchRsaPublicKeyAsync onSuccess", "result:" + result + "---->" + WelcomeActivity.this, "", "warn");
                    try {
                        boolean parseRsaAndCachedPublicKey = KeyManager.getInstance(WelcomeActivity.this).parseRsaAndCachedPublicKey(result);
                        if (!parseRsaAndCachedPublicKey) {
                            showToast(getString(R.string.txt_get_rsa_public_key_failed));
                            isReacquiringEncryptKey = false;
                            return;
                        }
                        // 生成AES密钥并缓存
                        String aesKey = KeyManager.getInstance(WelcomeActivity.this).getAesKeyAndGen();
                        if (TextUtils.isEmpty(aesKey)) {
                            showToast(getString(R.string.txt_get_aes_key_failed));
                            isReacquiringEncryptKey = false;
                            return;
                        }

                        // 使用RSA公钥加密AES密钥后进行网络发送
                        boolean isSuccess = KeyManager.getInstance(WelcomeActivity.this).saveAesSecretKey(false, aesKey);
                        if (isSuccess) {
                            Http.sendLog("WelcomeActivity.initSecretKey saveAesKeyToSp", "WelcomeActivity.initSecretKey saveAesKeyToSp", "", "warn");
                            // The key is saved locally only after the upload succeeded. A failed
                            // upload therefore never leaves a cached key that would make the next
                            // initSecretKey skip the exchange.
                            KeyManager.getInstance(WelcomeActivity.this).saveAesKeyToSp(aesKey);
                            isReacquiringEncryptKey = false;
                            updateApp(token);
                        } else {
                            showToast(getString(R.string.txt_upload_aes_key_failed));
                            // Upload failures, exceptions and fetch failures call
                            // KeyManager.clear. The two early returns above only toast and reset
                            // the flag.
                            KeyManager.getInstance(WelcomeActivity.this).clear();
                            isReacquiringEncryptKey = false;
                        }
                    } catch (Exception e) {
                        Http.sendLog("WelcomeActivity.initSecretKey error", "WelcomeActivity.initSecretKey:" + result, e.getMessage(), "warn");
                        Log.e(TAG, "WelcomeActivity.initSecretKey error:" + e.getMessage());
                        KeyManager.getInstance(WelcomeActivity.this).clear();
                        showToast(getString(R.string.txt_get_rsa_public_key_failed));
                        isReacquiringEncryptKey = false;
                    }
                }

                @Override
                public void onFailure() {
                    if (isFinishing()) {
                        Http.sendLog("WelcomeActivity.fetchRsaPublicKeyAsync onFailure return", "onFailure return", "", "warn");
                        return;
                    }
                    Http.sendLog("WelcomeActivity.fetchRsaPublicKeyAsync onFailure", "onFailure", "", "warn");
                    KeyManager.getInstance(WelcomeActivity.this).clear();
                    showToast(getString(R.string.txt_get_rsa_public_key_failed));
                    isReacquiringEncryptKey = false;
                }
            });
        } else {
            isReacquiringEncryptKey = false; // 如果已经有缓存的密钥，则不需要重新获取
            // 验证yfc更新
            updateApp(token);
        }
    }

    /**
     * 隐私政策弹框
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
        // Accepting stores consent, turns push data collection back on and starts init. Declining
        // closes the screen without initializing anything.
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                SharedPreferencesUtil.saveBoolData(KEY_PRIVACY, true);
                JCollectionAuth.setAuth(WelcomeActivity.this, true);
                init();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
    }

    private void initZip() {
        // Copies the bundled "zip" assets once per app version. The flag is keyed by the version
        // string, so each new version string triggers a fresh copy. The flag is written only after
        // the copy, so an interrupted copy is repeated on the next launch.
        boolean isZipCopied = (boolean) SpUtils.get(HeaderUtils.getAppVersion(), false);
        if (isZipCopied) {
            return;
        }
        try {
            new Thread(() -> {
                //删除本地缓存
                FileUtils.delete(new File(getCacheDir().getAbsolutePath()));
                com.dorsanix.client.component.utils.FileUtils.copyFilesFassets(WelcomeActivity.this, "zip", getCacheDir().getAbsolutePath());
                SpUtils.put(HeaderUtils.getAppVersion(), true);
            }).start();
        } catch (Exception e) {
            Log.i("eee--", e.getMessage());
        }
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean updateInfoVBean) {
    }

    @Override
    public void onSaveFaile(String err) {
    }

    private void onUpdateDownloadClick(View view) {
        if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The APK is looked up as <current_version>.apk in the app's external Downloads
            // directory. For version "2.3.1" that is 2.3.1.apk.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX);
            String fileMD5 = com.dorsanix.client.component.utils.FileUtils.getFileMD5(file);
            String file_hash_code = updateBean.getServiceResult().getFile_hash_code();
            // Installation starts only when the file exists and its MD5 equals the server's
            // file_hash_code. Any mismatch falls through to a new download.
            if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(file_hash_code) && file.exists()) {
                startActivity(Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                return;
            }
            updateDialog.dismiss();
            UpdateProgressDialog updateProgressDialog = new UpdateProgressDialog(this, updateBean);
            if (!isFinishing()) {
                updateProgressDialog.show();
            }
        } else {
            // Request code 806 is handled in onRequestPermissionsResult, which starts the download
            // when the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
        }
    }

    private void onUpdateSkipClick(View view) {
        // Skipping the update continues the normal start: the data refresh runs, then navigation
        // follows 1500 ms later.
        appUpdateDialog.dismiss();
        checkData();
        handler.sendEmptyMessageDelayed(1000, 1500);
    }

    private void showUpdateDialog() {
        try {
            // A new dialog is built only when none is showing. Repeated calls, from
            // onUpdateSuccess and from onResume after a finished download, reuse the visible
            // dialog and only refresh its download state.
            if (appUpdateDialog == null || !appUpdateDialog.isShowing()) {
                appUpdateDialog = new AppUpdateDialog(this, updateBean);
                appUpdateDialog.show();
                appUpdateDialog.findViewById(R.id.update_later).setOnClickListener(this::onUpdateSkipClick);
                appUpdateDialog.showUpdateDialog(v -> {
                    if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX);
                        String fileMD5 = com.dorsanix.client.component.utils.FileUtils.getFileMD5(file);
                        String file_hash_code = updateBean.getServiceResult().getFile_hash_code();
                        // Same rule as the other update click: an existing APK whose MD5 matches
                        // is installed directly, and any other case closes this dialog and starts
                        // a download with a progress dialog.
                        if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(file_hash_code) && file.exists()) {
                            startActivity(Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                            return;
                        }
                        // 直接开始下载新版本
                        appUpdateDialog.dismiss();
                        showAppUpdateProgressDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
                    }
                });
            }

            if (appUpdateDialog.isShowing() && !isFinishing()) {
                appUpdateDialog.updateDownloadState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("WelcomeActivity.showUpdateDialog() error:" + e.getMessage());
        }
    }

    @Override
    public void onUpdateSuccess(AppClientUpdateBean bean) {
        try {
            int versionCode = HeaderUtils.getAppVersionCode(this);
            updateBean = bean;
            // Compares the server's current_inner_version with the installed version code. Server
            // 121 against installed 120 shows the update dialog. 120 against 120, a null bean or a
            // missing service result go on to checkData and navigation after 1800 ms.
            if (updateBean != null && updateBean.getServiceResult() != null && updateBean.getServiceResult().getCurrent_inner_version() > versionCode) {
                //发现新版本
                showUpdateDialog();
            } else {
                checkData();
                handler.sendEmptyMessageDelayed(1000, 1800);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("WelcomeActivity.onUpdateSuccess() error:" + e.getMessage());
        }
    }

    @Override
    public void onUpdateFaile(String error) {
        // Still runs checkData, but shows an error dialog instead of navigating. Retry repeats
        // only the update check because isNotTokenInvalid is false. A detected network error
        // replaces the server message with the generic network text.
        checkData();
        showErrorDialog(false, NetWorkInfoUtils.isNetWorkError(getApplicationContext()) ? getString(R.string.net_error3) : error);
    }

    /**
     * isNotTokenInvalid selects what retry repeats. true reruns initData, as after app-id
     * failures; false reruns only htmlZipModel.updateApp. Retry without a network shows a toast
     * and keeps the dialog open through canCloseDialog(false). Exit finishes the screen.
     */
    private void showErrorDialog(boolean isNotTokenInvalid, String errorMsg) {
        if (isFinishing()) {
            return;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // Uses the platform AlertDialog, whose direct superclass is Dialog, so canCloseDialog
        // finds the mShowing field one level up.
        errorDialog = new android.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("信息提示")
                .setMessage(errorMsg)
                .setNegativeButton("退出", (di, i) -> finish())
                .setPositiveButton("重试", (di, i) -> {
                    if (NetWorkInfoUtils.isNetWorkError(this)) {
                        ToastUtils.showText(getString(R.string.net_error3));
                        canCloseDialog(di, false);
                    } else {
                        canCloseDialog(di, true);
                        if (isNotTokenInvalid) {
                            initData();
                        } else {
                            htmlZipModel.updateApp(token);
                        }
                    }
                })
                .show();
    }

    /**
     * 控制对话框点击按钮后是否关闭
     *
     * @param dialogInterface
     * @param canClose
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean canClose) {
        try {
            // Reads the private mShowing field declared on the dialog's superclass. The platform
            // dismiss path returns early when mShowing is false, so false keeps the dialog on
            // screen after a button click and true lets it close. Any reflection failure is only
            // printed.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 通过修改mShowing控制对话框是否随按钮点击关闭
            field.set(dialogInterface, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkData() {
        // Runs only with a token and when Utils.differHours between the stored curTimeMillis and
        // now is under 360. It then refreshes accelerated links and re-extracts every recorded
        // local zip. A missing stored time falls back to "10000".
        String curTimeMillis = Long.toString(System.currentTimeMillis());
        String timeMillis = (String) SpUtils.get("curTimeMillis", "10000");
        if (!TextUtils.isEmpty(token)) {
            //更新或首次进入
            if (Utils.differHours(Long.parseLong(timeMillis), Long.parseLong(curTimeMillis)) < 360) {
                //数据更新
                OkHttpUtil.getInstance().getAcceleratedLink(token);
                List<LocalZipEntity> localZipEntityList = LocalZipUtils.getInstance().queryAllDevices();
                if (localZipEntityList != null && localZipEntityList.size() > 0) {
                    for (int i = 0; i < localZipEntityList.size(); i++) {
                        LocalZipEntity localZipEntity = localZipEntityList.get(i);
                        String path = localZipEntity.getPath();
                        File file = new File(path);
                        // Entries whose file no longer exists, or whose JSON parses to null, are
                        // skipped.
                        PlistPackageBean plistPackageBean = new Gson().fromJson(localZipEntity.getJson(), PlistPackageBean.class);
                        if (file.exists() && plistPackageBean != null) {
                            // Each package extracts to files/App/<package name>/<version>. ZipTask
                            // receives the activity's handler, and MyHandler's 10002 case handles
                            // a message that carries a packageBean.
                            String myFolderPath = getFilesDir().getAbsolutePath() + "/App/" + plistPackageBean.getApp_package_name() + "/" + plistPackageBean.getVersion();
                            new ZipTask(localZipEntity.getPath(), myFolderPath, plistPackageBean, handler).execute();
                        }
                    }
                }
            }
        }
    }

    private void showAppUpdateProgressDialog() {
        // On completion the dialog closes and mIsDownloadComplete is set, so the next onResume
        // reopens the update dialog. The error and progress callbacks have empty bodies.
        AppUpdateProgressDialog dialogProgress = new AppUpdateProgressDialog(this, updateBean);
        dialogProgress.setDownloadListener(new AppUpdateProgressDialog.DownloadListener() {
            @Override
            public void completed(BaseDownloadTask baseDownloadTask) {
                try {
                    if (!isFinishing() && dialogProgress != null && dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                    mIsDownloadComplete = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log("WelcomeActivity.showAppUpdateProgressDialog() error:" + e.getMessage());
                }

            }

            @Override
            public void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {

            }

            @Override
            public void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

            }
        });
        if (!isFinishing()){
            dialogProgress.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 806 is handled. An empty result array, from a cancelled request, or a
        // denial shows the settings dialog. On grant the download starts, then the update dialog
        // is dismissed.
        if (requestCode == 806) {
            // 如果请求被取消，这个数组会是空的
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAppUpdateProgressDialog();
                if (!isFinishing()){
                    if (appUpdateDialog != null) {
                        appUpdateDialog.dismiss();
                    }
                }
            } else {
                showPermissionErrorDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example from settings or the installer, checks whether a
        // finished download should reopen the update dialog.
        updateUpdateDialog();
    }

    private void updateUpdateDialog() {
        int versionCode = HeaderUtils.getAppVersionCode(this);
        // Requires both a completed download and a server version newer than the installed one.
        // Without a stored updateBean nothing is shown.
        if (mIsDownloadComplete) {
            if (updateBean != null && updateBean.getServiceResult() != null && updateBean.getServiceResult().getCurrent_inner_version() > versionCode) {
                //发现新版本
                showUpdateDialog();
            }
        }
    }

    private void getAPPID() {
        // Builds the worker-id request. Without SERVICE_ASSIGN_WORKER_ID_NEW_URL, only name and
        // description go to the old URL. With it, a device profile (hardware, MAC, memory, screen,
        // system string) goes to the new URL. The body is wrapped by GatewayUtil and posted.
        String name = Utils.getSN(this);
        //拼接参数
        boolean isNewServiceUrl = !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_ASSIGN_WORKER_ID_NEW_URL);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("secretType", 0);
            if (!isNewServiceUrl) {
                paramObject.put("name", name);
                paramObject.put("description", DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID);
            } else {
                paramObject.put("typeCode", "0006");
                paramObject.put("footprint", name);
                // The inner catch keeps the fields added so far when a device lookup throws, so
                // the request still goes out with partial data.
                try {
                    paramObject.put("cpu", Build.HARDWARE + "_" + Build.CPU_ABI);
                    paramObject.put("description", DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID);
                    //mac地址去除间隔符
                    String macAddress = HeaderUtils.getMacAddress(DorsanixCloudApplication.getApplicationsContext());
                    // Colons are removed, so "AA:BB:CC" becomes "AABBCC". An empty or null address
                    // is sent unchanged.
                    paramObject.put("macAddress", !TextUtils.isEmpty(macAddress) ? macAddress.replace(":", ""):macAddress);
                    paramObject.put("manufacturer", Build.MANUFACTURER);
                    ActivityManager.MemoryInfo minfo = HeaderUtils.getMemoryInfo();
                    if (minfo!=null){
                        // Memory is divided by 1,000,000, giving decimal megabytes. 3,900,000,000
                        // bytes total is sent as totalMem:3900.
                        paramObject.put("memory", "availMem:" + minfo.availMem / 1000000 + "_totalMem:" + minfo.totalMem / 1000000);
                    }
                    paramObject.put("name", name);
                    paramObject.put("productId", DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
                    paramObject.put("productModel", DeviceUtil.getDeviceModel());
                    DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(this);
                    paramObject.put("screen", "screen width:" + metrics.widthPixels + ";height:" + metrics.heightPixels + ";density:" + metrics.density + ";densityDpi:" + metrics.densityDpi);
                    paramObject.put("system", HeaderUtils.getSysVersion() + "_Mozilla/ 5.0  (Linux; Android  " + Build.VERSION.RELEASE + ")" + DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE + "_" + HeaderUtils.getAppVersion() + "_" + WebViewUtil.getWebViewVersion(DorsanixCloudApplication.getApplicationsContext()));
                } catch (Exception e) {
                    Log.e(TAG, "OkHttpUtil.assignWorkerId error:" + e.getMessage());
                }
            }
        } catch (JSONException e) {
            // Only a JSONException from the outer block aborts here, with a long toast; no request
            // is sent in that case.
            ToastUtils.showLongText(getString(R.string.txt_data_error_get_worker_id2));
            return;
        }
        String url;
        AppConfigDataBean appConfigDataBean = DorsanixCloudApplication.getAppConfigDataBean();
        if (!isNewServiceUrl) {
            url = appConfigDataBean.SERVICE_ASSIGN_WORKER_ID_URL;
        } else {
            url = appConfigDataBean.SERVICE_ASSIGN_WORKER_ID_NEW_URL;
        }
        JSONObject json = GatewayUtil.getParamJSONObject(WelcomeActivity.this, paramObject, 0);
        Http.postForWorkerId(url, json, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // Handled on the UI thread because both outcomes may open the error dialog.
                runOnUiThread(() -> {
                    Log.e(TAG, "OkHttpUtil.assignWorkerId.onSuccess():" + data);
                    try {
                        AssignWorkerIdBean workerIdStrBean = GsonUtils.getInstance().fromJson(data, AssignWorkerIdBean.class);
                        // Success needs opFlag true, a service result and non-empty data. Anything
                        // else, including a parse exception, shows the error dialog, whose retry
                        // reruns initData.
                        if (workerIdStrBean != null && workerIdStrBean.isOpFlag() && workerIdStrBean.getServiceResult() != null && !TextUtils.isEmpty(workerIdStrBean.getServiceResult().getData())) {
                            String workerIdStr = workerIdStrBean.getServiceResult().getData();
                            // The worker id is stored under "WorkerId", a key that
                            // clearDataOnEnvironmentSwitch removes. It seeds LidGenerator for the
                            // new app id, and initSecretKey continues the chain.
                            SpUtils.put("WorkerId", workerIdStr);
                            String appId = LidGenerator.instance(workerIdStr).nextId();
                            AppIdManager.getInstance().setAppId(appId);
                            Log.w(TAG, "appId:" + appId);
                            initSecretKey();
                        } else {
                            showErrorDialog(true, getString(R.string.txt_data_error_gen_app_id));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "OkHttpUtil.assignWorkerId onSuccess() error:" + e.getMessage());
                        showErrorDialog(true, getString(R.string.txt_data_error_gen_app_id));
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "OkHttpUtil.HttpCallBack.onFailure()");
                runOnUiThread(() -> {
                    boolean netWorkError = NetWorkInfoUtils.isNetWorkError(getApplicationContext());
                    // Without a network error, the message is a generic service-error text.
                    String errorMsg = !netWorkError ? "服务异常,请重试" : getString(R.string.net_error3);
                    showErrorDialog(true, errorMsg);
                });

            }
        });
    }

    /**
     * 显示Toast提示
     *
     * @param message
     */
    private void showToast(final String message) {
        // Empty messages are ignored. Posting to the UI thread lets callers on any thread, such as
        // the key-fetch callbacks, show toasts.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(() -> {
            ToastUtils.showText(message);
        });
    }

    /**
     * Preference keys holding the release and test app ids. initData reads the one for the current
     * environment, and environment cleanup removes both.
     */
    public static final String APP_ID = "AppId";
    public static final String APP_ID_TEST = "AppIdTest";
    public static final String APP_ID_LABEL = "appId:";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String SHORT_TAG = "ZT5";
    /**
     * Substring used throughout to tell test URLs from release URLs.
     */
    private static final String TEST = "test";
    public static final String UNDERSCORE = "_";
    /**
     * Preference key of the consent flag, read in onCreate and set to true when the user accepts
     * the privacy dialog.
     */
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_TOKEN = "token";
    private static final String SLASH = "/";
    private static final String TAG = "ZT5-WelcomeActivity";

    @Override
    public void onQueryAppClientInfoContractSuccess(QueryAppClientInfoBean result) {
        // Hides the loading dialog shown by init. The server's websocket flag drives both
        // websocket settings, and its encryption flag decides whether initData runs the key
        // exchange. A null result or a null service result falls back to the build defaults.
        hideLoading();
        // service_result为空或null时，使用本地默认配置
        if (result!=null && result.getServiceResult() != null) {
            DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy = (result.getServiceResult().isUseWebsocket());
            DorsanixCloudApplication.getAppConfigDataBean().isNativeRequestUseWebSocket = result.getServiceResult().isUseWebsocket();
            DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt = result.getServiceResult().isUseEncryption();
        } else {
            // 使用本地默认配置
            revertAppLocalGradleSettings();
        }
        // 继续执行后续流程
        initData();
    }

    @Override
    public void onQueryAppClientInfoContractFailed(String err) {
        // A failed query does not block startup. revertAppLocalGradleSettings writes the build's
        // websocket flags into the shared config bean, does not save them, and forces
        // isRequestNeedEncrypt to false, so initData goes straight to the update check.
        hideLoading();
        // 查询失败时，也使用本地默认配置
        revertAppLocalGradleSettings();
        // 继续执行后续流程
        initData();
    }

    /**
     * 使用BuildConfig中定义的本地默认配置
     * 直接赋值，不保存到SP
     */
    private static void revertAppLocalGradleSettings() {
        // isOpenWebsocketProxy: 使用BuildConfig.isOpenWebsocketProxy
        DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy = BuildConfig.isOpenWebsocketProxy;
        // isNativeRequestUseWebSocket: 使用BuildConfig.IS_NATIVE_REQUEST_USE_WEB_SOCKET
        DorsanixCloudApplication.getAppConfigDataBean().isNativeRequestUseWebSocket = BuildConfig.IS_NATIVE_REQUEST_USE_WEB_SOCKET;
        // isRequestNeedEncrypt: 默认false
        DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt = false;
    }

    //region 环境切换检测与数据清理

    /**
     * 检测环境切换并决定是否需要清理数据
     *
     * @return true 如果检测到环境切换，需要清理数据；false 如果环境未切换，不需要清理
     */
    private boolean checkEnvironmentSwitchNeedCleanup() {
        // Compares this build's environment with the one saved in preferences. A first launch
        // (nothing saved) or an unchanged environment saves the current type and returns false. A
        // different saved type returns true and keeps the old value, so init can clean up before
        // saving. Example: saved "release" on a test build logs "release -> test" and returns
        // true. Any exception returns false.
        try {
            // 获取当前环境类型
            String serverUrl = BuildConfig.ENVIRONMENT ?
                    "https://log.example/log/sendAppErrorLog" :
                    "https://test-log.example/log/sendAppErrorLog";
            boolean isCurrentTest = serverUrl.contains(TEST);
            String currentEnvironmentType = isCurrentTest ? ENVIRONMENT_TEST : ENVIRONMENT_RELEASE;
            // 获取之前保存的环境类型
            String previousEnvironmentType = SharedPreferencesUtil.getStringData(KEY_ENVIRONMENT_TYPE, "");
            // 如果之前有记录且与当前不同，说明环境切换了
            if (!TextUtils.isEmpty(previousEnvironmentType) && !previousEnvironmentType.equals(currentEnvironmentType)) {
                LogUtil.log(TAG, "环境切换检测到: " + previousEnvironmentType + " -> " + currentEnvironmentType);
                // 环境切换时返回true，需要清理数据
                return true;
            }
            // 首次启动或环境未切换，保存当前环境类型
            SharedPreferencesUtil.saveStringData(KEY_ENVIRONMENT_TYPE, currentEnvironmentType);
            return false;
        } catch (Exception e) {
            LogUtil.log("WelcomeActivity.checkEnvironmentSwitchNeedCleanup() error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 环境切换时清理相关数据,不打开登录页面
     */
    private void clearDataOnEnvironmentSwitch() {
        // Wipes login, IM, app-id and key state, then offline H5 packages, then database tables.
        // All steps share one try, so an exception stops the remaining steps and is logged locally
        // and to the server. The H5 step must precede clearDatabaseData, because it reads
        // WebVersionEntity rows that clearDatabaseData deletes.
        try {
            // 1. 清理用户登录相关信息

            // 1.1 清除token信息
            SpUtils.put("token", "");
            ProtalUtils.getInstance().saveTokenForKindsOfProducts("");
            SpUtils.put("dataOwnerOrgId", "");

            // 1.2 清除用户信息
            SpUtils.put("userInfo", "");
            SpUtils.put("caId", "");
            SpUtils.put("saveDevices", "");

            // 1.3 清理IM相关数据
            SpUtils.setObject("imLoginInfo", null);
            SpUtils.remove("WorkerId");
            SpUtils.remove(APP_ID);
            SpUtils.remove(APP_ID_TEST);
            // 清除用户TOKEN存储
            SharedPreferencesUtil.removeByKey("userToken");

            // 1.4 清除产品ID
            if (ProtalUtils.getInstance().isPortalApp()) {
                DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_CLIENT_ID = null;
            }

            // 1.5 清理数据库
            CC.obtainBuilder("BrokerComponent")
                    .setActionName("action_broker_db_destroy")
                    .build()
                    .call();

            // 1.6 清理密钥数据
            KeyManager.getInstance(this).clearAesKey();
            // With the AES key and app id both cleared, the next initData with encryption on takes
            // the getAPPID path and requests a new worker id.
            AppIdManager.getInstance().setAppId("");

            // 2. 清理H5页面离线资源包
            clearH5OfflineResources();

            // 3. 清理数据库数据
            clearDatabaseData();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "清理环境切换数据异常: " + e.getMessage());
            Http.sendLog("WelcomeActivity.clearDataOnEnvironmentSwitch() error","null","error3:"+e.getMessage(),"warn");
        }
    }
    /**
     * 清理数据库数据
     */
    private void clearDatabaseData() {
        // Deletes all rows from each listed table in order. A failure stops at the failing table,
        // leaves earlier deletions in place and is logged locally and to the server.
        try {
            // 清理各个数据表
            DorsanixCloudApplication.getDaoSession().getAccelerationOrderEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getBridgeEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getApiResponseEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getConversationListEntityDao().deleteAll();
            //清理日志数据
            DorsanixCloudApplication.getDaoSession().getLogEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getInfoUserEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao().deleteAll();

            // 清理数据表
            DorsanixCloudApplication.getDaoSession().getInfoFriendsEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getLocalZipEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getMsgGroupsEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getWebSocketEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getMsgPersonalEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getNetLinkEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getSmallVideoEntityDao().deleteAll();
            DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao().deleteAll();
        } catch (Exception e) {
            LogUtil.log(TAG, "清理数据库异常: " + e.getMessage());
            Http.sendLog("WelcomeActivity.clearDatabaseData() error","null 1","error4:"+e.getMessage(),"warn");
        }
    }

    /**
     * 清理H5页面离线资源包,分两步处理:
     * 1. 删除App目录下的资源文件
     * 2. 通过数据库查询所有WebVersionEntity,解析json获取packageBean,然后清理SharedPreferences中的相关记录
     */
    private void clearH5OfflineResources() {
        try {
            // 方法1: 清理App目录下的资源文件
            clearAppDirectory();

            // 方法2: 通过数据库查询并清理SharedPreferences中的资源包记录
            clearH5PrefsByDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "WelcomeActivity.clearH5OfflineResources() error: " + e.getMessage());
            Http.sendLog("WelcomeActivity.clearH5OfflineResources() error","null 4","error5:"+e.getMessage(),"warn");
        }
    }

    /**
     * 清理App目录下的资源文件
     */
    private void clearAppDirectory() {
        try {
            // Deletes every entry under files/App/, the root that checkData extracts packages
            // into. The App directory itself is kept.
            String appPath = getFilesDir().getAbsolutePath() + "/App/";
            File appDir = new File(appPath);
            if (appDir.exists() && appDir.isDirectory()) {
                File[] files = appDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // 在环境切换时,直接删除所有文件和文件夹,不需要校验文件完整性
                        FileUtils.delete(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "WelcomeActivity.clearAppDirectory() error: " + e.getMessage());
            Http.sendLog("WelcomeActivity.clearAppDirectory() error","null 5","error6:"+e.getMessage(),"warn");
        }
    }

    /**
     * 通过数据库查询来清理H5页面离线资源包在SharedPreferences中的记录
     */
    private void clearH5PrefsByDatabase() {
        try {
            // 查询所有WebVersionEntity
            List<WebVersionEntity> webVersionEntityList = DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao().loadAll();
            if (webVersionEntityList != null && webVersionEntityList.size() > 0) {
                for (WebVersionEntity webVersionEntity : webVersionEntityList) {
                    try {
                        String webJson = webVersionEntity.getJson();
                        if (!TextUtils.isEmpty(webJson)) {
                            // 解析json获取PlistPackageBean
                            PlistPackageBean plistPackageBean = new Gson().fromJson(webJson, PlistPackageBean.class);
                            if (plistPackageBean != null) {
                                // 清理SharedPreferences中的相关数据
                                SpUtils.remove(plistPackageBean.getSoftware_id());
                                SpUtils.remove(plistPackageBean.getSoftware_name());
                                SpUtils.remove(plistPackageBean.getApp_package_name());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.log(TAG, "解析WebVersionEntity异常: " + e.getMessage());
                        Http.sendLog("WelcomeActivity.clearH5PrefsByDatabase() error 1","null 5","error7:"+e.getMessage(),"warn");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "通过数据库清理H5资源包SharedPreferences异常: " + e.getMessage());
            Http.sendLog("WelcomeActivity.clearH5PrefsByDatabase() error 2","null 8","error8:"+e.getMessage(),"warn");
        }
    }

    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout after a handled configuration change, so the layout resources
        // matching the new configuration are used.
        setContentView(R.layout.activity_welcome);
    }

    public static Class<? extends Activity> classByOrentation(Context context) {
        Class<? extends Activity> clazz = WelcomeActivity.class;
        // Auto orientation wins over landscape. With neither set, the plain WelcomeActivity is
        // returned.
        if (OrientationManager.isAppOrientationAuto(context)) {
            clazz = WelcomeActivityAuto.class;
        } else if (OrientationManager.isAppOrientationLandscape(context)) {
            clazz = WelcomeActivityLandscape.class;
        }
        return clazz;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity in memory.
     * Messages for a collected or finishing activity are dropped.
     */
    static final class MyHandler extends Handler {

        WeakReference<WelcomeActivity> welcomeActivityWeakReference;

        MyHandler(WelcomeActivity activity) {
            welcomeActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WelcomeActivity activity = welcomeActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1000:
                        // Navigation. When AppUtil.isYfc() is true and isGuide is not set, the
                        // guide screen opens. Otherwise a stored token opens LoadingActivity with
                        // a fade, and an empty token opens the login activity named by
                        // MyApplication. This activity finishes in every branch.
                        boolean isGuide = SharedPreferencesUtil.getBoolData("isGuide", false);
                        if (AppUtil.isYfc() && !isGuide) {
                            activity.startActivity(new Intent(activity, GuideActivity.classByOrentation(activity)));
                        } else {
                            // Reads the token fresh from storage instead of the activity field, so
                            // a token emptied by environment cleanup sends the user to login.
                            String token = (String) SpUtils.get("token", "");
                            if (!TextUtils.isEmpty(token) && token != null) {
                                activity.startActivity(new Intent(activity, LoadingActivity.classByOrentation(activity)));
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(activity.getPackageName(), MyApplication.getLoginActivityClass(activity)));
                                activity.startActivity(intent);
                            }
                        }
                        activity.finish();
                        break;
                    case 10002:
                        // Needs htmlZipModel and message data. The package JSON is saved on the
                        // executor. The server update and the deletion of the old version then run
                        // on the UI thread.
                        Bundle data = msg.getData();
                        if (activity.htmlZipModel == null) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        //解压完成，更新资源包信息
                        DorsanixCloudApplication.threadUtils.execute(() -> {
                            final PlistPackageBean plistPackageBean = data.getParcelable("packageBean");
                            com.dorsanix.client.component.utils.FileUtils.saveDataToFile(plistPackageBean, activity.gson.toJson(plistPackageBean));
                            activity.runOnUiThread(() -> {
                                List<UpdateCurPackBean> updateCurPackBeans = new ArrayList<>();
                                UpdateCurPackBean updateCurPackBean = new UpdateCurPackBean(plistPackageBean.getSoftware_id(), plistPackageBean.getVersion_id());
                                updateCurPackBeans.add(updateCurPackBean);
                                // The body is a JSON array with one UpdateCurPackBean built from
                                // the package's software_id and version_id, sent with the
                                // activity's token.
                                String json = new Gson().toJson(updateCurPackBeans);
                                activity.htmlZipModel.updatePackageInfo(activity.token, json);
                                //更新后直接删除老版本
                                com.dorsanix.client.component.utils.FileUtils.deleteOldFile(activity, plistPackageBean);
                            });
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in either case is caught here and reported to the server with the
                // "checkData" label, so a bad message cannot crash the looper.
                Http.sendLog("WelcomeActivity MyHandler", "checkData", e.getMessage(), "warn");
            }
        }
    }

}
