/*
 * Stores one JS protocol command run: the command, its input data, start and end times, result
 * data, and the H5 version and package it came from, plus an upload flag. In practice rows are
 * keyed by sn rather than id. JsProtocolExecuteResultUtils.save merges a later write with the same
 * sn into the existing row and copies only non-null fields. Because of that merge, a start record
 * and a result record can each fill in their own fields.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * JS 协议执行记录：按 sn 合并开始与结果，上传成功后标记 uploadStatus。
 */
@Entity
public class JSProtocolExecuteResultEntity {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Join key for the start and result writes; save looks rows up by this value, not by id.
     */
    private String sn;
    private String command;
    private String executeData;
    /**
     * Boxed Long instead of long so that null can mean "not given" to save's merge; a primitive
     * would arrive as 0 and overwrite the stored time.
     */
    private Long startTime;
    private Long endTime;
    private String resultData;
    private String h5Ver;
    private String h5PackageName;
    /**
     * Primitive boolean, so save cannot tell an absent value and never merges it. It changes only
     * through updateStatusBySn, and deleteAllUploadSuccessedData removes the rows where it is
     * true.
     */
    private boolean uploadStatus;

    public JSProtocolExecuteResultEntity(Long id, String sn, String command, String executeData, Long startTime, Long endTime, String resultData, String h5Ver, String h5PackageName, boolean uploadStatus) {
        this.id = id;
        this.sn = sn;
        this.command = command;
        this.executeData = executeData;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resultData = resultData;
        this.h5Ver = h5Ver;
        this.h5PackageName = h5PackageName;
        this.uploadStatus = uploadStatus;
    }

    /**
     * Lets callers fill only the fields of one phase, such as just endTime and resultData, before
     * calling save.
     */
    public JSProtocolExecuteResultEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getExecuteData() {
        return this.executeData;
    }

    public void setExecuteData(String executeData) {
        this.executeData = executeData;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getResultData() {
        return this.resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public String getH5Ver() {
        return this.h5Ver;
    }

    public void setH5Ver(String h5Ver) {
        this.h5Ver = h5Ver;
    }

    public String getH5PackageName() {
        return this.h5PackageName;
    }

    public void setH5PackageName(String h5PackageName) {
        this.h5PackageName = h5PackageName;
    }

    public boolean isUploadStatus() {
        return this.uploadStatus;
    }

    public void setUploadStatus(boolean uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
