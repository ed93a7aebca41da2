package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.announcement.AnnouncementDialogFragment2;
import via.rider.announcement.PublicTransportDialogFragment;
import via.rider.dialog.UrlAnnouncementDialog;
import via.rider.frontend.entity.ride.PublicTransportInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.VerificationCheckRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.util.ClientInfoFactory;

/** Announcements the backend sends with a refusal, shown by the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void tooManyWrongCodesShowTheHelpAnnouncement() throws Exception {
        String phone = "2125550990";
        EnterVerificationCodeActivity codeScreen = ScreenRider.openCodeScreen(phone);
        String code = BackendStandIn.verificationCode("+1" + phone);
        // The wrong code only has to differ from the real one: a real code of "0000" gives "1111",
        // and any other gives "0000".
        String wrong = "0000".equals(code) ? "1111" : "0000";
        // Runs for i = 1 to 4, so four wrong codes go straight to the backend. Each must come back
        // refused, which means a non-null refusal from check.
        for (int i = 1; i < 5; i++) {
            assertNotNull("wrong code " + i + " was let through", check(phone, wrong));
        }

        // The last allowed try, typed on the screen, is answered with an announcement.
        EditText input = ScreenRider.firstEditText(codeScreen.findViewById(R.id.inputCodeView));
        // No button is pressed; setting the text is what makes the screen send this fifth wrong
        // try.
        input.setText(wrong);
        // Polls until the newest dialog is the announcement type, because an earlier dialog may
        // still be the latest one when the text is set.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UrlAnnouncementDialog);
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertTrue("no announcement: " + announcement, announcement instanceof UrlAnnouncementDialog);
        assertTrue(announcement.isShowing());
        String shown = texts(announcement.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Too many wrong codes") && shown.contains("Get help"));
        assertNull("the void code still works", BackendStandIn.verificationCode("+1" + phone));
        JobSteps.screenshot(announcement, "TooManyCodesAnnouncement");

        // performClick returns true only when a click listener is set on the second-action button.
        assertTrue(announcement.findViewById(R.id.btnSecondAction).performClick());
        // The help link leaves the app as a VIEW intent started from the code screen.
        Intent help = waitForNextActivity(codeScreen);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString(), help.getDataString().startsWith("https://example.com/help/sign-in"));
    }

    @Test
    public void theBusStationDialogIsShownAgainAfterTheScreenTurns() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Idling the main looper after show lets the fragment transaction commit and the dialog
        // appear.
        new PublicTransportDialogFragment(new PublicTransportInfo("12", "3040"), "Central Station", null)
                .show(screen.get().getSupportFragmentManager(), "bus_station");
        ShadowLooper.idleMainLooper();

        // Recreating the activity stands in for a screen rotation. The fragment must be restored
        // under its tag, and the looper is idled again so the restored dialog is shown.
        screen.recreate();
        ShadowLooper.idleMainLooper();

        // The lookup goes through the new activity's fragment manager, since screen.get() now
        // returns the rebuilt instance.
        PublicTransportDialogFragment dialog = (PublicTransportDialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("bus_station");
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void cancellingAnAnnouncementTellsItsDismissListenerOnce() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        AtomicInteger dismissed = new AtomicInteger();
        AnnouncementDialogFragment2 fragment = AnnouncementDialogFragment2.newBuilder()
                .setAnnouncement(new Announcement(1L, "Your voucher has ended", null, null, "Voucher", true))
                .setDismissListener(dialog -> dismissed.incrementAndGet()).build();
        fragment.show(screen.get().getSupportFragmentManager(), "announcement");
        ShadowLooper.idleMainLooper();

        // Cancelling a dialog also dismisses it, so this asserts that the two paths together reach
        // the listener exactly once.
        fragment.getDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(1, dismissed.get());
    }

    /** Sends a code check as the code screen does; returns the refusal, or null when the code was taken. */
    private static Object check(String phone, String code) {
        // Each reference is set by one callback. A non-null answer means the code was accepted,
        // and a non-null refusal means it was turned down.
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<Object> refusal = new AtomicReference<>();
        new VerificationCheckRequest(null, "+1" + phone, "+1", code, null,
                new ClientInfoFactory(RuntimeEnvironment.getApplication()).buildClientInfo(),
                answer::set, refusal::set, "phone").send();
        // Blocks until one of the two callbacks has fired. Returning only the refusal lets callers
        // read null as accepted.
        waitUntil(() -> answer.get() != null || refusal.get() != null);
        return refusal.get();
    }
}
