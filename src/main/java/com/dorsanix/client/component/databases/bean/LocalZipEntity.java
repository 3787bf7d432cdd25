/*
 * Row for one downloaded H5 package zip: the software_id it belongs to, its version, the file path
 * and a json string. LocalZipUtils.insert deletes every row with the same software_id before
 * inserting. A software_id therefore has at most one row when all writes go through that method.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已下载的 H5 资源包 zip。
 */
@Entity
public class LocalZipEntity {
    @Id(autoincrement = true)
    private Long id;
    /**
     * greenDAO derives the Software_id property that LocalZipUtils filters on from this field
     * name.
     */
    private String software_id;
    private String version;
    private String path;
    private String json;

    public LocalZipEntity(Long id, String software_id, String version, String path, String json) {
        this.id = id;
        this.software_id = software_id;
        this.version = version;
        this.path = path;
        this.json = json;
    }

    public LocalZipEntity() {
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

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getJson() {
        return this.json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
