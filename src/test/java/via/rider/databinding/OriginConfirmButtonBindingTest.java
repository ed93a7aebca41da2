/*
 * Checks data-binding views against the app's shared RiderStateMachine, which is reset before each
 * test and moved to OriginMapReadyAndMovingState by a map-ready event at HOME. The pickup button
 * test sets an out-of-zone state, attaches an IdleViewModel2 and reads the button, then sends an
 * in-zone event and reads it again. The bubble and idle-buttons test checks that bindings run with
 * no view model at all. The POI panel test puts a station on the idle payload and has bindPoi copy
 * its texts into the panel's views.
 */
package via.rider.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import hall.georgia.R;
import start.Screenshot;
import via.rider.components.map.IdleBottomButtonsView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.PoiType;
import via.rider.refactoring.components.PickupDropoffFloatingBubble;
import via.rider.refactoring.components.PoiSelectionView;
import via.rider.repository.entities.PoiEntity;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.InZone;
import via.rider.statemachine.payload.OutOfPermitted;
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleViewModel2;

/**
 * The pickup confirm button inflates its data-binding layout through DataBindingUtil and the app's
 * DataBinderMapperImpl, and shows what its view model says for the rider's pickup.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginConfirmButtonBindingTest {

    private static final LatLng HOME = new LatLng(40.7128, -74.0060);

    private RiderStateMachine machine;

    @Before
    public void mapReadyAtHome() {
        // The instance is shared across tests, so reset clears whatever state an earlier test
        // left.
        machine = RiderStateMachine.getInstance();
        machine.reset();
        machine.dispatch(MapReadyEvent.class, HOME);
        // Every test below relies on this starting state, so a failure shows up here rather than
        // inside a test.
        assertEquals(OriginMapReadyAndMovingState.class, machine.getStateType());
    }

    @Test
    public void pickupButtonShowsTheOutOfZoneTextAndThenConfirmWhenThePinIsInTheZone() throws Exception {
        // The out-of-zone text is set before the view model exists, so the first binding must
        // already show it.
        machine.dispatch(CameraInZoneChangedEvent.class, new OutOfPermitted("Pick a spot in the zone"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OriginConfirmButtonView view = new OriginConfirmButtonView(activity);
        activity.setContentView(view);
        view.setViewModel(new MutableLiveData<>(new IdleViewModel2(RuntimeEnvironment.getApplication())));
        // Lets the pending LiveData and binding updates run before the button is read.
        ShadowLooper.idleMainLooper();

        assertTrue(view.getBinding() instanceof ButtonBindingImpl);
        Button button = view.findViewById(R.id.btnSetPickup);
        assertEquals("Pick a spot in the zone", button.getText().toString());
        assertFalse(button.isEnabled());
        Screenshot.save(activity, "OriginConfirmButtonOutOfZone");

        // No new view model is set: the button must change from the state machine's event alone,
        // once the looper has run.
        machine.dispatch(CameraInZoneChangedEvent.class, InZone.INSTANCE);
        ShadowLooper.idleMainLooper();

        // Comparing with the confirm resource keeps the test right if the string's wording
        // changes.
        assertEquals(activity.getString(R.string.confirm), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void theAddressBubbleAndTheIdleButtonsBindBeforeTheyHaveAViewModel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickupDropoffFloatingBubble bubble = new PickupDropoffFloatingBubble(activity);
        IdleBottomButtonsView buttons = new IdleBottomButtonsView(activity, null);
        LinearLayout screen = new LinearLayout(activity);
        screen.addView(bubble);
        screen.addView(buttons);
        activity.setContentView(screen);
        // Runs the pending layout and binding work so the checks below see its result.
        ShadowLooper.idleMainLooper();

        assertTrue(bubble.getBinding() instanceof AddressBubbleBindingImpl);
        assertTrue(buttons.getBinding() instanceof ProposalPanelBindingImpl);
        // No pending bindings means each binding has already executed although no view model was
        // ever set.
        assertFalse(bubble.getBinding().hasPendingBindings());
        assertFalse(buttons.getBinding().hasPendingBindings());
    }

    /**
     * The station is written straight into the current idle payload, not sent as an event; bindPoi
     * must then put its name in the title, "Main hall" in the description and "Gate 4" in the id
     * view.
     */
    @Test
    public void thePickupPlacePanelWritesEachTextToTheViewOfItsId() {
        ((IdleStatePayload) machine.getState().getPayload()).setOriginPoiEntity(new PoiEntity("Central Station", 40.75, -73.99,
                "Main hall", "Central", "Gate 4", "station-1", PoiType.STATION, false, true, false, false, null, null, null, null, null, null, 300));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PoiSelectionView view = new PoiSelectionView(activity, null, 0);
        activity.setContentView(view);
        view.setViewModel(new MutableLiveData<>(new AddressesViewModel(RuntimeEnvironment.getApplication())));
        ShadowLooper.idleMainLooper();

        // bindPoi is called after the looper has idled, once the view model is attached.
        view.bindPoi();

        assertEquals("Central Station", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Main hall", ((TextView) view.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("Gate 4", ((TextView) view.findViewById(R.id.tvPoiId)).getText().toString());
    }
}
