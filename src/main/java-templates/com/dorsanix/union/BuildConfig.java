package com.dorsanix.union;

/**
 * Written by the build (templating-maven-plugin) from the Maven properties in pom.xml.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorsanix.union";
    // true: 正式环境, false: 测试环境
    public static final boolean ENVIRONMENT = ${app.environment};
    public static final String APP_TYPE = "${app.type}";
    public static final boolean isOpenWebsocketProxy = ${app.isOpenWebsocketProxy};
    public static final boolean IS_NATIVE_REQUEST_USE_WEB_SOCKET = ${app.isNativeRequestUseWebSocket};
    public static final String SERVICE_URL = "http://${stub.host}:${stub.port}/";
    public static final String SERVICE_LOG_URL = "http://${stub.host}:${stub.port}/log/sendAppErrorLog";
    public static final String WEB_SOCKET_PROXY_URL = "ws://${stub.host}:${stub.port}/gateway/websocket";
    public static final String WEB_SOCKET_TEST_URL = "ws://${stub.host}:${stub.port}/websocket/test";
    public static final String SERVICE_ASSIGN_WORKER_ID_URL = "http://${stub.host}:${stub.port}/workerId/assign";
    public static final String SERVICE_ASSIGN_WORKER_ID_NEW_URL = "http://${stub.host}:${stub.port}/workerId/assignNew";
    public static final String LOCAL_HOST = "http://${stub.host}";
    public static final int PORT = ${local.port};
}
