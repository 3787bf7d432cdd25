/*
 * Location result built through one of three constructors. Only the coordinate constructor sets
 * isSuccess to true. The error and permission constructors leave it false and the coordinates at
 * 0.0, so check isSuccess before reading longitude and latitude.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 定位结果：成功时带经纬度，失败时带原因，isPermissionDeny 为定位权限被拒绝。
 */
public class LocationEvent {
    public boolean isSuccess;
    public double longitude;
    public double latitude;
    public String errorMsg;
    public boolean isPermissionDeny;

    public LocationEvent(double longitude, double latitude) {
        this.isSuccess = true;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LocationEvent(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LocationEvent(boolean isPermissionDeny) {
        this.isPermissionDeny = isPermissionDeny;
    }
}
