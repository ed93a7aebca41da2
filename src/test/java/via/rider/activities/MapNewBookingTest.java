package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import hall.georgia.R;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.model.ProposalZoomType;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.statemachine.State;

/**
 * On the trip state machine's map screen, a rider from the launcher sets the dropoff through the address
 * views, books the proposal shown, waits on the searching screen and sees the ride accepted with its driver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewBookingTest extends MapNewBackend {

    @Test
    public void aRiderFromTheLauncherSetsTheDropoffBooksTheProposalShownAndIsAccepted() throws Exception {
        ScreenRider.knownPlaces();
        MapActivityNew map = MapNewScreenTest.startFromLauncher("Nia");

        // True takes screenshots along the way.
        setDropoffFromIdle(map, true);
        State<?> state = RiderStateMachine.getInstance().getState();
        assertFalse("still idle: " + state, state instanceof IdleState);
        // The cast assumes the state after idle carries a CorePayloadProvider payload; a null
        // destination means the suggestion tap never reached the machine.
        assertNotNull("no dropoff: " + state, ((CorePayloadProvider) state.getPayload()).getCorePayload().getDestinationLatLng());

        // The searching screen polls until a driver takes the ride, then hands the heartbeat back to the map.
        Intent searchingScreen = bookTheProposalShown(map, true);
        // The test builds the searching screen itself from the intent the map started, and drives
        // it by hand.
        SearchingForDriverActivity searching = Robolectric.buildActivity(SearchingForDriverActivity.class, searchingScreen).setup().get();
        String shown = texts(searching.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pickup in") && shown.contains("Ride cost"));
        JobSteps.screenshot(searching, "MapNewSearching");
        // Waits for the searching screen to finish itself once a driver takes the ride.
        beats(2, searching::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(searching).getResultCode());
        // Stands in for the framework, passing the searching screen's result back to the map.
        shadowOf(map).receiveResult(searchingScreen, Activity.RESULT_OK, shadowOf(searching).getResultIntent());
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        // Each wait is repeated as an assert below, so a timeout fails with the state or text that
        // was shown.
        beats(1, () -> RiderStateMachine.getInstance().getState() instanceof AcceptedState);
        beats(1, () -> accepted.isShown() && texts(accepted).contains("Driver"));
        JobSteps.screenshot(map, "MapNewBookedAccepted");
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof AcceptedState);
        assertTrue(texts(accepted), accepted.isShown() && texts(accepted).contains("Driver"));
    }

    /**
     * Books the proposal shown; no driver has taken the ride at first, so the map opens the searching
     * screen, whose intent this returns.
     */
    static Intent bookTheProposalShown(MapActivityNew map, boolean screenshots) throws InterruptedException {
        // Taps the first proposal view found in the screen's view tree.
        ProposalViewNew proposal = ScreenRider.find(map.getWindow().getDecorView(), ProposalViewNew.class);
        View book = proposal.getBinding().confirmButton;
        // Booking is tapped only once the list state is reached and the button is both shown and
        // enabled; a disabled button's click would book nothing.
        run(() -> RiderStateMachine.getInstance().getState() instanceof ProposalsListState && book.isShown() && book.isEnabled());
        if (screenshots) {
            JobSteps.screenshot(map, "MapNewProposal");
        }
        assertTrue(RiderStateMachine.getInstance().getState() + " " + book.isShown() + " " + book.isEnabled() + " " + texts(proposal),
                RiderStateMachine.getInstance().getState() instanceof ProposalsListState && book.isShown() && book.isEnabled());
        // The zoom button switches the map between framing the origin and pickup and the origin and destination.
        ProposalZoomType framed = ((ProposalState<?>) RiderStateMachine.getInstance().getState()).getPayload().getProposalZoomType();
        assertTrue(proposal.getBinding().zoomButton.performClick());
        assertNotEquals(framed, ((ProposalState<?>) RiderStateMachine.getInstance().getState()).getPayload().getProposalZoomType());
        assertTrue(book.performClick());
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so next[0] is the only record of
        // the searching screen's start.
        beats(2, () -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertNotNull("the searching screen did not open", next[0]);
        assertEquals(SearchingForDriverActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * From the idle map (pickup at the current location), as a rider would: taps the pickup's
     * confirm button, types "Work" into the dropoff field and taps the suggestion the Google
     * stand-in makes of it; returns once the dropoff is set and the machine has left idle for the
     * booking flow.
     */
    static void setDropoffFromIdle(MapActivityNew map) {
        setDropoffFromIdle(map, false);
    }

    /**
     * The dropoff field is typed into only after the machine has moved on to editing the
     * destination.
     */
    private static void setDropoffFromIdle(MapActivityNew map, boolean screenshots) {
        assertTrue(map.findViewById(R.id.btnSetPickup).performClick());
        run(() -> RiderStateMachine.getInstance().getState() instanceof EditDestinationAddressState);

        EditText dropoff = map.findViewById(R.id.etDestination);
        assertTrue("the dropoff field is not shown", dropoff.isShown());
        dropoff.setText("Work");
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        View[] item = new View[1];
        run(() -> (item[0] = MapScreenTest.suggestion(suggestions, "Work")) != null);
        assertNotNull("no suggestion for Work in\n" + texts(suggestions), item[0]);
        if (screenshots) {
            JobSteps.screenshot(map, "MapNewSetDestination");
        }
        // The proposals come next: frames now run only as the clock moves on. Unpaused, Robolectric
        // advances the clock with each frame, so the proposal's 5-minute timer animation would use
        // its time up at once.
        ShadowChoreographer.setPaused(true);
        assertTrue(item[0].performClick());
        // Waits only for leaving idle, not for a given state, because the refused-proposal test
        // lands in an error state instead of the list.
        run(() -> !(RiderStateMachine.getInstance().getState() instanceof IdleState));
    }
}
