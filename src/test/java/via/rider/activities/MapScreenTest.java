/*
 * Drives the legacy map screen end to end under Robolectric against BackendStandIn, which the
 * class starts once before its tests and stops after them. Each test signs a rider in through
 * ScreenRider, opens the app from the launcher with startFromLauncher, picks addresses with
 * chooseAddress and then checks what the screen shows. Every wait goes through run or beats. Both
 * step the main looper's clock and also sleep in real time, so answers from other threads can
 * reach the looper between steps.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.texts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;
import via.rider.components.MessageDialog;
import via.rider.dialog.AirportServiceInactiveDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.WalkingRoute;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.request.ProposalsRequest;
import via.rider.managers.WalkingRouteManager;

/** The map screen: a signed-in rider sets a pickup and a dropoff, gets proposals and books one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MapScreenTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class rather than per test. Each test signs in a rider under a name no
        // other test here uses.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void aRiderSetsPickupAndDropoffGetsProposalsAndBooksOne() throws Exception {
        // Only this booking saves screenshots; the cancel test books the same way without them.
        MapActivity map = bookARide(ScreenRider.signIn("Mae"), true);

        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        // Allows up to three heartbeats, 450 steps of 200 ms, for the panel to reach its driver.
        // If it never does, the assertion below fails with the panel's whole text.
        beats(3, () -> texts(accepted).contains("Driver"));
        String shown = texts(accepted);
        assertTrue(shown, shown.contains("Driver") && shown.contains("Home"));
    }

    @Test
    public void aRiderCancelsTheBookedRideAndIsBackAtTheAddressBar() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Cal");
        MapActivity map = bookARide(rider, false);

        assertTrue(map.findViewById(R.id.btnCancelRide).performClick());
        Dialog[] confirm = new Dialog[1];
        // The dialog is caught in a one-element array because a lambda cannot assign a local
        // variable. The wait ends on the first poll that finds a shown MessageDialog.
        run(() -> (confirm[0] = ScreenRider.shownDialog(MessageDialog.class)) != null);
        assertNotNull("no cancellation dialog", confirm[0]);
        String asked = texts(confirm[0].getWindow().getDecorView());
        assertTrue(asked, asked.contains("No cancellation fee"));
        assertTrue(confirm[0].findViewById(R.id.btnPositive).performClick());
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        // The accepted panel leaving view marks the cancellation as done. The address-bar checks
        // below rely on it.
        run(() -> accepted.getVisibility() != View.VISIBLE);

        assertTrue(map.findViewById(R.id.pickup_dropoff_address_view).isShown());
        assertTrue(texts(map.findViewById(R.id.pickup_dropoff_address_view)).contains("Home"));
        // With its ride cancelled the rider holds no ride, so the backend books another one.
        assertNotNull(ScreenRider.bookRide(rider));
    }

    @Test
    public void theSamePlaceAsPickupAndDropoffIsRefusedWithTheBackendsMessage() throws Exception {
        // Home must be a known place for chooseAddress to find a suggestion for it.
        ScreenRider.knownPlaces();
        ScreenRider.signIn("Sam");
        MapActivity map = startFromLauncher();

        chooseAddress(map, R.id.llDescribePickup, R.id.pickup_input_text, "Home");
        chooseAddress(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Home");

        View error = map.findViewById(R.id.tvProposalError);
        // Returns when the error shows or after 15 s, so the timeout itself is reported by the
        // assertion below.
        run(error::isShown);
        assertTrue("the refusal is not shown", error.isShown());
        assertTrue(texts(error), texts(error).contains("Pickup and dropoff are the same place"));
        // The confirm button stays hidden, so no booking can follow the refusal.
        assertFalse(map.findViewById(R.id.confirm_proposal_button).isShown());
    }

    @Test
    public void aRideToTheAirportWhileItsServiceIsInactiveShowsTheNoticeAndClearsTheDropoff() throws Exception {
        ScreenRider.knownPlaces();
        WhoAmI rider = ScreenRider.signIn("Ira");
        // An earlier request of the rider's made the airport a known place; it was refused as well.
        RideRequest toAirport = new RideRequest(rider.getId(), new EnteredLocation(ScreenRider.HOME, "Home", "Home", true),
                new EnteredLocation(new LatLng(40.6895, -74.1745), "Newark Airport", "Newark Airport", true), 1, null, null, null, null);
        // The request is sent straight to the backend, outside the screen. It must come back as an
        // AirportServiceInactive error before the screen is opened.
        assertTrue(JobSteps.send(new ProposalsRequest(rider, null, toAirport, null, JobSteps.clientInfo(), true, true, null,
                true, true, true, true, true, true, JobSteps::answer, JobSteps::answer)) instanceof AirportServiceInactive);
        MapActivity map = startFromLauncher();

        chooseAddress(map, R.id.llDescribePickup, R.id.pickup_input_text, "Home");
        chooseAddress(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Newark Airport");
        Dialog[] notice = new Dialog[1];
        run(() -> (notice[0] = ScreenRider.shownDialog(AirportServiceInactiveDialog.class)) != null);
        assertNotNull("no airport notice", notice[0]);
        String shown = texts(notice[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("No airport rides right now") && shown.contains("Choose another dropoff"));
        JobSteps.screenshot(notice[0], "AirportServiceInactive");

        assertTrue(notice[0].findViewById(R.id.btnGotIt).performClick());
        // The dropoff field is read only after the notice has closed.
        run(() -> !notice[0].isShowing());
        assertEquals("", ((TextView) map.findViewById(R.id.tvDropoffLocationAddress)).getText().toString());
    }

    @Test
    public void aDropoffWalkClearedWhileItIsAskedForCanBeAskedForAgain() throws Exception {
        ScreenRider.signIn("Wes");
        MapActivity map = startFromLauncher();
        // A WalkingRouteManager of the test's own, not the screen's, so the route read below is
        // fed only by these calls.
        WalkingRouteManager walks = new WalkingRouteManager();
        WalkingRoute homeToWork = new WalkingRoute(new com.google.android.gms.maps.model.LatLng(40.7128, -74.0060),
                new com.google.android.gms.maps.model.LatLng(40.7580, -73.9855));
        walks.requestWalkingDirections(map, homeToWork);
        // The case under test: the route is cleared right after it is asked for, before its answer
        // can arrive.
        walks.clearDropoffRoute();

        run(() -> {
            // The request is repeated on every poll, so the wait ends as soon as any request made
            // after the clear has stored a route.
            walks.requestWalkingDirections(map, homeToWork);
            return walks.getDropoffRoute().getValue() != null;
        });
        assertNotNull("no dropoff walk after the cleared one", walks.getDropoffRoute().getValue());
    }

    /**
     * From the launcher, sets Home as pickup and Work as dropoff, waits for the proposals and books the
     * selected one; returns the map screen showing the accepted ride.
     */
    private static MapActivity bookARide(WhoAmI rider, boolean screenshots) throws Exception {
        ScreenRider.knownPlaces();
        MapActivity map = startFromLauncher();

        chooseAddress(map, R.id.llDescribePickup, R.id.pickup_input_text, "Home");
        chooseAddress(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Work");

        RecyclerView proposals = map.findViewById(R.id.rvNewProposals);
        // Waits for the proposals sheet and at least one adapter item. A null adapter counts as
        // not ready, which is why it is checked before getItemCount.
        run(() -> map.findViewById(R.id.coordinatorLayout).isShown()
                && proposals.getAdapter() != null && proposals.getAdapter().getItemCount() > 0);
        assertTrue("the proposals are not shown", map.findViewById(R.id.coordinatorLayout).isShown());
        // A "$" in the list's text shows that a priced proposal was bound to a row, not just
        // counted by the adapter.
        assertTrue(texts(proposals), texts(proposals).contains("$"));
        if (screenshots) {
            Screenshot.save(map, "MapProposals");
        }

        // Taps confirm on whichever proposal the screen has selected; the test never picks one
        // itself.
        assertTrue(map.findViewById(R.id.confirm_proposal_button).performClick());
        View accepted = map.findViewById(R.id.accepted_proposal_layout);
        run(() -> accepted.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, accepted.getVisibility());
        if (screenshots) {
            Screenshot.save(map, "MapAccepted");
        }
        return map;
    }

    /** Signed in, the launcher leads to the map screen. */
    static MapActivity startFromLauncher() {
        // The same launch intent a tap on the app icon uses, so HomeActivity runs its own routing.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // HomeActivity does not show the map itself. The test reads the activity it started and
        // builds that one from the same intent.
        Intent next = ScreenRider.waitForNextActivity(home);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        // The map counts as ready once it knows its city. Addresses are chosen only after this
        // wait.
        run(() -> map.getCity() != null);
        return map;
    }

    /** Taps the address row, types the text and taps the suggestion the Google stand-in makes of it. */
    static void chooseAddress(MapActivity map, int rowId, int inputId, String text) {
        assertTrue(map.findViewById(rowId).performClick());
        // A condition that never holds makes run a fixed pause: 300 ms of wall clock in 20 ms
        // looper steps, before any text is typed.
        run(() -> false, 300);
        ((EditText) map.findViewById(inputId)).setText(text);
        RecyclerView suggestions = map.findViewById(R.id.address_suggestions_list_view);
        View[] item = new View[1];
        run(() -> (item[0] = suggestion(suggestions, text)) != null);
        assertNotNull("no suggestion for " + text + " in\n" + texts(suggestions), item[0]);
        assertTrue(item[0].performClick());
        // Same fixed pause, 800 ms, after the tap, so the chosen address has time to be applied
        // before the caller goes on.
        run(() -> false, 800);
    }

    static View suggestion(RecyclerView list, String text) {
        // RecyclerView creates its rows only during layout, and nothing else lays this list out.
        // So on each poll it is measured at 1080 px wide, up to 1920 px tall, and laid out by
        // hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // The height is at least 1, so layout still runs when the list measures to zero height.
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1));
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only rows with a click listener count, so a label that merely contains the text is
            // skipped. Typing "Home" returns the first clickable row whose text includes "Home".
            if (child.hasOnClickListeners() && texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock moving on, until the condition holds or 15 s pass. */
    /** From the launcher, with Home and Work known places, sets them as pickup and dropoff and books the first proposal. */
    static MapActivity bookHomeToWork() {
        ScreenRider.knownPlaces();
        MapActivity map = startFromLauncher();
        chooseAddress(map, R.id.llDescribePickup, R.id.pickup_input_text, "Home");
        chooseAddress(map, R.id.llDescribeDropoff, R.id.dropoff_input_text, "Work");
        // Unlike bookARide, this returns right after tapping confirm, without waiting for the
        // accepted panel.
        run(() -> map.findViewById(R.id.confirm_proposal_button).isShown());
        assertTrue(map.findViewById(R.id.confirm_proposal_button).performClick());
        return map;
    }

    /** Runs the main looper through up to that many heartbeats (30 s each), in short steps so answers are on time. */
    static void beats(int heartbeats, BooleanSupplier condition) throws InterruptedException {
        // 150 steps of 200 ms make one 30 s heartbeat. beats(5, …) allows at most 750 steps, 150 s
        // of looper time. The condition is checked before every step.
        for (int i = 0; i < heartbeats * 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The 5 ms real sleep lets answers from other threads be posted to the looper between
            // steps.
            Thread.sleep(5);
        }
        // Runs whatever is due at the final clock time, whether the loop ended on the condition or
        // on the step limit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void run(BooleanSupplier condition) {
        // 15 000 ms of wall clock, not of looper time.
        run(condition, 15_000);
    }

    static void run(BooleanSupplier condition, long millis) {
        // The deadline is in wall-clock time, and each pass sleeps at least 10 ms. For millis 300
        // that means at most about 30 passes, moving the looper clock up to about 600 ms.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs tasks already due, so the caller sees the effects of the last step even when the
        // deadline ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
