/*
 * Checks ride history against BackendStandIn. A signed-in rider books and then cancels a ride
 * through direct requests, so the backend holds a past ride. HistoryActivity is built and its
 * recycler polled until its adapter has an item. The list is then laid out and the first ride in
 * the first day card is clicked. The Intent that click starts must target HistoryDetailsActivity,
 * which is built from it and must show Home, Work and Driver.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.frontend.entity.auth.WhoAmI;

/** The rider's own screens: ride history and its details. */
@RunWith(RobolectricTestRunner.class)
public class RiderScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // One backend serves the class; it is stopped after the last test.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void historyListsAPastRideAndOpensItsDetails() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Dee");
        Long rideId = ScreenRider.bookRide(rider);
        // Cancelling moves the booked ride into the rider's history; an uncancelled ride would
        // still be current.
        ScreenRider.cancelRide(rider, rideId);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // Polls up to 15 s, idling the main looper each round, until the adapter exists and holds
        // at least one item.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertNotNull("the history list stayed empty", list.getAdapter());
        // A RecyclerView creates its child views only when laid out, so the list is laid out
        // before its children are counted.
        JobSteps.layout(list);
        assertTrue(list.getChildCount() > 0);
        JobSteps.screenshot(history, "History");

        // Each list item is a day card, and its body container holds that day's rides; the first
        // ride of the first day is clicked.
        ViewGroup rides = list.getChildAt(0).findViewById(R.id.history_element_body_container);
        assertTrue("the day's card lists no ride", rides.getChildCount() > 0);
        assertTrue(rides.getChildAt(0).performClick());
        // Polls the activity's shadow until the click has started another activity, and returns
        // that Intent.
        Intent next = waitForNextActivity(history);

        assertNotNull("tapping the ride opened nothing", next);
        assertEquals(HistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class, next).setup().get();
        // Runs the queued main-thread work once, so the details screen has filled its views before
        // their texts are read.
        ShadowLooper.idleMainLooper();
        String shown = texts(details.getWindow().getDecorView());
        // "Home" and "Work" are the place names ScreenRider.propose gave the ride's pickup and
        // drop-off.
        assertTrue(shown, shown.contains("Home") && shown.contains("Work") && shown.contains("Driver"));
        JobSteps.screenshot(details, "HistoryDetails");
    }
}
