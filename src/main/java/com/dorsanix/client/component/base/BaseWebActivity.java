/*
 * Base for pages that host an H5 WebView and answer its requests. Every reply goes through
 * appCallWeb, which picks the V1 or V2 JavaScript entry point and runs it on the UI thread. Once a
 * subclass registers on EventBus, app-to-web messages and gateway proxy results flow into that
 * same method. Requests that need the system (camera for face verification or web permission
 * requests, location, file picking, QR scanning) store their pending callback or sn in fields.
 * They then start a permission request or an activity and finish in onRequestPermissionsResult or
 * onActivityResult. IM setup, login and logout also live here, with empty hooks for subclasses.
 */
package com.dorsanix.client.component.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dianping.logan.Logan;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.activity.MainActivity;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.ImReLoginEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.manager.WBH5FaceVerifySDK;
import com.dorsanix.client.component.model.ImLoginModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.TimMessageListener;
import com.dorsanix.client.component.utils.UrlUtil;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.view.MyWebView;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * 承载H5的页面基类：回复H5（appCallWeb）、文件选择与刷脸相机权限、网页定位权限、全屏视频、IM 登录、分享弹窗、扫码。
 * 子类注册 EventBus 后，这里的订阅一并生效。
 */
public class BaseWebActivity extends BaseActivity {
    private static final String TAG = "BaseWebActivity";
    public static final String JAVASCRIPT = "javascript:";
    public static final String APP_CALL_WEB = "DorsanixJsApi.appCallWeb";
    public static final String APP_CALL_WEB_V2 = "DorsanixJsApi.appCallWebV2";
    /**
     * Each request code differs, so onRequestPermissionsResult and onActivityResult can tell the
     * pending flows apart.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    public static final int REQUEST_GEOLOCATION = 901;
    public static final int REQUEST_CAMERA = 902;
    public static final int REQUEST_SCAN_ZING = 303;
    public static final int REQUEST_SCAN_ZING_PERMISSION = 906;

    /** IM 新消息与来电的通知（initImSdk 时注册一次） */
    private static final TimMessageListener TIM_MESSAGE_LISTENER = new TimMessageListener();
    /** 新消息到达后发 UnReadCountEvent（主界面查询未读总数，更新角标） */
    private static final V2TIMAdvancedMsgListener UNREAD_COUNT_LISTENER = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage message) {
            EventBus.getDefault().post(new UnReadCountEvent());
        }
    };

    /**
     * Set up by subclasses; appCallWeb and webOrigin treat a null WebView as nothing to answer.
     */
    protected MyWebView myWebView;
    /**
     * Login token; onImReLoginEvent does nothing while it is empty.
     */
    protected String tokenStr;
    protected ImLoginModel imLoginModel;
    protected OrientationManager orientationManager;
    protected View customView;
    protected WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending answer for the page's file chooser, set to null once it is answered or abandoned.
     */
    protected ValueCallback<Uri[]> mUploadMessageForAndroid5;
    protected WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Pending web location request, answered and cleared when the REQUEST_GEOLOCATION result
     * arrives.
     */
    protected GeolocationPermissions.Callback geolocationCallback;
    protected PermissionRequest permissionRequest;
    protected long lastBackKeyTime;
    protected int backKeyH5ControlCount;
    /** 相机权限来自网页的权限请求（true）还是刷脸的文件选择（false） */
    private boolean cameraForPermissionRequest;
    /** 扫码结果要回复的 sn */
    private String scanSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so subclasses can use them once super.onCreate returns.
        orientationManager = OrientationManager.getInstance(this);
        imLoginModel = new ImLoginModel(this);
    }

    /**
     * 回复H5：sn 为 "sn,command"（V2 协议）或 APP 主动消息时调 appCallWebV2(数据)，否则 appCallWeb(sn, 数据)；数据 URL 编码（空格为 %20）
     */
    protected void appCallWeb(WebView webView, String sn, String data) {
        appCallWeb(webView, sn, data, null);
    }

    /**
     * @param version 请求的协议版本，V2 回复的数据里带上
     */
    protected void appCallWeb(WebView webView, String sn, String data, String version) {
        // Nothing is sent without a WebView, an sn and data.
        if (webView == null || TextUtils.isEmpty(sn) || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            String dataFinal = Utils.reportDataForProtocol(sn, data);
            // An sn with a comma, such as 12,getUser, splits into two parts and selects V2; a
            // plain 12 is V2 only if Utils.isAppCallWeb accepts it.
            boolean v2 = sn.split(",").length > 1 || Utils.isAppCallWeb(sn);
            // Only V2 replies get the version. The reply is parsed as JSON with its field order
            // kept and then gains a version key. A reply that is not JSON throws, and the catch
            // below drops it.
            if (v2 && !TextUtils.isEmpty(version)) {
                JSONObject object = JSON.parseObject(dataFinal, Feature.OrderedField);
                object.put("version", version);
                dataFinal = object.toJSONString();
            }
            // Each plus sign in the encoded text becomes %20, so a space the encoder wrote as a
            // plus reaches the page as %20.
            String encoded = UrlUtil.getURLEncoderString(dataFinal).replace("+", "%20");
            // V2 passes only the data; V1 passes the sn unencoded and the data as two quoted
            // arguments, such as appCallWeb('12','...').
            String url = v2 ? JAVASCRIPT + APP_CALL_WEB_V2 + "('" + encoded + "')"
                    : JAVASCRIPT + APP_CALL_WEB + "('" + sn + "','" + encoded + "')";
            // evaluateJavascript has to run on the WebView's thread, so the call is posted to the
            // UI thread whatever thread the caller is on.
            runOnUiThread(() -> webView.evaluateJavascript(url, null));
        } catch (Exception e) {
            // If building the call fails, the error is logged and no reply goes out.
            LogUtil.log(TAG, "appCallWeb error:" + e.getMessage());
        }
    }

    protected String toJson(Object object) {
        return GsonUtils.getInstance().toJson(object);
    }

    /**
     * 返回键交给H5处理：通知各Web页面
     */
    protected void sendGoBackEventToH5() {
        // Each page registered on EventBus receives this in onAppCallWebEvent and forwards it to
        // its own WebView under the sn appNoticeAppAction.
        EventBus.getDefault().post(new AppCallWebEvent("appNoticeAppAction",
                Utils.setAppWebData(Collections.singletonMap("action", "goBack"))));
    }

    /**
     * 处理 IM 前后台切换与重新登录事件的页面返回 true
     */
    protected boolean isNeedDoImEventBusMessage() {
        // Defaults to false, so the IM event handlers below do nothing unless a subclass overrides
        // this.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppCallWebEvent(AppCallWebEvent event) {
        // Forwarded without a version, so V2 replies sent from here carry no version key.
        appCallWeb(myWebView, event.getSn(), event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentIMEvent(TencentIMEvent event) {
        if (isNeedDoImEventBusMessage()) {
            doTencentIMOnlineStatusAction(event);
        }
    }

    /**
     * IM 登录失败：重新取 IM 登录信息再登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImReLoginEvent(ImReLoginEvent event) {
        if (isNeedDoImEventBusMessage() && !TextUtils.isEmpty(tokenStr)) {
            imLoginModel.getImLoginInfo(tokenStr);
        }
    }

    /**
     * 网关代理的结果回复给发起请求的本页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        // Replies only when the event's from matches this page's toString() and the event carries
        // no failedArgsV2.
        if (event != null && toString().equals(event.from) && event.failedArgsV2 == null) {
            appCallWeb(myWebView, event.oriSn, event.responseStr, event.version);
        }
    }

    /**
     * 应用前后台切换（status 200 为切到后台）
     */
    protected void doTencentIMOnlineStatusAction(TencentIMEvent event) {
    }

    /**
     * 初始化 IM，已保存 IM 登录信息且未登录时登录
     */
    protected void initImSdk() {
        V2TIMManager.getInstance().initSDK(getApplicationContext(), DorsanixCloudApplication.getAppConfigDataBean().IM_SDK_APP_ID, new V2TIMSDKConfig());
        // Listeners are added before any login. Each call passes the same static instances.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(TIM_MESSAGE_LISTENER);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(UNREAD_COUNT_LISTENER);
        ImLoginBean.ServiceResultBean imLoginBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
        // Without saved IM login info, the SDK stays initialized but not logged in.
        if (imLoginBean == null) {
            return;
        }
        // An existing login is reused and goes straight to the success hook, without updating
        // LOGIN_TIME.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED) {
            initLoginChatSDKSuccessed();
        } else {
            initLoginChatSDK(imLoginBean.getUserId(), imLoginBean.getUserSig());
        }
    }

    protected void unInitImSdk() {
        V2TIMManager.getInstance().logout(null);
        V2TIMManager.getInstance().unInitSDK();
    }

    public void initLoginChatSDK(String userId, String userSig) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                MainActivity.LOGIN_TIME = System.currentTimeMillis();
                initLoginChatSDKSuccessed();
            }

            @Override
            public void onError(int code, String desc) {
                // Failures are only logged; this method starts no retry.
                Log.e(TAG, "initLoginChatSDK onError:" + code + "," + desc);
            }
        });
    }

    /**
     * IM 登录成功后的处理（推送 token、未读数）
     */
    protected void initLoginChatSDKSuccessed() {
    }

    /**
     * 清除登录状态，退出 IM，回到登录
     */
    public void reStartLogin() {
        // IM is torn down first, then the login state is cleared, then this page closes.
        unInitImSdk();
        Utils.reStartLogin();
        finish();
    }

    public void onSaveDevicesSuccess(SaveClientDevicesBean bean) {
    }

    public void onSaveDevicesFaile(String error) {
        Log.e(TAG, "onSaveDevicesFaile:" + error);
    }

    /**
     * H5 设置导航栏样式，有导航栏的页面实现
     */
    public void configNav(String sn, ToolbarStyleBean styleBean) {
    }

    /**
     * 底部弹出分享平台（微信好友、朋友圈、企业微信），点击后关闭并交给 listener
     */
    public void showSharePop(View.OnClickListener listener) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Giving the focusable popup a background, here fully transparent, lets it close when the
        // user touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Each share button closes the popup and then passes its own view to the listener, which
        // tells platforms apart by view id; the listener must not be null.
        View.OnClickListener onClick = v -> {
            popupWindow.dismiss();
            listener.onClick(v);
        };
        view.findViewById(R.id.weixinghaoyou).setOnClickListener(onClick);
        view.findViewById(R.id.pengyouquan).setOnClickListener(onClick);
        view.findViewById(R.id.qywx_share).setOnClickListener(onClick);
        view.findViewById(R.id.share_cancel).setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 退出全屏视频：移除全屏视图，放回 WebView
     */
    protected void doHideCustomView() {
        if (customView == null) {
            return;
        }
        // Removes the fullscreen view from its parent and puts the WebView back there if the
        // WebView has no parent.
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
            if (myWebView != null && myWebView.getParent() == null) {
                parent.addView(myWebView);
            }
        }
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        // Both are cleared so a second call returns at the first check.
        customView = null;
        customViewCallback = null;
    }

    /**
     * H5 选择图片，结果在 onActivityResult 交给 mUploadMessageForAndroid5
     */
    protected void openImageChooserActivity() {
        // CATEGORY_OPENABLE limits the choice to images that can be opened as streams.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 刷脸用的相机权限，有权限时直接继续
     *
     * @param isPermissionRequest 来自网页的权限请求（网页权限已授予）；否则为刷脸录像
     * @param needRecordAudio     同时申请录音权限
     */
    protected void requestCameraPermission(boolean isPermissionRequest, boolean needRecordAudio) {
        // Saved because the permission result arrives later and has to be routed to the right
        // flow.
        cameraForPermissionRequest = isPermissionRequest;
        boolean camera = checkSinglePermission(Manifest.permission.CAMERA);
        // Audio counts as granted when it is not needed, so with needRecordAudio false and the
        // camera granted the flow continues at once.
        boolean audio = !needRecordAudio || checkSinglePermission(Manifest.permission.RECORD_AUDIO);
        if (camera && audio) {
            onCameraPermissionResult(true);
            return;
        }
        String[] permissions = needRecordAudio ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA};
        // Both permissions share REQUEST_CAMERA; the result counts as granted only if every
        // requested permission was.
        requestPermissions(permissions, REQUEST_CAMERA);
    }

    private void onCameraPermissionResult(boolean granted) {
        // For a web permission request, only the pending request is dropped, whether or not the
        // camera was granted.
        if (cameraForPermissionRequest) {
            permissionRequest = null;
            return;
        }
        if (granted) {
            WBH5FaceVerifySDK.getInstance().recordVideo(this);
        } else {
            Toast.makeText(this, "没有相机权限，无法进行刷脸认证", Toast.LENGTH_SHORT).show();
            // When denied, the face SDK is reset and the pending file chooser answer is abandoned.
            WBH5FaceVerifySDK.getInstance().resetReceive();
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * 扫码，结果回复给该 sn
     */
    protected void scanZing(String sn) {
        // Kept for the reply that arrives after the permission prompt or the scanner activity.
        scanSn = sn;
        if (checkSinglePermission(Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, HWQrcodeActivity.classByOrentation(this)), REQUEST_SCAN_ZING);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_SCAN_ZING_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array, as when the prompt is cancelled, counts as denied; otherwise every entry
        // must be granted, so [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == REQUEST_GEOLOCATION && geolocationCallback != null) {
            // Answers the page with its origin and the result, with retain set to false so the
            // choice is not remembered; the callback is then cleared so it answers only once.
            geolocationCallback.invoke(webOrigin(), granted, false);
            geolocationCallback = null;
        } else if (requestCode == REQUEST_CAMERA) {
            onCameraPermissionResult(granted);
        } else if (requestCode == REQUEST_SCAN_ZING_PERMISSION) {
            if (granted) {
                startActivityForResult(new Intent(this, HWQrcodeActivity.classByOrentation(this)), REQUEST_SCAN_ZING);
            } else {
                // A denied camera for scanning is reported to the page as an error under the saved
                // sn.
                appCallWeb(myWebView, scanSn, Utils.setAppErrorData("你拒绝了权限申请，无法进行扫码"));
            }
        }
    }

    /**
     * 当前网页的源（scheme://host[:port]），应答网页定位权限用
     */
    private String webOrigin() {
        // A missing WebView, URL or scheme gives an empty origin.
        Uri uri = myWebView == null || myWebView.getUrl() == null ? null : Uri.parse(myWebView.getUrl());
        if (uri == null || uri.getScheme() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face SDK gets first claim on every result; when it takes one, the pending file
        // chooser answer is dropped.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            mUploadMessageForAndroid5 = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessageForAndroid5 != null) {
                // parseResult gives null when the chooser was cancelled, so the page is answered
                // either way.
                mUploadMessageForAndroid5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                mUploadMessageForAndroid5 = null;
            }
        } else if (requestCode == REQUEST_SCAN_ZING && data != null) {
            // A result_type of 1 is sent as a result map holding the text; any other type,
            // including a missing one read as 0, is reported as a failure. A scan with no data
            // sends no reply.
            if (data.getIntExtra("result_type", 0) == 1) {
                appCallWeb(myWebView, scanSn, Utils.setAppWebData(Collections.singletonMap("result", data.getStringExtra("result_string"))));
            } else {
                appCallWeb(myWebView, scanSn, Utils.setAppErrorData("解析二维码失败"));
            }
        }
    }

    /**
     * 获取菜单失败：重试重建本页面，或退出
     */
    protected void showDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled: retry recreates this page and cancel finishes it.
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.txt_query_toolbar_failed)
                .setPositiveButton(R.string.txt_retry, (dialog, which) -> recreate())
                .setNegativeButton(R.string.txt_cancel, (dialog, which) -> finish())
                .show();
    }

    /**
     * H5资源包下载或解压失败
     */
    protected void showFileErrorDialog() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.txt_file_error)
                .setPositiveButton(R.string.txt_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 本地日志（Logan）记下页面加载完成的版本与时间
     */
    protected void initAllLog() {
        // Writes this line with log type 1, then Logan.f flushes the cached log to its file.
        Logan.w("initAllLog appVersion:" + HeaderUtils.getAppVersion() + " time:" + Utils.getReportTime(), 1);
        Logan.f();
    }
}
