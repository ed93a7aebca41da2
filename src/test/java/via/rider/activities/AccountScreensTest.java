/*
 * Drives the rider's account screens under Robolectric against BackendStandIn, which is started
 * once before the class's tests and stopped after all of them. The two phone tests open the code
 * screen for a fresh number, read the code BackendStandIn holds for "+1" plus that number, and
 * type either it or a wrong code. Right after a correct code, the phone login routes to
 * SignUpActivity. The two email tests open EditPersonaInfoActivity for the signed-in rider's first
 * persona. They check that a new email is stored on the account and that a blank one disables the
 * action button.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.GetAccountResponse;

/** The rider's account jobs, run through the screens the app starts for them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Each phone test takes incrementAndGet, so the first gets 5550301 and the phone "2125550301".
     * No two tests in one run share a number, so the codes BackendStandIn keeps per "+1" number
     * never mix between tests.
     */
    private static final AtomicInteger PHONES = new AtomicInteger(5550300);

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theTextedCodeVerifiesThePhoneForSignUp() {
        String phone = "212" + PHONES.incrementAndGet();
        EnterVerificationCodeActivity codeScreen = ScreenRider.openCodeScreen(phone);

        // The code is read from BackendStandIn for the full "+1" number, so the typed value is the
        // one the screen's request made it store.
        typeCode(codeScreen, BackendStandIn.verificationCode("+1" + phone));
        // Checking the code removes it from BackendStandIn, so its absence shows the screen sent
        // it. The assert below fails with a message if the wait ended with the code still there.
        waitUntil(() -> BackendStandIn.verificationCode("+1" + phone) == null);
        assertNull("the code was not checked", BackendStandIn.verificationCode("+1" + phone));
        // A verified new number is recorded in the rider session as a pending sign-up, keyed by
        // the full "+1" number.
        waitUntil(() -> ViaRiderApplication.getInstance().getRiderSession().isSignUpPending("+1" + phone));

        // Back on the phone screen, the verified number goes on to sign up without a new code.
        Intent next = ScreenRider.typePhoneOnLoginScreen(ScreenRider.openPhoneLogin(), phone);

        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // The lookup is still null, so going through the phone screen again stored no new code for
        // the number.
        assertNull("a second code was texted", BackendStandIn.verificationCode("+1" + phone));
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        String phone = "212" + PHONES.incrementAndGet();
        EnterVerificationCodeActivity codeScreen = ScreenRider.openCodeScreen(phone);
        String code = BackendStandIn.verificationCode("+1" + phone);
        // The wrong code is "0000" unless the real one is "0000", in which case it is "1111", so
        // it can never match by chance.
        String wrong = "0000".equals(code) ? "1111" : "0000";

        typeCode(codeScreen, wrong);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertTrue("no error shown for a wrong code", ShadowDialog.getLatestDialog().isShowing());
        // No activity was started: the refused code keeps the rider on this screen.
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        // The stored code is unchanged, so a failed check does not use it up.
        assertEquals("the code stays open for another try", code, BackendStandIn.verificationCode("+1" + phone));
    }

    @Test
    public void editingTheProfileEmailIsStored() {
        WhoAmI rider = ScreenRider.signIn("Eve");
        EditPersonaInfoActivity screen = openEmailEditor(rider);
        EditText email = screen.findViewById(R.id.etEmail);

        email.setText("eve.new@example.com");
        // Runs the work the new text posted to the main thread, so the screen has reacted before
        // the button is clicked.
        ShadowLooper.idleMainLooper();
        // performClick returns true only when a click listener ran, so this also proves the button
        // was wired.
        assertTrue(screen.findViewById(R.id.btnAction).performClick());
        waitUntil(screen::isFinishing);

        // RESULT_OK is what the editor sets on a successful save. The email is then read back
        // through ScreenRider.account, not from the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("eve.new@example.com",
                ScreenRider.account(rider).getPersonas().getPersonas().get(0).getEmail());
    }

    @Test
    public void anEmptyEmailCannotBeSubmitted() {
        EditPersonaInfoActivity screen = openEmailEditor(ScreenRider.signIn("Fay"));
        EditText email = screen.findViewById(R.id.etEmail);

        email.setText("changed@example.com");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.btnAction).isEnabled());
        // Whitespace-only input counts as empty, so the button enabled a step earlier must turn
        // off again.
        email.setText("   ");
        ShadowLooper.idleMainLooper();

        assertFalse(screen.findViewById(R.id.btnAction).isEnabled());
    }

    /** Opens the email editor as the profile screen does, for the rider's first profile. */
    private static EditPersonaInfoActivity openEmailEditor(WhoAmI rider) {
        GetAccountResponse account = ScreenRider.account(rider);
        // The account response is put into the app settings before the screen starts, because the
        // editor is opened with it already in place.
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(account);
        PersonaInfo persona = account.getPersonas().getPersonas().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPersonaInfoActivity.class)
                .putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", persona);
        // setup() takes the activity through create, start and resume. Idling the looper
        // afterwards lets the posted work fill in the fields.
        EditPersonaInfoActivity screen = Robolectric.buildActivity(EditPersonaInfoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The field starts filled with the persona's stored email, which shows the extra reached
        // the screen.
        assertEquals(persona.getEmail(), ((EditText) screen.findViewById(R.id.etEmail)).getText().toString());
        JobSteps.screenshot(screen, "EditPersonaInfo");
        return screen;
    }

    private static void typeCode(EnterVerificationCodeActivity screen, String code) {
        ViewGroup input = screen.findViewById(R.id.inputCodeView);
        // The whole code goes into the first EditText found under inputCodeView.
        ScreenRider.firstEditText(input).setText(code);
        ShadowLooper.idleMainLooper();
    }
}
