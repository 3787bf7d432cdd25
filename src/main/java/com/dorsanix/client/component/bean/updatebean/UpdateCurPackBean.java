/*
 * Pair of software id and version id, set once in the constructor; the class exposes no accessors.
 */
package com.dorsanix.client.component.bean.updatebean;

/**
 * 上报的当前 H5 包版本。
 */
public class UpdateCurPackBean {
    private String software_id;
    private String version_id;

    public UpdateCurPackBean(String software_id, String version_id) {
        this.software_id = software_id;
        this.version_id = version_id;
    }
}
