package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.JobSteps.shown;
import static via.rider.activities.JobSteps.visible;
import static via.rider.activities.ScreenRider.waitUntil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.viewpager.widget.ViewPager;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.components.MessageDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.e.ScanTicketDetails;
import via.rider.frontend.request.tickets.AddExistingTicketRequest;

/** The rider's tickets: the tickets screen, adding a ticket by its code. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theTicketsScreenListsTheRidersTickets() {
        WhoAmI rider = ScreenRider.signIn("Tia");
        // Seeds exactly one ticket, code TICKET-1 as a qr_scan entry, through the add request
        // before the screen loads, so the screen has that ticket to list.
        JobSteps.send(new AddExistingTicketRequest(rider, null, JobSteps.clientInfo(),
                Collections.singletonList(new ScanTicketDetails("qr_scan", "TICKET-1")), JobSteps::answer, JobSteps::answer));

        TicketsActivity screen = JobSteps.start(TicketsActivity.class);
        // The list loads after the activity starts, so the assertions wait for the tickets view
        // first.
        waitUntil(() -> visible(screen, R.id.ticketsView));

        assertTrue(shown(screen), visible(screen, R.id.ticketsView));
        // One seeded ticket must give the pager exactly one page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.ticketsViewPager)).getAdapter().getCount());
        assertTrue(shown(screen), shown(screen).contains("Tickets"));
        JobSteps.screenshot(screen, "Tickets");
    }

    @Test
    public void scanningATicketsQrCodeAddsTheTicket() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Vic");
        // Camera permission is granted before the add screen opens, since the test then waits for
        // its scan view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        TicketsActivity tickets = JobSteps.start(TicketsActivity.class);
        AddTicketActivity screen = JobSteps.start(AddTicketActivity.class, AddTicketActivity.createIntent(tickets, "side_menu"));
        waitUntil(() -> visible(screen, R.id.qrScanView));
        JobSteps.screenshot(screen, "AddTicketScan");
        // The test expects the backend to end up holding TICKET-4711 for the rider after this
        // image is scanned.
        ProcessCameraProvider.showFrame(CameraFrame.of(getClass().getResource("/camera/ticket-qr.png")));
        // Polls until the backend lists any code for this rider, then checks the list below.
        waitUntil(() -> !BackendStandIn.ticketCodes(rider.getId()).isEmpty());

        // A singleton list means the frame added its ticket exactly once.
        assertEquals(Collections.singletonList("TICKET-4711"), BackendStandIn.ticketCodes(rider.getId()));
    }

    /** A code still before the camera when its add fails is scanned again only once the rider dismisses the error. */
    @Test
    public void aFailedAddScansAgainOnlyWhenItsErrorIsDismissed() throws Exception {
        ScreenRider.signIn("Wes");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TicketsActivity tickets = JobSteps.start(TicketsActivity.class);
        AddTicketActivity screen = JobSteps.start(AddTicketActivity.class, AddTicketActivity.createIntent(tickets, "side_menu"));
        waitUntil(() -> visible(screen, R.id.qrScanView));
        CameraFrame code = CameraFrame.of(getClass().getResource("/camera/ticket-qr.png"));
        // Stopping the backend before the first frame makes that add fail, which shows an error
        // MessageDialog.
        BackendStandIn.stop();
        // A one-element array lets the lambda below store the dialog it finds, since a lambda may
        // only capture effectively final locals.
        Dialog[] error = new Dialog[1];
        ProcessCameraProvider.showFrame(code);
        waitUntil(() -> (error[0] = ScreenRider.shownDialog(MessageDialog.class)) != null);

        // The same code is shown again while the error is still up, then about 3 seconds pass: a
        // rescan during that time would bring up a second error.
        ProcessCameraProvider.showFrame(code);
        long until = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > until);
        // performClick returns true only when a click listener ran, here the one that dismisses
        // the error.
        assertTrue(error[0].findViewById(R.id.btnPositive).performClick());
        // Runs the main looper's pending tasks so the dismissal completes before the check.
        ShadowLooper.idleMainLooper();
        assertNull("another error followed", ScreenRider.shownDialog(MessageDialog.class));
        // Only after the dismissal may the same frame be scanned again; with the backend still
        // down, the new add fails and shows a fresh error.
        ProcessCameraProvider.showFrame(code);
        waitUntil(() -> ScreenRider.shownDialog(MessageDialog.class) != null);
        // The restart comes before the last assertion, so a failed assertion does not leave the
        // backend down for the later tests.
        BackendStandIn.start(8765);

        assertNotNull("not scanned again after the error", ScreenRider.shownDialog(MessageDialog.class));
    }

    @Test
    public void withoutTicketsTheBackendsMessageShows() {
        ScreenRider.signIn("Ugo");

        TicketsActivity screen = JobSteps.start(TicketsActivity.class);
        // Ugo has no tickets, so the screen must show the backend's empty-list text.
        waitUntil(() -> shown(screen).contains("No tickets yet"));

        assertTrue(shown(screen), shown(screen).contains("No tickets yet"));
        JobSteps.screenshot(screen, "TicketsEmpty");
    }
}
