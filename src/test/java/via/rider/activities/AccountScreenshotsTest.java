package via.rider.activities;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import start.Screenshot;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.util.ProfileUtils;

/** Pictures of the account screens that no job test opens, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenshotsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
    }

    @Test
    public void theOtherAccountScreensShowWhole() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shoot(ForgotPasswordActivity.class, new Intent(app, ForgotPasswordActivity.class), "ForgotPassword");
        shoot(LegalAgreementsWebViewActivity.class, LegalAgreementsWebViewActivity.createWebViewIntent(app,
                "Terms of use", "http://127.0.0.1:8765/terms"), "LegalAgreements");
        shoot(WebVerificationActivity.class, new Intent(app, WebVerificationActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", "http://127.0.0.1:8765/verify")
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", "Verification")
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", "http://127.0.0.1:8765/done"),
                "WebVerification");

        // The edit and profile screens below read the account from the app settings, so the
        // account response is stored before they start.
        WhoAmI rider = ScreenRider.signIn("Ivy");
        GetAccountResponse account = ScreenRider.account(rider);
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(account);
        // The NAME edit type is passed with the rider's profile, rebuilt by withPhoneDetails so
        // the phone carries its details.
        shoot(EditAccountInfoActivity.class, new Intent(app, EditAccountInfoActivity.class)
                .putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.NAME)
                .putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", withPhoneDetails(
                        account.getRiderAccount().getRiderProfile())), "EditAccountInfo");
        // The flow type goes in as the ordinal of EDIT_PERSONAL_PROFILE, an int extra, together
        // with the first persona and the Account screen as its source.
        shoot(EditProfileActivity.class, new Intent(app, EditProfileActivity.class)
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                        ProfileUtils.ProfilesFlow.EDIT_PERSONAL_PROFILE.ordinal())
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA",
                        account.getPersonas().getPersonas().get(0))
                .putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", AccessFromScreenEnum.Account),
                "EditProfile");
        shoot(AddProfileActivity.class, new Intent(app, AddProfileActivity.class)
                .putExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", true), "AddProfile");
    }

    /** The profile as the app's own sign-up stores it: the phone with its details. */
    private static RiderProfile withPhoneDetails(RiderProfile profile) {
        ContactDetails contact = profile.getContact();
        // The name, email and phone are kept, and the phone gets PhoneDetails("US", phone, "+1").
        // Every other constructor argument is false or null.
        return new RiderProfile(profile.getName(), new ContactDetails(contact.getEmail(), contact.getPhone(),
                new PhoneDetails("US", contact.getPhone(), "+1"), false, false), null, false, null, null);
    }

    private static <T extends Activity> void shoot(Class<T> type, Intent intent, String name) throws Exception {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // There are 50 rounds of idling the main looper and sleeping 20 ms, which is at least one
        // second of wall time. Replies from other threads can post back and be drawn before the
        // picture is taken.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The picture is written to target/screenshots/NAME.png.
        Screenshot.save(screen, name);
    }
}
