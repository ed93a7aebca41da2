/*
 * Robolectric test of a proposal the backend refuses. The rider stands at the WORK coordinates
 * and, through MapNewBookingTest.setDropoffFromIdle, chooses "Work" as the dropoff. The backend
 * then refuses the ride because pickup and dropoff are the same place. The test checks the
 * resulting error state and the text of the dialog that shows the refusal.
 */
package via.rider.activities;

import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState;

/**
 * A rider standing at Work sets Work as the dropoff on the state machine's map screen: the backend
 * refuses the ride, and the screen shows the refusal's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewRefusedProposalTest extends MapNewBackend {

    @Test
    public void aDropoffWhereTheRiderStandsIsRefusedWithTheBackendsMessage() throws Exception {
        ScreenRider.knownPlaces();
        // Standing exactly at WORK makes the current-location pickup the same place as the "Work"
        // dropoff chosen next.
        ScreenRider.standAt(ScreenRider.WORK.getLat(), ScreenRider.WORK.getLng());
        MapActivityNew map = MapNewScreenTest.startFromLauncher("Rue");

        MapNewBookingTest.setDropoffFromIdle(map);
        // The state can change before the dialog appears, so the test waits for both together.
        run(() -> RiderStateMachine.getInstance().getState() instanceof GetProposalRideRefusedErrorState
                && ScreenRider.dialogTexts() != null);
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof GetProposalRideRefusedErrorState);
        String dialog = ScreenRider.dialogTexts();
        assertTrue(dialog, dialog != null && dialog.contains("Pickup and dropoff are the same place"));
        // The screenshot is taken of the refusal dialog rather than the map.
        JobSteps.screenshot(ShadowDialog.getLatestDialog(), "MapNewRefused");
    }
}
