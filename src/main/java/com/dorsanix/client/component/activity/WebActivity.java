/*
 * Hosts one H5 page in a MyWebView and answers calls from its JavaScript bridge. onCreate applies
 * the stored orientation, adds the WebView, exposes WebJsFunction as DorsanixJsApi, builds
 * JsDataModel, sets the title bar from the intent and registers with EventBus. It then opens
 * either a local package page through loadPackage or a plain url. Commands arrive through
 * webCallApp and webCallAppV2, results come back from JsDataModel, and each answer goes through
 * webJsFunction.appCallWeb under the request's sn. The static helpers take their collaborators as
 * parameters rather than reading this instance's fields.
 */
package com.dorsanix.client.component.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.H5TakeControlEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.manager.OrientationManager;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.view.MyWebView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开一个H5页面：pushNewView 打开 appid 资源包里的 url（+ query），本地没有时先下载解压；cmdAppOpenUrl 直接打开 url。
 * 标题栏由 isBackTitleBar、topTitle / title 决定；popView 关闭本页。
 */
public class WebActivity extends BaseWebActivity implements WebJsFunction.CallbackJsFun, JsDataContract.JsGetDataView {
    private static final String TAG = "WebActivity";
    protected WebJsFunction webJsFunction;
    protected JsDataModel jsDataModel;
    /**
     * Set by H5TakeControlEvent for this WebView; while true, the back key is passed to the page
     * instead of navigating.
     */
    protected boolean h5ControlGoBack;

