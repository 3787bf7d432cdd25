// Stand-in for the Baidu location SDK (not served by any registry): each start() gives one result from
// the platform LocationManager's last known location, GPS before network; with none, or without a
// location permission, the listeners get TypeCriteriaException and a diagnostic. Listeners run on the
// main thread, after start() returns.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    /** diagnostic types given with TypeCriteriaException */
    private static final int DIAGNOSTIC_NO_PERMISSION = 4;
    private static final int DIAGNOSTIC_NO_LOCATION = 9;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(this::locate);
    }

    public void stop() {
        started = false;
    }

    private void locate() {
        if (!started) {
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(DIAGNOSTIC_NO_PERMISSION, "未授予定位权限");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the platform's cached last fix is read and no new fix is ever requested, unlike
        // Baidu's client, which actively locates after start().
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        int type = BDLocation.TypeGpsLocation;
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            type = BDLocation.TypeNetWorkLocation;
        }
        if (location == null) {
            fail(DIAGNOSTIC_NO_LOCATION, "GPS和网络都没有位置");
            return;
        }
        BDLocation result = new BDLocation(type, type == BDLocation.TypeGpsLocation ? "GPS定位成功"
                : "网络定位成功", location.getLatitude(), location.getLongitude());
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
    }

    private void fail(int diagnosticType, String message) {
        // A failed result carries 0,0 here, where Baidu's client reports 4.9E-324 for both
        // coordinates.
        BDLocation result = new BDLocation(BDLocation.TypeCriteriaException, message, 0, 0);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, diagnosticType, message);
            listener.onReceiveLocation(result);
        }
    }
}
