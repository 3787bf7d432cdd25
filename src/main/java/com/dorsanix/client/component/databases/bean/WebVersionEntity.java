/*
 * Row for the H5 package version currently unpacked for one software_id, with a downloaded flag
 * and a json string. WebVersionUtils.insert replaces any row with the same software_id.
 * queryAllDevices then yields one row per software_id when all writes use that method.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已解压的 H5 资源包版本。
 */
@Entity
public class WebVersionEntity {
    @Id(autoincrement = true)
    private Long id;
    private String software_id;
    private String version;
    /**
     * Primitive boolean, so a row built with the no-arg constructor is stored as false unless set;
     * WebVersionUtils never reads it.
     */
    private boolean is_downloaded;
    private String json;

    public WebVersionEntity(Long id, String software_id, String version, boolean is_downloaded, String json) {
        this.id = id;
        this.software_id = software_id;
        this.version = version;
        this.is_downloaded = is_downloaded;
        this.json = json;
    }

    public WebVersionEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSoftware_id() {
        return this.software_id;
    }

    public void setSoftware_id(String software_id) {
        this.software_id = software_id;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isIs_downloaded() {
        return this.is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public String getJson() {
        return this.json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
