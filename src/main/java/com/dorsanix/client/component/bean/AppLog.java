/*
 * Collects one log entry through setters only. With no getters, the values are read back only by
 * reflection, as a JSON serializer does when it uses the field names.
 */
package com.dorsanix.client.component.bean;

/**
 * 上报到日志服务的一条应用日志：设备信息（OkHttpUtil.getPhoneInfo 填写）与请求、错误信息。
 */
public class AppLog {
    private String appType;
    private String appVersion;
    private String appId;
    private String os;
    private String osVersion;
    private String model;
    private String deviceId;
    private String ip;
    private String netType;
    /**
     * time is a String, not a number, so a caller has to format or convert a timestamp before
     * passing it to setTime.
     */
    private String time;
    private String token;
    private String sid;
    private String reqUrl;
    /**
     * reqParam and reqResult are plain strings, so structured request or reply data has to be
     * serialized to text before it is stored here.
     */
    private String reqParam;
    private String reqResult;
    /**
     * errCode and errLevel are text like every other field, so a numeric code has to be turned
     * into a String first.
     */
    private String errCode;
    private String errMsg;
    private String errLevel;
    private String eventName;
    private String remark;

    /**
     * Each setter overwrites its field without any check, so null or empty values pass straight
     * through and the last call wins.
     */
    public void setAppType(String appType) { this.appType = appType; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setOs(String os) { this.os = os; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setModel(String model) { this.model = model; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setIp(String ip) { this.ip = ip; }
    public void setNetType(String netType) { this.netType = netType; }
    public void setTime(String time) { this.time = time; }
    public void setToken(String token) { this.token = token; }
    public void setSid(String sid) { this.sid = sid; }
    public void setReqUrl(String reqUrl) { this.reqUrl = reqUrl; }
    public void setReqParam(String reqParam) { this.reqParam = reqParam; }
    public void setReqResult(String reqResult) { this.reqResult = reqResult; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public void setErrLevel(String errLevel) { this.errLevel = errLevel; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setRemark(String remark) { this.remark = remark; }
}
