/*
 * Wraps a single location SDK client, forwarding listener registration and start/stop calls to it.
 */
package com.dorsanix.client.component.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务：包装定位 SDK 的 LocationClient，全应用共用一个（DorsanixCloudApplication.locationService）。
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            // A null listener is rejected and reported by returning false; a non-null listener is
            // registered and the method returns true.
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
