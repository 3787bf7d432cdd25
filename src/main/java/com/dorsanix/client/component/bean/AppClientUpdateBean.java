/*
 * Holds the parsed reply of the update check. There are no setters, so the nested result gets its
 * values only by reflection, as a JSON parser does when it matches field names to keys.
 */
package com.dorsanix.client.component.bean;

/**
 * 应用更新检查的返回：最新版本、内部版本号、APK 地址与 MD5。
 */
public class AppClientUpdateBean {
    private boolean opFlag;
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String current_version;
        /**
         * Kept as an int, unlike the string version name, so two builds can be compared with a
         * plain numeric comparison.
         */
        private int current_inner_version;
        private String file_hash_code;
        private String download_url;
        private String update_desc;

        public String getCurrent_version() { return current_version; }
        public int getCurrent_inner_version() { return current_inner_version; }
        public String getFile_hash_code() { return file_hash_code; }
        public String getDownload_url() { return download_url; }
        public String getUpdate_desc() { return update_desc; }
    }
}
