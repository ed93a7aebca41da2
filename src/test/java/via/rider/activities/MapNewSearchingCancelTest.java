/*
 * Runs the cancel path from the searching screen under Robolectric. A rider books the proposal
 * shown on MapActivityNew, and the searching screen is built from the Intent that booking returns.
 * Its cancel button is clicked, and its canceled result is handed back to the map with
 * receiveResult. The test then expects RiderStateMachine to be in SetOriginAfterProposalState and
 * HeartBeatManager's last response to carry no current ride.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.run;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hall.georgia.R;
import via.rider.managers.HeartBeatManager;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;

/**
 * On the state machine's map screen, the rider cancels the booked ride on the searching screen, before a driver
 * takes it, and is back at setting the pickup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewSearchingCancelTest extends MapNewBackend {

    @Test
    public void theRiderCancelsOnTheSearchingScreenAndTheRideIsGone() throws Exception {
        // Another account books and cancels a Home-to-Work ride first, so both places are already
        // known when this rider picks a drop-off.
        ScreenRider.knownPlaces();
        MapActivityNew map = MapNewScreenTest.startFromLauncher("Sid");
        MapNewBookingTest.setDropoffFromIdle(map);
        // The returned Intent does two jobs: it builds the searching screen here, and it is the
        // request the canceled result is matched to further down.
        Intent searchingScreen = MapNewBookingTest.bookTheProposalShown(map, false);
        SearchingForDriverActivity searching = Robolectric.buildActivity(SearchingForDriverActivity.class, searchingScreen).setup().get();

        assertTrue(searching.findViewById(R.id.btnCancelRide).performClick());
        // Each wait only gives the looper time to finish the work; the assertion after it is what
        // checks the outcome.
        run(searching::isFinishing);
        assertTrue(searching.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(searching).getResultCode());
        // Robolectric does not pass a finished activity's result to the one that started it. The
        // searching screen's result code and result Intent are therefore given to the map by hand,
        // as Android would on return.
        shadowOf(map).receiveResult(searchingScreen, Activity.RESULT_CANCELED, shadowOf(searching).getResultIntent());
        // The map's state machine reacts to the canceled result by going back to setting the
        // pickup.
        run(() -> RiderStateMachine.getInstance().getState() instanceof SetOriginAfterProposalState);
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof SetOriginAfterProposalState);
        // The backend holds the ride no more: the map's next heartbeat names none.
        beats(1, () -> HeartBeatManager.getInstance().getLastResponse().getCurrentRideDetails() == null);
        assertNull(HeartBeatManager.getInstance().getLastResponse().getCurrentRideDetails());
    }
}
