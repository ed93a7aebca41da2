/*
 * Robolectric test of cancelling an accepted ride from the state-machine map screen. A ride is
 * booked before the app opens, and the test waits for the accepted panel to show its driver. It
 * then taps cancel and confirms the MessageDialog, which must mention that no cancellation fee
 * applies. Finally it checks that the panel hides and the state machine returns to IdleState.
 */
package via.rider.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hall.georgia.R;
import via.rider.components.MessageDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.idle.IdleState;

/** On the state machine's map screen, the rider cancels the accepted ride from its panel and is back at idle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewCancelRideTest extends MapNewBackend {

    @Test
    public void theRiderCancelsTheAcceptedRideFromItsPanelAndIsBackAtIdle() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Cy");
        ScreenRider.bookRide(rider);
        MapActivityNew map = MapNewScreenTest.startFromLauncher();
        View accepted = MapNewScreenTest.acceptedPanel(map);

        // The cancel button is looked up on the whole map, not inside the panel found above.
        assertTrue(map.findViewById(R.id.btnCancelRide).performClick());
        Dialog[] confirm = new Dialog[1];
        run(() -> (confirm[0] = ScreenRider.shownDialog(MessageDialog.class)) != null);
        assertNotNull("no cancellation dialog", confirm[0]);
        String asked = texts(confirm[0].getWindow().getDecorView());
        // The dialog's text is checked before confirming, so the test fails here if the fee notice
        // is missing.
        assertTrue(asked, asked.contains("No cancellation fee"));
        assertTrue(confirm[0].findViewById(R.id.btnPositive).performClick());
        // The test waits for both conditions together, since the panel may hide before the state
        // machine reaches idle, or the other way round.
        run(() -> !accepted.isShown() && RiderStateMachine.getInstance().getState() instanceof IdleState);
        assertFalse(accepted.isShown());
        assertTrue(String.valueOf(RiderStateMachine.getInstance().getState()),
                RiderStateMachine.getInstance().getState() instanceof IdleState);
        // With its ride cancelled the rider holds no ride, so the backend books another one.
        assertNotNull(ScreenRider.bookRide(rider));
    }
}
