/*
 * Drives the location service held by the application class through three starts under
 * Robolectric, and collects each BDLocation delivered to one listener. With fine-location
 * permission granted but no known fix, the first result has the criteria-error type. After a GPS
 * last-known location is set on the shadow LocationManager, the second result has the GPS type and
 * that latitude. Once the listener is unregistered, a third start adds nothing to the list.
 */
package com.dorsanix.client.component.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dorsanix.client.component.DorsanixCloudApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Shared between the anonymous listener and the assertions; index 0 holds the first start's
     * result and index 1 the second's, in arrival order.
     */
    private final List<BDLocation> results = new ArrayList<>();
    private final BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            results.add(bdLocation);
        }
    };

    @Test
    public void platformFixReachesTheListenerAndNoFixGivesAnErrorType() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Uses the static instance on the application class, so the same service and listener
        // registration are reused across all three starts.
        LocationService service = DorsanixCloudApplication.locationService;
        service.registerListener(listener);

        service.start();
        // Runs tasks queued on the main looper so that any delivery posted by start reaches the
        // listener before results is read.
        ShadowLooper.idleMainLooper();
        assertEquals(BDLocation.TypeCriteriaException, results.get(0).getLocType());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        service.start();
        ShadowLooper.idleMainLooper();
        assertEquals(BDLocation.TypeGpsLocation, results.get(1).getLocType());
        assertEquals(30.27, results.get(1).getLatitude(), 1e-6);

        // The size check after this expects exactly the two earlier entries, so any third delivery
        // to this listener would fail it.
        service.unregisterListener(listener);
        service.start();
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
    }
}
