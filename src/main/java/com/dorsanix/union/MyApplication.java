/*
 * Application of the shell app. On start it records itself in MyApplicationHelper, fills the
 * shared AppConfigDataBean from BuildConfig constants and fixed product ids, and then registers
 * AppComponent with CC. Other code reads the filled bean, for example AppUtil.isYfc checks its
 * APP_TYPE, so the values exist only after onCreate has run.
 */
package com.dorsanix.union;

import com.billy.cc.core.component.CC;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.AppConfigDataBean;

/**
 * 应用壳的 Application：启动时由设置（BuildConfig）填写应用配置，注册壳的 CC 组件。
 */
public class MyApplication extends DorsanixCloudApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters: the helper learns this instance first, then initData fills the
        // config, and the component is registered only after the config is complete.
        MyApplicationHelper.getInstance().setApplication(this);
        initData();
        CC.registerComponent(new AppComponent());
    }

    /**
     * 由 BuildConfig 填写 AppConfigDataBean。
     */
    public void initData() {
        AppConfigDataBean bean = getAppConfigDataBean();
        bean.SERVICE_URL = BuildConfig.SERVICE_URL;
        bean.SERVICE_LOG_URL = BuildConfig.SERVICE_LOG_URL;
        bean.WEB_SOCKET_PROXY_URL = BuildConfig.WEB_SOCKET_PROXY_URL;
        bean.WEB_SOCKET_TEST_URL = BuildConfig.WEB_SOCKET_TEST_URL;
        bean.SERVICE_ASSIGN_WORKER_ID_URL = BuildConfig.SERVICE_ASSIGN_WORKER_ID_URL;
        bean.SERVICE_ASSIGN_WORKER_ID_NEW_URL = BuildConfig.SERVICE_ASSIGN_WORKER_ID_NEW_URL;
        bean.LOCAL_HOST = BuildConfig.LOCAL_HOST;
        bean.PORT = BuildConfig.PORT;
        bean.appName = getString(R.string.app_name);
        bean.APP_PROCESS_NAME = BuildConfig.APPLICATION_ID;
        // The FileProvider authority is the application id plus ".fileprovider", so an id a.b
        // gives a.b.fileprovider. It has to match the authority that the manifest declares for the
        // provider.
        bean.APP_AUTHORITIES = BuildConfig.APPLICATION_ID + ".fileprovider";
        bean.APP_CLIENT_ID = "union_android";
        bean.APP_TYPE = BuildConfig.APP_TYPE;
        bean.APP_TYPE_FOR_ERROR_CODE = "UNION";
        bean.PRODUCT_ID = "union";
        bean.PRODUCT_CLIENT_ID = "union_android";
        // IM 应用 id（本机的 IM 服务只要求大于 0）
        bean.IM_SDK_APP_ID = 1400000001;
        bean.isSendLog = true;
        bean.isOpenWebsocketProxy = BuildConfig.isOpenWebsocketProxy;
        bean.isNativeRequestUseWebSocket = BuildConfig.IS_NATIVE_REQUEST_USE_WEB_SOCKET;
        bean.mainColor = "#1677FF";
        bean.mainThemeResId = R.style.MainTheme;
        bean.color_radiobutton = R.color.color_radiobutton;
    }

    /**
     * 登录页的类名（启动页以 ComponentName 打开）。
     */
    public static String getLoginActivityClass(android.content.Context context) {
        // The context argument is not used. Callers start the login page through a ComponentName
        // built from this class name instead of a class reference.
        return com.dorsanix.union.activity.LoginActivity.class.getName();
    }
}
