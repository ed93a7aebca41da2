/*
 * Robolectric test of calling the driver of an accepted ride from the state-machine map screen.
 * The ride is booked before the app opens, and MapNewScreenTest.acceptedPanel waits until the
 * panel names its driver. Tapping the call button opens a ProposalDialog, and its button asks for
 * the phone permission. The test grants that permission and hands the result back to the activity
 * by hand. It then looks through the started activities for the call intent and checks its number
 * prefix.
 */
package via.rider.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import hall.georgia.R;
import via.rider.dialog.ProposalDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.refactoring.activity.MapActivityNew;

/** On the state machine's map screen, the rider calls the driver of the accepted ride from its panel at the masked number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapNewCallDriverTest extends MapNewBackend {

    @Test
    public void theRiderCallsTheDriverFromTheAcceptedPanelAtTheMaskedNumber() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Cal");
        // Booking before launch makes the map open directly on an accepted ride, so no booking
        // flow has to be driven through the screen.
        ScreenRider.bookRide(rider);
        MapActivityNew map = MapNewScreenTest.startFromLauncher();
        View accepted = MapNewScreenTest.acceptedPanel(map);

        View call = accepted.findViewById(R.id.ivCallDriver);
        assertTrue("the call-driver button is not shown", call.isShown());
        assertTrue(call.performClick());
        Dialog[] dialog = new Dialog[1];
        // The one-slot array lets the polled lambda hand the found dialog out, since a lambda
        // cannot assign a local variable.
        run(() -> (dialog[0] = ScreenRider.shownDialog(ProposalDialog.class)) != null);
        assertNotNull("no call-driver dialog", dialog[0]);
        assertTrue(texts(dialog[0].getWindow().getDecorView()), texts(dialog[0].getWindow().getDecorView()).contains("Call driver"));
        // The dialog's only action is taken from the first Button found in its view tree.
        assertTrue(ScreenRider.find(dialog[0].getWindow().getDecorView(), Button.class).performClick());

        // The dialog's number is dialled once the rider allows phone calls.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // The tap alone does not dial: the screen first asks for permission, and this request is
        // what the test answers.
        assertNotNull("no call permission asked", asked);
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric records permission requests without answering them, so the grant is made on
        // the shadow application and the callback is invoked directly with the recorded request
        // code.
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dialled = shadowOf(map).getNextStartedActivity();
        // Other activities may have been started before the call, so the queue is drained until an
        // ACTION_CALL intent appears or it runs out and returns null.
        while (dialled != null && !Intent.ACTION_CALL.equals(dialled.getAction())) {
            dialled = shadowOf(map).getNextStartedActivity();
        }
        assertNotNull("no call started", dialled);
        assertTrue(String.valueOf(dialled.getData()), String.valueOf(dialled.getData()).startsWith("tel:+1 555 01"));
    }
}
