/*
 * Robolectric test following a ride booked before launch through the state-machine map screen. The
 * test waits for the accepted panel, then for boarding with the in-ride layout shown. Next it
 * waits for the rating dialog, gives four stars and submits. It checks that the dialog closes, the
 * machine returns to IdleState and BackendStandIn stored the rating.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.IdleState;

/** A rider with a booked ride opens the app: the state machine's map screen follows the ride to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewRideTest extends MapNewBackend {

    @Test
    public void aBookedRideIsTakenUpFromTheLauncherAndGoesOnToItsRatingAndBackToIdle() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Ona");
        // Booking before launch makes the screen pick up an existing ride instead of starting from
        // idle.
        ScreenRider.bookRide(rider);
        MapActivityNew map = MapNewScreenTest.startFromLauncher();

        View accepted = MapNewScreenTest.acceptedPanel(map);
        JobSteps.screenshot(map, "MapNewAccepted");

        View inRide = map.findViewById(R.id.spread_the_love_layout);
        // Both the state and the visible in-ride layout are awaited, since the view may lag behind
        // the state change.
        beats(3, () -> RiderStateMachine.getInstance().getState() instanceof BoardedState && inRide.isShown());
        JobSteps.screenshot(map, "MapNewInRide");
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof BoardedState && inRide.isShown());
        // Once boarded, the panel from the accepted phase must be gone.
        assertFalse("the wait-for-ride drawer still shows", accepted.isShown());

        beats(3, () -> ScreenRider.shownDialog(RateYourRideAndTippingDialog.class) != null);
        Dialog rate = ScreenRider.shownDialog(RateYourRideAndTippingDialog.class);
        assertNotNull("no rating dialog", rate);
        // The four-star control is found inside the ride_rating view.
        assertTrue(rate.findViewById(R.id.ride_rating).findViewById(R.id.ivRateFour).performClick());
        // Rating reveals the dialog's second part, whose submit button is tapped next; run is
        // given a limit of 2000 here.
        run(() -> rate.findViewById(R.id.llRateRideSecondView).getVisibility() == View.VISIBLE, 2000);
        assertTrue(rate.findViewById(R.id.btnSubmitFeedback).performClick());
        // Submitting closes the dialog and ends the ride, returning the machine to idle.
        run(() -> !rate.isShowing() && RiderStateMachine.getInstance().getState() instanceof IdleState);

        JsonNode stored = BackendStandIn.lastRideFeedback(rider.getId());
        assertNotNull("the backend stored no rating", stored);
        // The stored rating must equal the four stars tapped above.
        assertEquals(4, stored.path("ride_rating").asInt());
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof IdleState);
    }
}