    public static Class<?> classByOrentation(Context context) {
        return WebActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app orientation is neither auto nor landscape, no orientation is requested
        // here.
        if (OrientationManager.isAppOrientationAuto(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else if (OrientationManager.isAppOrientationLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        // The saved token is read once at creation and handed to JsDataModel below.
        tokenStr = (String) SpUtils.get("token", "");
        myWebView = new MyWebView(this);
        ((ViewGroup) findViewById(R.id.web_container)).addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // IS_VERIFICATION_TOKEN defaults to true when the intent doesn't set it.
        webJsFunction = new WebJsFunction(this, myWebView, this, intent.getBooleanExtra(WebJsFunction.IS_VERIFICATION_TOKEN, true));
        myWebView.addJavascriptInterface(webJsFunction, "DorsanixJsApi");
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error replaces the page with the retry page from AppUtils for the failing
                // URL.
                AppUtils.showWebViewRetryPage(view, failingUrl, false);
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The callback is kept in the base class field so the chooser's result, which
                // arrives in onActivityResult, can be returned to the page; returning true tells
                // WebView the app is handling the chooser.
                mUploadMessageForAndroid5 = callback;
                openImageChooserActivity();
                return true;
            }
        });
        // This activity's toString() is the value onWebsocketEvent compares with event.from, which
        // ties retried requests to this instance.
        jsDataModel = new JsDataModel(this, tokenStr, toString());
        String title = intent.getStringExtra("topTitle");
        ((TextView) findViewById(R.id.web_title)).setText(TextUtils.isEmpty(title) ? intent.getStringExtra(WebJsFunction.TITLE) : title);
        // The title bar stays hidden unless IS_BACK_TITLE_BAR is true.
        findViewById(R.id.web_title_bar).setVisibility(intent.getBooleanExtra(WebJsFunction.IS_BACK_TITLE_BAR, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.web_back).setOnClickListener(v -> onBackPressed());
        // Registration comes after webJsFunction, jsDataModel and myWebView are set, since the
        // subscribers here and in subclasses use them.
        EventBus.getDefault().register(this);
        String url = intent.getStringExtra(WebJsFunction.URL);
        // Only pages opened by pushNewView go through loadPackage with appid and query; any other
        // FROM loads url directly, and an empty url leaves the WebView blank.
        if (WebJsFunction.PUSH_NEW_VIEW.equals(intent.getStringExtra(WebJsFunction.FROM))) {
            if (!loadPackage(this, myWebView, webJsFunction, intent.getStringExtra(MainActivity.APPID), url, intent.getStringExtra("query"))) {
                // False only when there is no package info for the appid; download and unzip
                // failures show their own toasts later.
                ToastUtils.showText(getString(R.string.txt_get_local_h5_resource_failed));
            }
        } else if (!TextUtils.isEmpty(url)) {
            myWebView.loadUrl(url);
        }
    }

    /**
     * 打开资源包 appId 里的 path（+ query）：本地服务地址 LOCAL_HOST:PORT/包名/版本/path；未解压时先下载解压
     *
     * @return 本地还没有该资源包的信息时为 false
     */
    public static boolean loadPackage(Activity activity, WebView webView, WebJsFunction webJsFunction, String appId, String path, String query) {
        // The package bean gives the version, package name and software id that the bridge needs,
        // so they are set before any page loads.
        PlistPackageBean bean = Utils.getPackageBean(appId);
        if (bean == null) {
            Log.e(TAG, "loadPackage no package:" + appId);
            return false;
        }
        webJsFunction.setH5Ver(bean.getVersion());
        webJsFunction.setH5PackageName(bean.getApp_package_name());
        webJsFunction.setSoftwareId(bean.getSoftware_id());
        // An empty path means INDEX_HTML; with path p and query q the page becomes p +
        // QUESTION_MARK + q, or p + "&" + q when p already contains QUESTION_MARK.
        String page = TextUtils.isEmpty(path) ? MainActivity.INDEX_HTML : path;
        if (!TextUtils.isEmpty(query)) {
            page += (page.contains(MainActivity.QUESTION_MARK) ? "&" : MainActivity.QUESTION_MARK) + query;
        }
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        // This URL is served by the local server from DorsanixCloudApplication.startMyService,
        // which must be running for the page to load; its path is package name, then version, then
        // page.
        String url = config.LOCAL_HOST + ":" + config.PORT + "/" + bean.getApp_package_name() + "/" + bean.getVersion() + "/" + page;
        // MainActivity.APP is appended directly to the files directory path, so it must carry its
        // own separators.
        String unzipPath = activity.getFilesDir().getAbsolutePath() + MainActivity.APP + bean.getApp_package_name() + "/" + bean.getVersion();
        // An existing INDEX_HTML marks this version as unpacked; any page of the package is then
        // loaded without downloading.
        if (new File(unzipPath, MainActivity.INDEX_HTML).exists()) {
            webView.loadUrl(url);
            return true;
        }
        // The method returns true right away, and the page loads later once the download and unzip
        // finish.
        DownloadUtil.getInstance().downloadSingleFile(bean, activity.getFilesDir() + File.separator + MainActivity.ZIP_DIR, new DownloadUtil.DownloadCallBack() {
            @Override
            public void onError(String response) {
                ToastUtils.showText(activity.getString(R.string.txt_zip_file_failed));
            }

            @Override
            public void onSuccess(PlistPackageBean packageBean, String filePath) {
                // Unzipping runs on the shared pool off the main thread; the result returns to the
                // UI thread before a toast is shown or the WebView touched.
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    String error = FileUtils.zipH5File(filePath, unzipPath);
                    activity.runOnUiThread(() -> {
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtils.showText(activity.getString(R.string.txt_zip_file_failed));
                        } else if (!activity.isFinishing()) {
                            webView.loadUrl(url);
                        }
                    });
                });
            }
        });
        return true;
    }

    /**
     * 页面自己处理的H5命令（WebActivity 与 WebFragment 共用），回复给 webJsFunction 的 WebView；popView 交给 popView，
     * configNav 交给所在页面 screen
     */
    public static void webCallApp(String msg, BaseWebActivity screen, WebJsFunction webJsFunction, JsDataModel jsDataModel, Runnable popView) {
        Gson gson = new Gson();
        // Parsed once for command and sn; every case that replies uses this sn so the page can
        // match the answer to its request.
        BaseArgs bean = gson.fromJson(msg, BaseArgs.class);
        String sn = bean.getSn();
        switch (bean.getCommand()) {
            // getAppProxyData and refreshToken are handed to JsDataModel, and their answers arrive
            // later through onResponseSuccess or onResponseFailed.
            case MainActivity.GET_APP_PROXY_DATA:
                jsDataModel.getJsData(gson.fromJson(msg, FromJsBean.class));
                break;
            case "refreshToken":
                jsDataModel.refreshToken(gson.fromJson(msg, FromJsBeanRefreshToken.class));
                break;
            case "getAppInfo":
                // The app info is gathered on the shared pool, and the reply is sent from that
                // worker thread.
                DorsanixCloudApplication.threadUtils.execute(() -> webJsFunction.appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll()));
                break;
            // Accepted with no reply.
            case "h5NoticePageStateChange":
                break;
            case "popView":
                // No reply is sent; the caller's Runnable closes the page, which is finish for
                // WebActivity.
                popView.run();
                break;
            case "configNav":
                // The args are re-read through a JSON tree into ToolbarStyleBean.
                ToolbarStyleBean styleBean = gson.fromJson(gson.toJsonTree(bean.getArgs()), ToolbarStyleBean.class);
                // The nav change is posted to the UI thread, while the empty success reply on the
                // next line is sent at once without waiting for it.
                screen.runOnUiThread(() -> screen.configNav(sn, styleBean));
                webJsFunction.appCallWeb(sn, Utils.setAppWebData(new HashMap<>()));
                break;
            default:
                // Unknown commands get an error reply with the not-implemented message, so the
                // page is not left waiting.
                webJsFunction.appCallWeb(sn, Utils.setAppErrorData(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_h5_protocol_not_achieved)));
                break;
        }
    }

    /**
     * V2 的 getAppProxyData：sn 改为 "sn,command"
     */
    public static void webCallAppV2(String msg, JsDataModel jsDataModel) {
        BaseArgsV2 bean = JSON.parseObject(msg, BaseArgsV2.class);
        // The combined value is the sn JsDataModel receives for this V2 request.
        bean.setSn(bean.getSn() + MainActivity.COMMA + bean.getCommand());
        jsDataModel.getJsDataV2(bean);
    }

    /**
     * 定位结果回复给发起 cmdGetGeolocation 的页面
     */
    public static void replyLocation(WebJsFunction webJsFunction, LocationEvent event) {
        // Every open page receives LocationEvent; a page whose webJsFunction holds no location sn
        // ignores it.
        String sn = webJsFunction.getLocationSn();
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (event.isSuccess) {
            Map<String, Object> map = new HashMap<>();
            map.put("longitude", event.longitude);
            map.put("latitude", event.latitude);
            webJsFunction.appCallWeb(sn, Utils.setAppWebData(map));
        } else {
            // A denied permission gets the localized message; any other failure passes
            // event.errorMsg through.
            webJsFunction.appCallWeb(sn, Utils.setAppErrorData(event.isPermissionDeny
                    ? DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_location_permission_deny) : event.errorMsg));
        }
    }

    @Override
    public void webCallApp(String msg) {
        BaseArgs bean = new Gson().fromJson(msg, BaseArgs.class);
        // scanQRCode is handled here because scanZing belongs to this activity; every other
        // command goes to the shared handler with finish as popView.
        if ("scanQRCode".equals(bean.getCommand())) {
            scanZing(bean.getSn());
        } else {
            webCallApp(msg, this, webJsFunction, jsDataModel, this::finish);
        }
    }

    @Override
    public void webCallAppV2(String msg) {
        webCallAppV2(msg, jsDataModel);
    }

    @Override
    public void webCallSn(String sn) {
        // sn callbacks are only logged.
        Log.e(TAG, "WebActivity.webCallSn():" + sn);
    }

    @Override
    public void onResponseSuccess(String url, String sn, String result, boolean isOnCache) {
        // The result string is forwarded to the page unchanged under the request's sn.
        webJsFunction.appCallWeb(sn, result);
    }

    @Override
    public void onResponseFailed(String url, String sn, String errorCode) {
        // The error code itself is sent as the reply payload.
        webJsFunction.appCallWeb(sn, errorCode);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        // Only failed V2 requests made by this instance, matched by toString(), are retried with
        // getJsDataV2(..., true); all other events go to the base class.
        if (event != null && toString().equals(event.from) && event.failedArgsV2 != null) {
            jsDataModel.getJsDataV2(event.failedArgsV2, true);
        } else {
            super.onWebsocketEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5TakeControlEvent(H5TakeControlEvent event) {
        // Events for other pages' WebViews are ignored.
        if (event.webView == myWebView) {
            h5ControlGoBack = event.h5ControlGoBack;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        replyLocation(webJsFunction, event);
    }

    @Override
    public void onBackPressed() {
        // Order is page control first, then WebView history, then closing the activity.
        if (h5ControlGoBack) {
            sendGoBackEventToH5();
        } else if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class, webJsFunction gets the same result so it can finish requests it
        // started.
        webJsFunction.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webJsFunction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops later events from reaching the model and WebView released
        // below.
        EventBus.getDefault().unregister(this);
        jsDataModel.release();
        myWebView.destroy();
    }
}
