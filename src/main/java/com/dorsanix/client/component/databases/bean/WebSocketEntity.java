/*
 * Record of one WebSocket support test on a device: app type, OS, device version, brand and id,
 * the test day, ping and pong counts, support and reported flags, and an IP. Unlike the other
 * entities here, the primary key is a String that is not auto-incremented. The caller must set the
 * id before insert. WebSocketUtils.insert uses a plain insert, so a second row with the same id
 * fails on the primary key.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * WebSocket 支持检测记录。
 */
@Entity
public class WebSocketEntity {
    /**
     * No autoincrement on a String key, so a null or reused id is not replaced by a generated one.
     */
    @Id
    private String id;
    private String appType;
    private String os;
    private String deviceVersion;
    private String deviceBrand;
    private String deviceId;
    /**
     * WebSocketUtils.queryByTime matches this column exactly, and that method takes a day value.
     * Rows written with a finer timestamp would never match a day query.
     */
    private long time;
    private int pingTimes;
    private int pongTimes;
    /**
     * A separate text column from time; queryByTime does not consult it.
     */
    private String testDate;
    /**
     * Stored as int, not boolean, so any integer value can be kept.
     */
    private int isSupport;
    private int isReported;
    private String ip;

    public WebSocketEntity(String id, String appType, String os, String deviceVersion, String deviceBrand, String deviceId, long time, int pingTimes, int pongTimes, String testDate, int isSupport, int isReported, String ip) {
        this.id = id;
        this.appType = appType;
        this.os = os;
        this.deviceVersion = deviceVersion;
        this.deviceBrand = deviceBrand;
        this.deviceId = deviceId;
        this.time = time;
        this.pingTimes = pingTimes;
        this.pongTimes = pongTimes;
        this.testDate = testDate;
        this.isSupport = isSupport;
        this.isReported = isReported;
        this.ip = ip;
    }

    public WebSocketEntity() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceVersion() {
        return this.deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceBrand() {
        return this.deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPingTimes() {
        return this.pingTimes;
    }

    public void setPingTimes(int pingTimes) {
        this.pingTimes = pingTimes;
    }

    public int getPongTimes() {
        return this.pongTimes;
    }

    public void setPongTimes(int pongTimes) {
        this.pongTimes = pongTimes;
    }

    public String getTestDate() {
        return this.testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public int getIsSupport() {
        return this.isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getIsReported() {
        return this.isReported;
    }

    public void setIsReported(int isReported) {
        this.isReported = isReported;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
