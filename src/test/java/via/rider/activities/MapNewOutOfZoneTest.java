package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hall.georgia.R;
import via.rider.databinding.MainRideScreenBinding;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.response.GetCityResponse;
import via.rider.locator.RepositoryProvider;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.statemachine.State;

/**
 * A rider whose city is New York (where they signed in) opens the app in Boston: the state machine's
 * map screen takes the current location as pickup, finds it outside the city's service area and
 * shows the out-of-zone bar, whose tap opens the pickup address search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewOutOfZoneTest extends MapNewBackend {

    @Test
    public void aPickupOutsideTheRidersServiceAreaShowsTheOutOfZoneBarThatOpensThePickupSearch() {
        // The city the login screen asked for at Home (ViaRiderActivity.onCityResponse saves it).
        GetCityResponse home = (GetCityResponse) JobSteps.send(new GetCityRequest(ScreenRider.HOME, null,
                JobSteps.clientInfo(), null, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, JobSteps::answer, JobSteps::answer));
        // Saves the city as the login screen would, so the rider's city is New York.
        RepositoryProvider.getInstance().getCityRepository().saveCity(home.getCityInfo());
        // This Boston point lies outside New York's service area.
        ScreenRider.standAt(42.3601, -71.0589);

        MapActivityNew map = MapNewScreenTest.startFromLauncher("Oz");
        MapScreenTest.run(() -> !payload().isInZone());
        assertFalse("the pickup counts as in the zone", payload().isInZone());
        // The bar is reached through the data binding of the content view's first child, so this
        // breaks if the layout root's binding changes.
        View outOfZone = ((MainRideScreenBinding) DataBindingUtil.getBinding(((ViewGroup) map.findViewById(
                android.R.id.content)).getChildAt(0))).idleBottomButtons.getBinding().actionsContainer;
        MapScreenTest.run(() -> outOfZone.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, outOfZone.getVisibility());
        // Compares against the string resource, so the check follows the text the app itself uses.
        String outOfZoneText = map.getString(R.string.out_of_zone);
        assertTrue(ScreenRider.texts(outOfZone), ScreenRider.texts(outOfZone).contains(outOfZoneText));
        JobSteps.screenshot(map, "MapNewOutOfZone");

        assertTrue(outOfZone.performClick());
        MapScreenTest.run(() -> RiderStateMachine.getInstance().getState() instanceof EditOriginAddressState);
        State<?> state = RiderStateMachine.getInstance().getState();
        assertTrue(String.valueOf(state), state instanceof EditOriginAddressState);
    }

    private static IdleStatePayload payload() {
        // Valid only while the state carries an IdleStatePayload; any other payload makes the cast
        // throw.
        return (IdleStatePayload) RiderStateMachine.getInstance().getState().getPayload();
    }
}
