/*
 * A process-wide singleton holds the portal bean that was last set, and SpUtils reads its args id
 * to prefix H5 cache keys. isPortalApp checks app configuration. The shared token goes into
 * SharedPreferencesUtil's app_settings file under "userToken".
 */
package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.bean.PortalH5ToAppBean;

/**
 * 门户应用：保存门户 H5 当前打开的应用。
 */
public class ProtalUtils {
    private static final ProtalUtils INSTANCE = new ProtalUtils();
    /**
     * Null until set, and while it is null SpUtils adds no portal prefix.
     */
    private PortalH5ToAppBean portalH5ToAppBean;

    public static ProtalUtils getInstance() {
        return INSTANCE;
    }

    public PortalH5ToAppBean getPortalH5ToAppBean() {
        return portalH5ToAppBean;
    }

    public void setPortalH5ToAppBean(PortalH5ToAppBean portalH5ToAppBean) {
        this.portalH5ToAppBean = portalH5ToAppBean;
    }

    /**
     * 门户应用（APP_TYPE 为 portal）：其下各产品共用登录 token。
     */
    public boolean isPortalApp() {
        return "portal".equals(com.dorsanix.client.component.DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
    }

    /**
     * 保存各产品共用的用户 token（空串即清除）。
     */
    public void saveTokenForKindsOfProducts(String token) {
        SharedPreferencesUtil.saveStringData("userToken", token);
    }
}
