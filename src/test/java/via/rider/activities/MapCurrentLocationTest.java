package via.rider.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.texts;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;

/** The map screen takes the rider's current location as the pickup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapCurrentLocationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theMapShowsTheRidersCurrentLocationAsPickup() throws Exception {
        ScreenRider.signIn("Lou");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.99);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MapActivity map = MapScreenTest.startFromLauncher();
        MapScreenTest.run(() -> texts(map.findViewById(R.id.pickup_dropoff_address_view)).contains("40.75"));

        String pickup = texts(map.findViewById(R.id.pickup_dropoff_address_view));
        assertTrue(pickup, pickup.contains("40.75, -73.99"));
        Screenshot.save(map, "MapCurrentLocationPickup");
    }
}
