package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.content.Intent;
import android.view.View;

import androidx.databinding.Observable;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.viewmodel.ToolbarViewModel;
import via.statemachine.State;

/** With the backend's nbui_android_enabled_riders on, the map screen is the trip state machine's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewScreenTest extends MapNewBackend {

    @Test
    public void aRiderSignedInByPhoneGetsTheStateMachineMapWithPickupAtTheCurrentLocation() {
        MapActivityNew map = startFromLauncher("Nia");

        assertNotNull("not the state machine's layout", map.findViewById(R.id.toolbarViewNew));
        assertNull("the legacy map layout is shown", map.findViewById(R.id.pickup_dropoff_address_view));
        State<?> state = RiderStateMachine.getInstance().getState();
        assertTrue(String.valueOf(state), state instanceof IdleState);
        assertNotNull("no pickup from the current location",
                ((IdleStatePayload) state.getPayload()).getOriginLatLng());
        assertTrue(JobSteps.shown(map), JobSteps.shown(map).contains("Current location"));
        JobSteps.screenshot(map, "MapNewIdle");
    }

    /** On the idle map the address sheet rests collapsed, with its collapsed header (the greeting) shown. */
    @Test
    public void theCollapsedAddressSheetShowsItsCollapsedHeader() {
        MapActivityNew map = startFromLauncher("Uma");

        IdleStatePayload payload = (IdleStatePayload) RiderStateMachine.getInstance().getState().getPayload();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, payload.getCorePayload().getBottomSheetState());
        assertTrue("the collapsed header is hidden", map.findViewById(R.id.llCollapsedTop).isShown());
    }

    /** Once a map screen is closed, its toolbar no longer hears of the rider's account. */
    @Test
    public void aClosedMapsToolbarNoLongerFollowsTheAccount() {
        WhoAmI rider = ScreenRider.signIn("Ola");
        MapActivityNew first = startFromLauncher();
        // As on a phone, where the library's manifest provider starts the process lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MapActivityNew> map = Robolectric.buildActivity(MapActivityNew.class, first.getIntent()).setup();
        boolean[] notified = {false};
        new ViewModelProvider(map.get()).get(ToolbarViewModel.class).addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                notified[0] = true;
            }
        });
        map.pause().stop().destroy();

        ViaRiderApplication.getInstance().getAccountManager().setAccountResponse(ScreenRider.account(rider));
        ShadowLooper.idleMainLooper();

        assertFalse("the closed screen's toolbar was notified", notified[0]);
    }

    /** A rider signed in by phone opens the app: the launcher leads to the state machine's map screen. */
    static MapActivityNew startFromLauncher(String first) {
        ScreenRider.signIn(first);
        return startFromLauncher();
    }

    /**
     * The accepted-ride panel of the map, once the heartbeats of a ride booked before the app opened have
     * brought it past the driver search to its driver.
     */
    static View acceptedPanel(MapActivityNew map) throws InterruptedException {
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        beats(5, () -> accepted.isShown() && texts(accepted).contains("Driver"));
        assertTrue(texts(accepted), accepted.isShown() && texts(accepted).contains("Driver"));
        return accepted;
    }

    /** The signed-in rider opens the app from the launcher. */
    static MapActivityNew startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Intent next = ScreenRider.waitForNextActivity(home);
        assertEquals(MapActivityNew.class.getName(), next.getComponent().getClassName());
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, next).setup().get();
        run(() -> !(RiderStateMachine.getInstance().getState() instanceof MapLoadingState));
        return map;
    }
}
