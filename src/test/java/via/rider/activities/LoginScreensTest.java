/*
 * Walks a rider through the login screens against BackendStandIn. Each tap's next intent is taken
 * with waitForNextActivity and its screen is started by hand with JobSteps.start. The first test
 * goes from the code screen to LoginActivity and then to ForgotPasswordActivity, submits the
 * phone, and dismisses the confirmation. It then hands the result back to the login screen. The
 * second test checks that the phone login screen leads to LoginActivity.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.JobSteps.visible;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import hall.georgia.R;
import via.rider.components.MessageDialog;
import via.rider.frontend.entity.auth.WhoAmI;

/** A rider reaches the login options from the verification code screen and asks for a password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void aRiderWhoForgotThePasswordGetsTheResetTextedFromTheLoginOptions() {
        // create makes the rider on the backend, and the stored phone is read back from the
        // account.
        WhoAmI rider = ScreenRider.create("Kim");
        // substring(2) drops the first two characters, so a stored "+12125550301" becomes
        // "2125550301", the form the code screen takes.
        String phone = ScreenRider.account(rider).getRiderAccount().getRiderProfile().getContact().getPhone().substring(2);
        EnterVerificationCodeActivity codeScreen = ScreenRider.openCodeScreen(phone);
        assertTrue(codeScreen.findViewById(R.id.tvLoginWithPassword).performClick());
        Intent next = waitForNextActivity(codeScreen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = JobSteps.start(LoginActivity.class, next);
        JobSteps.screenshot(login, "LoginOptions");
        assertTrue(visible(login, R.id.login_phone_button) && visible(login, R.id.login_sign_up_button));
        // No sign-in integration is configured in this setup, so its button stays hidden.
        assertFalse("no sign-in integration is configured", visible(login, R.id.login_integration_button));

        assertTrue(login.findViewById(R.id.login_forgot_password).performClick());
        Intent forgotIntent = waitForNextActivity(login);
        assertEquals(ForgotPasswordActivity.class.getName(), forgotIntent.getComponent().getClassName());
        ForgotPasswordActivity forgot = JobSteps.start(ForgotPasswordActivity.class, forgotIntent);
        ((EditText) forgot.findViewById(R.id.cell_phone)).setText(phone);
        ShadowLooper.idleMainLooper();
        // The toolbar button sends the reset request for the typed phone.
        assertTrue(forgot.findViewById(R.id.toolbar_button).performClick());
        // A one-slot array lets the lambda keep the dialog it found, since a lambda can only
        // capture effectively final locals.
        Dialog[] sent = new Dialog[1];
        waitUntil(() -> (sent[0] = ScreenRider.shownDialog(MessageDialog.class)) != null);
        assertNotNull("no answer to the reset request", sent[0]);
        String shown = ScreenRider.texts(sent[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("Password reset instructions"));
        // Dismissing the confirmation is what closes the reset screen with its result.
        assertTrue(sent[0].findViewById(R.id.btnPositive).performClick());

        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        Intent result = shadowOf(forgot).getResultIntent();
        // The extra under EXTRA_SMS_SENT is true, which marks the reset as texted.
        assertTrue(result.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
        // receiveResult delivers the result to the login screen's onActivityResult as if the reset
        // screen had returned. The login screen stays open afterwards.
        shadowOf(login).receiveResult(forgotIntent, Activity.RESULT_OK, result);
        assertFalse(login.isFinishing());
    }

    @Test
    public void thePhoneLoginScreenOffersThePasswordLogin() {
        LoginPhoneActivity phoneLogin = ScreenRider.openPhoneLogin();

        assertTrue("no password login offered", visible(phoneLogin, R.id.tvLoginWithPassword));
        assertTrue(phoneLogin.findViewById(R.id.tvLoginWithPassword).performClick());
        Intent next = waitForNextActivity(phoneLogin);
        // A null intent means the tap started no screen.
        assertNotNull("tapping the password login opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
