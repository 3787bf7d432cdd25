/*
 * Models the package-settings reply as nested classes. The top object wraps a result, the result
 * holds a list of web app entries, and each entry carries a version, an archive path and a hash.
 * The classes have only getters, so the objects are filled by reflection, as a JSON parser does
 * when it matches field names such as zip_path to keys.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/**
 * H5 包设置接口的返回：各 web 应用的版本、zip 地址与 MD5。
 */
public class AppZipBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        /**
         * Stays null unless the parser finds this key, so callers that iterate the list must check
         * for null first.
         */
        private List<WebAppsBean> webApps;

        public List<WebAppsBean> getWebApps() { return webApps; }

        public static class WebAppsBean {
            private String software_id;
            private String software_name;
            private String software_type;
            private String app_package_name;
            private String version;
            private String version_id;
            private String zip_path;
            private String file_hash_code;
            private String local_path;
            /**
             * index_flag, force_update and using_online_url are primitives, so a missing key reads
             * as 0 or false rather than null, while the String fields stay null.
             */
            private int index_flag;
            private String webapp_url;
            private boolean force_update;
            private boolean using_online_url;

            public String getSoftware_id() { return software_id; }
            public String getSoftware_name() { return software_name; }
            public String getSoftware_type() { return software_type; }
            public String getApp_package_name() { return app_package_name; }
            public String getVersion() { return version; }
            public String getVersion_id() { return version_id; }
            public String getZip_path() { return zip_path; }
            public String getFile_hash_code() { return file_hash_code; }
            public String getLocal_path() { return local_path; }
            public int getIndex_flag() { return index_flag; }
            public String getWebapp_url() { return webapp_url; }
            public boolean isForce_update() { return force_update; }
            public boolean isUsing_online_url() { return using_online_url; }
        }
    }
}
