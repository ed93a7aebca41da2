package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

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
import start.Screenshot;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.managers.AppSettings;
import via.rider.repository.CredentialsRepository;

/** A new rider signs up through the welcome, sign-up and verification code screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpScreensTest {

    /**
     * Shared by all tests so that each incrementAndGet gives a number this counter has not handed
     * out before, keeping sign-ups from reusing a phone. The first call returns 5550701, so the
     * phone is "2125550701" and its code is looked up under "+12125550701".
     */
    private static final AtomicInteger PHONES = new AtomicInteger(5550700);

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once before any test. Every test depends on it, including the code lookups that go
        // through BackendStandIn.verificationCode.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void aNewRiderSignsUpFromTheWelcomeScreen() throws Exception {
        // The phone is "212" followed by the next counter value, so it has ten digits, for example
        // "2125550702".
        String phone = "212" + PHONES.incrementAndGet();
        // Passing true also saves a screenshot of the welcome screen.
        SignUpActivity signUp = openSignUpFromWelcome(true);
        fill(signUp, "Gil", "Rider", "gil." + phone + "@example.com", phone);
        Screenshot.save(signUp, "SignUp");

        // Passing true saves the verification screen as well. The returned intent is the one the
        // code screen starts once it accepts the code.
        Intent map = enterTheTextedCode(signUp, phone, true);

        // The screen after sign-up is compared with the class AppSettings reports, not with a
        // fixed class name.
        assertEquals(AppSettings.getInstance(signUp).getActivityClass().getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false));
        // Reads the credentials the sign-up left in the repository. The email entered on the form
        // must come back as the account's first persona.
        WhoAmI rider = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertEquals("gil." + phone + "@example.com",
                ScreenRider.account(rider).getPersonas().getPersonas().get(0).getEmail());
    }

    @Test
    public void aPromoCodeEnteredOnSignUpCreditsTheNewAccount() throws Exception {
        // Another rider is created first so that her referral code can serve as the promo code for
        // this sign-up.
        String code = ScreenRider.account(ScreenRider.create("Lea")).getRiderAccount().getReferralCode();
        String phone = "212" + PHONES.incrementAndGet();
        SignUpActivity signUp = openSignUpFromWelcome(false);
        fill(signUp, "Max", "Rider", "max." + phone + "@example.com", phone);
        // The promo field is tapped like a button. The intent it starts is used both to build
        // PromoCodeActivity and, later, as the request that the result answers.
        assertTrue(signUp.findViewById(R.id.sign_up_promo_code).performClick());
        Intent promoIntent = waitForNextActivity(signUp);
        PromoCodeActivity promo = JobSteps.start(PromoCodeActivity.class, promoIntent);
        ((EditText) promo.findViewById(R.id.promo_code_et)).setText(code);
        assertTrue(promo.findViewById(R.id.toolbarDone).performClick());
        // Robolectric does not hand a result from one built activity to another by itself. The
        // promo screen's result code and intent are therefore delivered to the sign-up screen
        // here, before the form is submitted.
        shadowOf(signUp).receiveResult(promoIntent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
        enterTheTextedCode(signUp, phone, false);

        WhoAmI rider = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        // The new account's ride credit balance must equal 500 after signing up with the code.
        assertEquals(Integer.valueOf(500), ScreenRider.account(rider).getRiderAccount().getAccountBalance().getBalanceRideCredit());
    }

    @Test
    public void theSignUpLinksOpenTheTermsOfUseAndThePrivacyPolicy() throws Exception {
        SignUpActivity signUp = openSignUpFromWelcome(false);
        // Both links are tapped on the same screen one after the other. Each waitForNextActivity
        // call takes the intent started by the tap just before it.
        assertTrue(signUp.findViewById(R.id.sign_up_terms_of_use).performClick());
        Intent terms = waitForNextActivity(signUp);
        assertTrue(signUp.findViewById(R.id.sign_up_privacy_policy).performClick());
        Intent privacy = waitForNextActivity(signUp);

        // The terms link is checked through the URL extra on its intent alone.
        assertEquals(signUp.getRiderConfigurationRepository().getTermsOfUseLink(),
                terms.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"));
        // The privacy intent is actually started, so the page's loaded URL and its visible title
        // can be checked.
        LegalAgreementsWebViewActivity page = JobSteps.start(LegalAgreementsWebViewActivity.class, privacy);
        assertEquals(signUp.getRiderConfigurationRepository().getPrivacyPolicyLink(), shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(JobSteps.shown(page).contains(signUp.getString(R.string.privacy_policy_title)));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefused() throws Exception {
        String phone = "212" + PHONES.incrementAndGet();
        SignUpActivity signUp = openSignUpFromWelcome(false);
        // The last name is three spaces, so a value made only of whitespace must count as empty.
        fill(signUp, "Hal", "   ", "hal@example.com", phone);
        View next = signUp.findViewById(R.id.toolbar_button);

        // With the last name blank the next button stays disabled. Typing a real name enables it.
        assertFalse(next.isEnabled());
        ((EditText) signUp.findViewById(R.id.last_name)).setText("Rider");
        assertTrue(next.isEnabled());
        // No code exists for this phone, which shows the refused form never asked the backend to
        // text one.
        assertNull("a code was texted", BackendStandIn.verificationCode("+1" + phone));
    }

    @Test
    public void aPhoneVerifiedOnTheLoginScreenSignsUpWithoutASecondCode() {
        String phone = "212" + PHONES.incrementAndGet();
        // Logs in with a fresh phone. The returned intent leads to the code screen.
        Intent codeIntent = ScreenRider.typePhoneOnLoginScreen(ScreenRider.openPhoneLogin(), phone);
        EnterVerificationCodeActivity codeScreen = Robolectric.buildActivity(EnterVerificationCodeActivity.class, codeIntent)
                .setup().get();
        ScreenRider.firstEditText(codeScreen.findViewById(R.id.inputCodeView)).setText(BackendStandIn.verificationCode("+1" + phone));
        waitUntil(() -> BackendStandIn.verificationCode("+1" + phone) == null);

        // The same phone typed again now leads to SignUpActivity instead of a code screen.
        Intent next = ScreenRider.typePhoneOnLoginScreen(ScreenRider.openPhoneLogin(), phone);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        assertFalse("the verified phone is asked again", signUp.findViewById(R.id.cell_phone).isShown());
        // An empty phone is passed because the phone field is hidden on this path.
        fill(signUp, "Jan", "Rider", "jan." + phone + "@example.com", "");
        assertTrue(signUp.findViewById(R.id.toolbar_button).performClick());
        // Tapping next goes straight to the screen after sign-up, with no code screen in between.
        Intent map = waitForNextActivity(signUp);

        assertEquals(AppSettings.getInstance(signUp).getActivityClass().getName(), map.getComponent().getClassName());
        assertNull("a second code was texted", BackendStandIn.verificationCode("+1" + phone));
        WhoAmI rider = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertEquals("jan." + phone + "@example.com",
                ScreenRider.account(rider).getPersonas().getPersonas().get(0).getEmail());
    }

    /**
     * Builds HomeActivity fresh and returns a SignUpActivity reached by tapping the welcome
     * sign-up button. It fails if no intent was started or if the intent targets another class.
     */
    private static SignUpActivity openSignUpFromWelcome(boolean screenshot) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted to the main looper during setup run before the screenshot and the tap.
        // The same is done again for the sign-up screen before it is returned.
        ShadowLooper.idleMainLooper();
        if (screenshot) {
            Screenshot.save(home, "Welcome");
        }
        assertTrue(home.findViewById(R.id.welcome_sign_up_button).performClick());
        Intent next = waitForNextActivity(home);
        assertNotNull(next);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return signUp;
    }

    /** Taps on from the filled sign-up screen and enters the texted code; returns the screen it starts. */
    private static Intent enterTheTextedCode(SignUpActivity signUp, String phone, boolean screenshot) throws Exception {
        // Requires the form to be filled and valid already. A refused form leaves the button
        // disabled and performClick false, so the assert fails.
        assertTrue(signUp.findViewById(R.id.toolbar_button).performClick());
        Intent next = waitForNextActivity(signUp);
        assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        EnterVerificationCodeActivity codeScreen = Robolectric.buildActivity(EnterVerificationCodeActivity.class, next)
                .setup().get();
        ShadowLooper.idleMainLooper();
        if (screenshot) {
            Screenshot.save(codeScreen, "VerificationCode");
        }
        ScreenRider.firstEditText(codeScreen.findViewById(R.id.inputCodeView)).setText(BackendStandIn.verificationCode("+1" + phone));
        return waitForNextActivity(codeScreen);
    }

    /**
     * Sets all five fields, with the same fixed password each time. It then idles the main looper
     * so that any work posted in response to the edits runs before callers check the next button.
     */
    private static void fill(SignUpActivity screen, String first, String last, String email, String phone) {
        ((EditText) screen.findViewById(R.id.first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.cell_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.etPassword)).setText("secret1");
        ShadowLooper.idleMainLooper();
    }
}
