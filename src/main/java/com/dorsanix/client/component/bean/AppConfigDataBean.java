/*
 * Holds app-wide settings as public mutable fields with no validation, so any code that holds the
 * instance can read or overwrite each value directly.
 */
package com.dorsanix.client.component.bean;

/**
 * 应用配置：由应用壳（MyApplication.initData）在启动时填写，组件库各处读取。
 */
public class AppConfigDataBean {
    // 服务地址
    public String SERVICE_URL;
    public String SERVICE_LOG_URL;
    public String WEB_SOCKET_PROXY_URL;
    // websocket 可用性测试（WebSocketManager）
    public String WEB_SOCKET_TEST_URL;
    public String SERVICE_ASSIGN_WORKER_ID_URL;
    public String SERVICE_ASSIGN_WORKER_ID_NEW_URL;
    // 本地web服务
    public String LOCAL_HOST;
    /**
     * The port is a primitive int, so it reads 0 until something assigns it.
     */
    public int PORT;
    // 应用标识
    public String appName;
    public String APP_PROCESS_NAME;
    public String APP_AUTHORITIES;
    public String APP_CLIENT_ID;
    public String APP_TYPE;
    public String APP_TYPE_FOR_ERROR_CODE;
    public String PRODUCT_ID;
    public String PRODUCT_CLIENT_ID;
    public String dataOwnerOrgId;
    // 第三方平台
    public String WECHAT_ID;
    public String QQ_APP_ID;
    public String WEIBO_APP_KEY;
    public String DD_APP_ID;
    public String OPPO_PUSH_APPKEY;
    public String OPPO_PUSH_APPSECRET;
    public String MZ_PUSH_APPID;
    public String MZ_PUSH_APPKEY;
    /**
     * The IM SDK id is an integer and reads 0 until it is set.
     */
    public int IM_SDK_APP_ID;
    // 开关
    public boolean isSendLog;
    /**
     * Every boolean switch here has no initializer, so each one reads false until the config is
     * filled in.
     */
    public boolean isRequestNeedEncrypt;
    public boolean isOpenWebsocketProxy;
    public boolean isNativeRequestUseWebSocket;
    public boolean isYangCangTvType;
    public boolean isMainDrawerLocked;
    public boolean isHideAppMainTopTabAndSlide;
    // 界面
    public String mainColor;
    /**
     * These resource-style ids are plain ints and stay 0 when they are not assigned.
     */
    public int mainThemeResId;
    public int color_radiobutton;
    /**
     * This is the only field with an initializer, so an unfilled config still carries orientation
     * 1 rather than 0.
     */
    public int screenOrientation = 1;
}
