/*
 * Checks the help options shown on the map screen during a booked ride, at the screen size set by
 * the class's qualifiers. Helpers from MapScreenTest book a Home to Work ride and advance its
 * heartbeats. This class then waits for the help button, taps it, finds the bottom-sheet dialog of
 * options and clicks an option row by its text. The chat test checks the chat account key built
 * from the rider id and the chat SDK's initialization status. The help center test checks only
 * which activity is started.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.MapScreenTest.beats;
import static via.rider.activities.MapScreenTest.bookHomeToWork;
import static via.rider.activities.MapScreenTest.run;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import io.smooch.core.InitializationStatus;
import io.smooch.core.Smooch;
import io.smooch.ui.ConversationActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.locator.RepositoryProvider;

/** During a booked ride the map screen's help button lists the ride's support actions: the chat, the help center. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class TripSupportScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theChatOptionOpensTheChatWithTheRidersChatAccount() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Chet");
        MapActivity map = bookAndOpenSupportOptions(true);

        assertTrue(option("Chat with us").performClick());

        Intent next = ScreenRider.waitForNextActivity(map);
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        // The key is "chat-" followed by the rider id, so a rider with id 42 gets "chat-42".
        assertEquals("chat-" + rider.getId(), RepositoryProvider.getInstance().getCredentialsRepository().getSunshineChatAccountKey());
        assertEquals(InitializationStatus.SUCCESS, Smooch.getInitializationStatus());
    }

    @Test
    public void theHelpCenterOptionOpensTheSupportCenter() throws Exception {
        ScreenRider.signIn("Hal");
        MapActivity map = bookAndOpenSupportOptions(false);

        assertTrue(option("Help center").performClick());

        Intent next = ScreenRider.waitForNextActivity(map);
        assertEquals(SupportCenterActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Books a ride from Home to Work, waits for the heartbeat to show the help button and taps it. */
    private static MapActivity bookAndOpenSupportOptions(boolean screenshots) throws Exception {
        // bookHomeToWork books the ride and returns the map screen it runs on.
        MapActivity map = bookHomeToWork();
        View button = map.findViewById(R.id.trip_support_button);
        // Drives heartbeats through MapScreenTest.beats with a count of 4 and the button's
        // visibility as the condition. The assert after it reports a hidden button.
        beats(4, button::isShown);
        assertTrue("no help button", button.isShown());
        if (screenshots) {
            JobSteps.screenshot(map, "MapTripSupportButton");
        }
        assertTrue(button.performClick());
        // Runs the map's pending work until a BottomSheetDialog is shown. The assert after it
        // reports the case where none appeared.
        run(() -> optionsDialog() != null);
        assertNotNull("no support options", optionsDialog());
        if (screenshots) {
            JobSteps.screenshot(optionsDialog(), "TripSupportOptions");
        }
        return map;
    }

    private static Dialog optionsDialog() {
        // Returns the shown dialog of this class, or null when there is none, which is what the
        // wait above relies on.
        return ScreenRider.shownDialog(BottomSheetDialog.class);
    }

    /** The row of the shown support options whose text holds {@code text}. */
    private static View option(String text) {
        // The dialog is never laid out by a real window, so the list is measured and laid out by
        // hand before its rows are read.
        RecyclerView list = ScreenRider.find(optionsDialog().getWindow().getDecorView(), RecyclerView.class);
        // The width is exactly 1080 and the height at most 1920. The laid-out height uses Math.max
        // so that a measured height of 0 still gives a layout of 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches a row if any text in it contains the given text, so "Help center" also
            // matches a longer label.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text in the list so a missing or renamed option can be seen.
        throw new AssertionError("no option " + text + " in\n" + texts(list));
    }
}
