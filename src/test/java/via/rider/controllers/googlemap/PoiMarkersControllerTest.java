/*
 * Checks that two stations almost on the same spot produce a single merged marker. The test
 * switches on the overlay flag in the feature-toggle preferences and sizes a map view to the
 * window. It centres the camera on the first station at zoom 15 and loads both stations into the
 * shared PoiDataRepository. After markers are made visible and refreshed, it polls the
 * repository's marker map until either point has a marker. Exactly one point must then hold a
 * marker, and it must count as a merged-marker location.
 */
package via.rider.controllers.googlemap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import via.rider.frontend.entity.location.PoiType;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;

/** Places of interest on the map with the overlay on and their markers shown, as the route mode shows them. */
@RunWith(RobolectricTestRunner.class)
public class PoiMarkersControllerTest {

    @Test
    public void twoStationsOnOneSpotShowAsOneMergedMarker() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit writes the flag at once, so it is stored before the controller is created.
        activity.getSharedPreferences("via.rider.repository.FEATURE_TOGGLE_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("via.rider.repository.FEATURE_SHOW_POI_OVERLAY", true).commit();
        Rect window = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(window);
        View mapView = new View(activity);
        // Without this layout the map view would be 0 by 0; it takes the window's visible size.
        mapView.layout(0, 0, window.right, window.bottom);
        GoogleMap map = new GoogleMap(mapView);
        // The second point is 0.00001 degrees north and west of the first, about a metre at this
        // latitude, so at zoom 15 both stations fall on one spot.
        LatLng first = new LatLng(40.75, -73.99), second = new LatLng(40.75001, -73.99001);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 15));
        PoiMarkersController pois = new PoiMarkersController(activity, map);
        // The repository is a shared singleton, so its POI list is replaced with just these two
        // stations.
        PoiDataRepository.INSTANCE.updatePoiElements(Arrays.asList(station("north", first), station("south", second)));

        pois.setPoiMarkersVisible(true);
        pois.updatePoiMarkersOnCameraChange(null);
        // At most 300 rounds, each idling the main looper 20 ms and sleeping 10 ms of real time,
        // give up to 6 s of looper time and 3 s of wall time; the sleep lets work on other threads
        // progress.
        for (int i = 0; i < 300 && !PoiDataRepository.INSTANCE.getPoiMarkers().containsKey(first)
                && !PoiDataRepository.INSTANCE.getPoiMarkers().containsKey(second); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more second is idled so a second marker, if one were coming, is in place before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        boolean firstShown = PoiDataRepository.INSTANCE.getPoiMarkers().containsKey(first);
        // The != of the two booleans holds only when exactly one of the two points has a marker.
        assertTrue("not one marker for both stations", firstShown != PoiDataRepository.INSTANCE.getPoiMarkers().containsKey(second));
        assertTrue(pois.isInMergedMarkersLocation(firstShown ? first : second));
    }

    private static PoiEntity station(String id, LatLng at) {
        return new PoiEntity("Station " + id, at.latitude, at.longitude, "Station " + id, id, null, id,
                PoiType.STATION, false, true, false, false, null, null, null, null, null, null, 300);
    }
}
