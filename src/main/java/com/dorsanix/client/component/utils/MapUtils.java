/*
 * Rejects coordinates that are NaN, a sentinel value, (0, 0) or out of range before they are used.
 */
package com.dorsanix.client.component.utils;

/**
 * 经纬度工具。
 */
public class MapUtils {

    /**
     * 纬度在 [-90, 90]、经度在 [-180, 180] 内且不是 (0, 0) 或定位 SDK 的无效值（4.9E-324）。
     */
    public static boolean validate(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
            return false;
        }
        if (latitude == 0 && longitude == 0) {
            return false;
        }
        // Bounds are inclusive: (90, 180) passes, (90.1, 0) fails.
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }
}
