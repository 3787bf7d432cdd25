/*
 * Builds the payload returned to H5 pages. It holds the app version, the platform "android", and
 * one entry per downloaded row of the WebVersion table, and passes the whole map through
 * Utils.setAppWebData to produce the returned string.
 */
package com.dorsanix.client.component.utils.yfcUtils;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机信息（H5 的 getAppInfo）：应用版本与已解压的各 H5 包，读数据库，需在子线程调用
 */
public class LocalWebInfoUtil {

    public static String getLocalWebInfoAll() {
        List<Map<String, Object>> webApps = new ArrayList<>();
        List<WebVersionEntity> entities = WebVersionUtils.getInstance().queryAllDevices();
        // A null query result gives an empty webApps list rather than an error.
        if (entities != null) {
            for (WebVersionEntity entity : entities) {
                // Rows that are not marked as downloaded are left out of the list.
                if (!entity.isIs_downloaded()) {
                    continue;
                }
                // If the stored JSON parses to null, app_package_name is sent as an empty string
                // so the key is still present.
                PlistPackageBean bean = GsonUtils.getInstance().fromJson(entity.getJson(), PlistPackageBean.class);
                // LinkedHashMap keeps the keys in the order software_id, app_package_name,
                // version.
                Map<String, Object> webApp = new LinkedHashMap<>();
                webApp.put("software_id", entity.getSoftware_id());
                webApp.put("app_package_name", bean == null ? "" : bean.getApp_package_name());
                webApp.put("version", entity.getVersion());
                webApps.add(webApp);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", HeaderUtils.getAppVersion());
        map.put("os", "android");
        map.put("webApps", webApps);
        return Utils.setAppWebData(map);
    }
}
