package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.bean.PortalH5ToAppBean;

/**
 * 门户应用：保存门户 H5 当前打开的应用。
 */
public class ProtalUtils {
    private static final ProtalUtils INSTANCE = new ProtalUtils();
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
}
