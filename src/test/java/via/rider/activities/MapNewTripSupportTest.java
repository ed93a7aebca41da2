/*
 * Books a ride before the map starts, so MapActivityNew opens on an accepted ride. The test finds
 * the TripSupportButtonNew anywhere under the window's decor view and waits up to two heartbeats
 * for it to show. It then clicks the button and waits for a shown TripSupportOptionsView whose
 * texts include the help center entry. The options must list both the chat and help center
 * entries.
 */
package via.rider.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import via.rider.components.map.TripSupportOptionsView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;

/** On the state machine's map screen, the accepted ride's help button opens the ride's support options. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewTripSupportTest extends MapNewBackend {

    @Test
    public void theHelpButtonOfTheAcceptedRideOpensItsSupportOptions() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Sue");
        // The ride is booked through direct requests before the map is launched, so the first
        // screen already holds it.
        ScreenRider.bookRide(rider);
        MapActivityNew map = MapNewScreenTest.startFromLauncher();
        View accepted = MapNewScreenTest.acceptedPanel(map);

        // ScreenRider.find searches the tree depth-first and returns the first view of that class,
        // or null.
        View button = ScreenRider.find(map.getWindow().getDecorView(), TripSupportButtonNew.class);
        beats(2, button::isShown);
        assertTrue("no help button", button.isShown());
        assertTrue(button.performClick());
        // A one-slot array lets the lambda keep the view it found, because a lambda can only read
        // effectively final locals; the checks after the wait reuse that view.
        View[] options = new View[1];
        // The wait ends only once the options view exists, is shown and lists "Help center". An
        // options view still being filled does not end it.
        run(() -> (options[0] = ScreenRider.find(map.getWindow().getDecorView(), TripSupportOptionsView.class)) != null
                && options[0].isShown() && texts(options[0]).contains("Help center"));
        assertNotNull("no support options", options[0]);
        String shown = texts(options[0]);
        assertTrue(shown, shown.contains("Chat with us") && shown.contains("Help center"));
    }
}
