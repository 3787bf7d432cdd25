/*
 * Compares the configured APP_TYPE with "yfc", case-sensitively. A null type gives false.
 */
package com.dorsanix.union.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 应用类型判断。
 */
public class AppUtil {

    /**
     * 是否为 yfc 应用（首次启动显示引导页）。
     */
    public static boolean isYfc() {
        return "yfc".equals(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
    }
}
