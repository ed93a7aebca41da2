/*
 * Robolectric test of raising the passenger count of an accepted ride from the state-machine map
 * screen. It first syncs the feature toggles until passenger-count changes are enabled, then books
 * a ride and waits for the accepted panel. Two taps on the action button, with an increase in
 * between, lead to a price dialog for two passengers. Accepting that price must reach
 * BackendStandIn and return the panel to its default state showing two passengers.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.dialog.LoggingAnnouncementDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.CitySynchronizer;

/** On the state machine's map screen, the rider adds a passenger to the accepted ride from its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewPassengersTest extends MapNewBackend {

    @Test
    public void theRiderAddsAPassengerToTheAcceptedRideAndTheBackendTakesIt() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Pax");
        // The passengers control depends on a toggle that comes from the backend, so the toggles
        // are synced before the screen opens.
        CitySynchronizer.syncFeatureToggles(RuntimeEnvironment.getApplication());
        run(new FeatureToggleRepository(RuntimeEnvironment.getApplication())::isPassengerCountChangeEnabled);
        // The ride id is kept so the backend's stored passenger count can be read for this ride
        // later.
        Long rideId = ScreenRider.bookRide(rider);
        MapActivityNew map = MapNewScreenTest.startFromLauncher();
        View accepted = MapNewScreenTest.acceptedPanel(map);

        View action = accepted.findViewById(R.id.btnAction);
        assertTrue("no passengers control", action.isShown());
        // The first tap opens the passenger editor in the panel.
        assertTrue(action.performClick());
        assertTrue("no passengers editor", accepted.findViewById(R.id.btnIncrease).isShown());
        assertTrue(accepted.findViewById(R.id.btnIncrease).performClick());
        // The condition never holds, so run simply lets the full 700 pass; without this pause the
        // second tap would fall inside the 500 ms window and be dropped.
        run(() -> false, 700); // the action button takes one click in 500 ms
        // The second tap submits the new count and asks for a new price.
        assertTrue(action.performClick());
        Dialog[] estimate = new Dialog[1];
        run(() -> (estimate[0] = ScreenRider.shownDialog(LoggingAnnouncementDialog.class)) != null);
        assertNotNull("no new price asked", estimate[0]);
        String asked = texts(estimate[0].getWindow().getDecorView());
        assertTrue(asked, asked.contains("for 2 passengers"));
        // The dialog's second action accepts the new price and sends the change.
        assertTrue(estimate[0].findViewById(R.id.btnSecondAction).performClick());

        // Waiting for both the backend count and the panel's default state avoids asserting while
        // the update is still in flight.
        run(() -> BackendStandIn.passengers(rideId) == 2 && accepted.findViewById(R.id.defaultState).isShown());
        assertEquals(2, BackendStandIn.passengers(rideId));
        ImageView shown = accepted.findViewById(R.id.ivPassengers);
        assertTrue("the panel shows no passengers", shown.isShown());
        // The drawable's resource id is compared, because the ImageView being visible alone would
        // not show which count it displays.
        assertEquals(R.drawable.ic_pu_walking_man_2, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
