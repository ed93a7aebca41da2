package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.bookHomeToWork;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.frontend.entity.auth.WhoAmI;

/** After booking on the map screen, heartbeats carry the ride to its end and the rider rates it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapRideFeedbackTest {

    /**
     * Each test class starts its own backend on the same port and stops it after, so classes must
     * not run at the same time.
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
    public void aBookedRideGoesOnToItsEndAndTheRiderRatesIt() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Rae");
        MapActivity map = rideToItsEnd();
        Dialog rate = rateDialog();

        // The fourth star is tapped, so the backend must store a rating of 4.
        assertTrue(rate.findViewById(R.id.ride_rating).findViewById(R.id.ivRateFour).performClick());
        // The first star tapped moves the dialog on to its second screen (labels, comment, submit).
        run(() -> rate.findViewById(R.id.llRateRideSecondView).getVisibility() == View.VISIBLE, 2000);
        JobSteps.screenshot(rate, "RateYourRide");
        assertTrue(rate.findViewById(R.id.btnSubmitFeedback).performClick());
        // The dialog closes only after the submit is handled; the stored feedback is read after
        // that.
        run(() -> !rate.isShowing());

        // Looked up by rider id, so each test reads only its own rider's feedback.
        JsonNode stored = BackendStandIn.lastRideFeedback(rider.getId());
        assertNotNull("the backend stored no rating", stored);
        assertEquals(4, stored.path("ride_rating").asInt());
        // Once rated, the map is back at the address bar, ready for the next ride.
        assertTrue(map.findViewById(R.id.pickup_dropoff_address_view).isShown());
    }

    @Test
    public void skippingTheRatingSendsNoneAndGoesBackToTheAddressBar() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Sid");
        MapActivity map = rideToItsEnd();
        Dialog rate = rateDialog();

        // Skip must close the dialog without the backend storing any feedback.
        assertTrue(rate.findViewById(R.id.tvSkip).performClick());
        run(() -> !rate.isShowing());

        assertFalse(rate.isShowing());
        // Null means the backend stored no feedback for this rider.
        assertNull(BackendStandIn.lastRideFeedback(rider.getId()));
        assertTrue(map.findViewById(R.id.pickup_dropoff_address_view).isShown());
    }

    /**
     * From the launcher, books a ride from Home to Work; the screen's heartbeat (every 30 s) then carries it
     * through accepted, boarded and finished until the rating dialog for it shows.
     */
    private static MapActivity rideToItsEnd() throws Exception {
        MapActivity map = bookHomeToWork();
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        // Waits for the booked ride to be accepted before any heartbeats are counted.
        run(() -> accepted.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, accepted.getVisibility());

        // Up to 9 heartbeats (270 s of looper time) for the ride to reach on board.
        beats(9, () -> texts(accepted).contains("On board"));
        assertTrue(texts(accepted), texts(accepted).contains("On board: dropoff"));
        Screenshot.save(map, "MapRideOnBoard");
        // Up to 6 more heartbeats (180 s) for the ride to finish and the rating dialog to open.
        beats(6, () -> rateDialog() != null);
        assertNotNull("no rating dialog", rateDialog());
        // rateDialog looks the dialog up again on every call; it is not held in a field.
        String asked = texts(rateDialog().getWindow().getDecorView());
        assertTrue(asked, asked.contains("How was your ride with Driver"));
        return map;
    }

    /**
     * Null while no RateYourRideAndTippingDialog is showing; callers wait on that.
     */
    private static Dialog rateDialog() {
        return ScreenRider.shownDialog(RateYourRideAndTippingDialog.class);
    }
}
