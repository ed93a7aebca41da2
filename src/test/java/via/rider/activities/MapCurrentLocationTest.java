/*
 * Robolectric tests of the legacy map screen, MapActivity, which takes the rider's current
 * location as the pickup. startAt prepares the known places, a signed-in rider and a position,
 * then opens the screen through MapScreenTest.startFromLauncher. BackendStandIn is started once
 * before the class's tests and stopped after them. The first test follows the pickup's address
 * into a booking. The second stops the backend mid-test so that the next address lookup fails, and
 * restarts it afterwards.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.ScreenRider.texts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;

/** The map screen takes the rider's current location as the pickup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapCurrentLocationTest {

    /**
     * Both tests reach the backend as soon as the screen opens, so it is started once for the
     * whole class rather than per test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theMapShowsTheAddressOfTheRidersCurrentLocationAsPickupAndAsksProposalsFromIt() throws Exception {
        MapActivity map = startAt(40.7129, -74.0061);
        View pickupView = map.findViewById(R.id.pickup_dropoff_address_view);
        // The pickup view reads "Home" only once the current position has been looked up, which
        // happens after the screen opens.
        MapScreenTest.run(() -> texts(pickupView).contains("Home"));

        String pickup = map.getAddressText();
        // "40.71" is how the latitude passed to startAt begins, so its absence shows the pickup
        // text is a looked-up address rather than the raw coordinates.
        assertTrue(pickup, pickup.startsWith("Home, ") && !pickup.contains("40.71"));
        Screenshot.save(map, "MapCurrentLocationPickup");

        MapScreenTest.chooseAddress(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Work");
        RecyclerView proposals = map.findViewById(R.id.rvNewProposals);
        // Proposals arrive after a backend round trip, so the adapter can still be null; checking
        // it first keeps the count call from throwing while polling.
        MapScreenTest.run(() -> proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
        // performClick returns true only when a click listener ran, so this also proves the
        // confirm button is wired.
        assertTrue(map.findViewById(R.id.confirm_proposal_button).performClick());
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        MapScreenTest.run(() -> accepted.getVisibility() == View.VISIBLE);
        // The booked ride's pickup is the one the proposals request named.
        assertTrue(texts(accepted), texts(accepted).contains(pickup));
    }

    @Test
    public void aFailedAddressLookupLeavesThePickupEmpty() throws Exception {
        MapActivity map = startAt(40.7129, -74.0061);
        View pickupView = map.findViewById(R.id.pickup_dropoff_address_view);
        MapScreenTest.run(() -> texts(pickupView).contains("Home"));

        // With the backend down, the next address lookup has nothing to answer it.
        BackendStandIn.stop();
        try {
            // This point differs from the one already resolved to "Home", so the screen must do a
            // fresh lookup.
            map.setAddressByLatLng(new LatLng(40.7580, -73.9855));
            MapScreenTest.run(() -> map.getAddressText().isEmpty());
            assertEquals("", map.getAddressText());
        } finally {
            // The restart sits in finally so that, even if an assertion fails, the other test and
            // the class's stopBackend find the backend running.
            BackendStandIn.start(8765);
        }
    }

    /** With Home and Work known to the Google stand-in, a signed-in rider at the given place opens the map. */
    private static MapActivity startAt(double lat, double lng) {
        // All of these are set before the launcher starts, so the map screen finds them in place
        // when it opens.
        ScreenRider.knownPlaces();
        ScreenRider.signIn("Lou");
        ScreenRider.standAt(lat, lng);
        return MapScreenTest.startFromLauncher();
    }
}
