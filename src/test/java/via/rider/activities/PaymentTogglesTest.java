/*
 * Checks the ride credit auto refill and the pass auto renew switches against BackendStandIn,
 * which runs once for the whole class. Each test gives a rider a card through withCard and puts
 * the account into the app settings. It then opens RideCreditActivity or ViaPassActivity, clicks
 * the CheckableImageView and taps yes through confirm. Success is checked on the switch and on the
 * account the backend returns now, and for refill also on the cached account. The refused cases
 * either remove the card after the screen opened or use a +55 phone, and expect the switch to stay
 * off with an explaining dialog.
 */
package via.rider.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static via.rider.activities.ScreenRider.dialogTexts;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitUntil;

import android.content.Intent;
import android.view.View;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;
import via.rider.ViaRiderApplication;
import via.rider.components.CheckableImageView;
import via.rider.dialog.MissingCpfAnnouncementDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.RemoveCreditCardRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.CitySynchronizer;

/** The ride credit auto refill and pass auto renew switches, flipped on their screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTogglesTest {

    /**
     * Every test in the class shares one BackendStandIn. Each rider gets a fresh phone from
     * ScreenRider.newPhone, so accounts never collide.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        // Stopped once after the last test, so no backend outlives the class.
        BackendStandIn.stop();
    }

    @Test
    public void autoRefillIsTurnedOnFromRideCredit() throws Exception {
        WhoAmI rider = riderWithCard("Pam", "4242");
        RideCreditActivity screen = openRideCredit(rider);
        CheckableImageView box = screen.findViewById(R.id.billing_auto_refill);
        // A disabled switch would swallow the click below without asking for confirmation, so this
        // is checked first.
        assertTrue("the switch is off limits", box.isEnabled());

        assertTrue(box.performClick());
        confirm();
        // The "Auto refill is on" dialog appears only after the backend answered. It is dismissed
        // before the screenshot so the screen itself is captured.
        JobSteps.settle(() -> String.valueOf(dialogTexts()).contains("Auto refill is on"));
        ShadowDialog.getLatestDialog().dismiss();
        JobSteps.settle(() -> true);
        Screenshot.save(screen, "RideCreditAutoRefill");

        // The change must show in three places: the switch, the account the backend returns now,
        // and the account cached in the app settings.
        assertTrue(box.isChecked());
        assertTrue(ScreenRider.account(rider).getRiderAccount().getAccountBalance().getDoAutoRefill());
        assertTrue(ViaRiderApplication.getInstance().getAppSettings().getAccountResponse().getRiderAccount()
                .getAccountBalance().getDoAutoRefill());
    }

    @Test
    public void autoRenewIsTurnedOnForTheHeldPass() throws Exception {
        WhoAmI rider = riderWithCard("Rex", "5151");
        ViaPassActivity screen = openHeldPass(rider);
        // In both pass tests, the auto renew row is clicked before the switch is looked up and
        // used.
        assertTrue(screen.findViewById(R.id.rlAutoRenewInfo).performClick());
        CheckableImageView box = screen.findViewById(R.id.ivCheckAutoRenew);
        assertTrue("the switch is off limits", box.isEnabled());

        assertTrue(box.performClick());
        confirm();
        View progress = screen.findViewById(R.id.progress_layout);
        // The wait needs both the progress layout hidden and the backend's first persona showing
        // autorenew on. The screen may hide its progress before the account is read back.
        JobSteps.settle(() -> progress.getVisibility() != View.VISIBLE && autoRenew(ScreenRider.account(rider)));
        // The close arrow is clicked after the change is stored, and the screen's text must then
        // read "Autorenew is activated".
        assertTrue(screen.findViewById(R.id.ivCloseArrow).performClick());
        JobSteps.settle(() -> texts(screen.getWindow().getDecorView()).contains("Autorenew is activated"));
        Screenshot.save(screen, "PassAutoRenew");

        assertTrue(box.isChecked());
        assertTrue(autoRenew(ScreenRider.account(rider)));
    }

    @Test
    public void aRefusedAutoRefillPutsTheSwitchBack() {
        WhoAmI rider = riderWithCard("Sue", "6262");
        RideCreditActivity screen = openRideCredit(rider);
        // The card is removed after the screen has loaded the account, so the screen still offers
        // the switch while the backend no longer has a card to charge.
        removeCard(rider);
        CheckableImageView box = screen.findViewById(R.id.billing_auto_refill);

        assertTrue(box.performClick());
        confirm();
        // The refusal shows as a dialog asking for a card. The switch and the backend account must
        // both still read off.
        JobSteps.settle(() -> String.valueOf(dialogTexts()).contains("Add a card"));
        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("Add a card"));

        assertFalse(box.isChecked());
        assertFalse(ScreenRider.account(rider).getRiderAccount().getAccountBalance().getDoAutoRefill());
    }

    @Test
    public void aRefusedAutoRenewPutsTheSwitchBack() {
        WhoAmI rider = riderWithCard("Tom", "7373");
        ViaPassActivity screen = openHeldPass(rider);
        // Here the card goes before the auto renew row is opened, but the screen was already built
        // with the account that held it.
        removeCard(rider);
        assertTrue(screen.findViewById(R.id.rlAutoRenewInfo).performClick());
        CheckableImageView box = screen.findViewById(R.id.ivCheckAutoRenew);

        assertTrue(box.performClick());
        confirm();
        JobSteps.settle(() -> String.valueOf(dialogTexts()).contains("Add a card"));
        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("Add a card"));

        assertFalse(box.isChecked());
        assertFalse(autoRenew(ScreenRider.account(rider)));
    }

    @Test
    public void aRiderWithoutACpfIsToldOnlyLocalRidersCanTurnOnAutoRefill() {
        // This rider is built by hand because riderWithCard always creates a "+1" phone. The "+55"
        // code and its number are passed straight to ScreenRider.create, and the card is then
        // added through withCard.
        WhoAmI rider = withCard(ScreenRider.signIn(ScreenRider.create("Ana", "+55", "+5511987650001")), "Ana", "5151");
        RideCreditActivity screen = openRideCredit(rider);
        CheckableImageView box = screen.findViewById(R.id.billing_auto_refill);

        assertTrue(box.performClick());
        confirm();
        // The wait ends on the dialog's class, not its text; the text is checked next.
        JobSteps.settle(() -> ShadowDialog.getLatestDialog() instanceof MissingCpfAnnouncementDialog);
        assertTrue("shown: " + dialogTexts(), ShadowDialog.getLatestDialog() instanceof MissingCpfAnnouncementDialog);
        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("Only local riders can pay here"));
        assertFalse(box.isChecked());
        // The dialog's first action button closes it, and the switch stays off.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnFirstAction).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The rider's only card goes on another device, while the open screen still offers the switch. */
    private static void removeCard(WhoAmI rider) {
        GetAccountResponse account = ScreenRider.account(rider);
        // Takes the id of the first payment method. withCard added exactly one card, so after
        // removal the list read back from the backend must be empty.
        JobSteps.send(new RemoveCreditCardRequest(rider, account.getRiderAccount().getPaymentMethodDetails().get(0).getId(),
                null, JobSteps.clientInfo(), JobSteps::answer, JobSteps::answer));
        assertTrue(ScreenRider.account(rider).getRiderAccount().getPaymentMethodDetails().isEmpty());
    }

    /** The rider holds a weekly pass; opens the pass screen as the side menu does. */
    private static ViaPassActivity openHeldPass(WhoAmI rider) {
        // The pass is granted before the account is read, so the account put into the app settings
        // already lists it.
        BackendStandIn.grantPass(rider.getId(), "Weekly pass");
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        ViaPassActivity screen = Robolectric.buildActivity(ViaPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();
        // The screen counts as ready once it shows the pass's renewal text.
        JobSteps.settle(() -> texts(screen.getWindow().getDecorView()).contains("Renews in 7 days"));
        return screen;
    }

    /** A signed-in rider whose default card ends in {@code lastFour}, with the app's feature toggles fetched. */
    private static WhoAmI riderWithCard(String first, String lastFour) {
        return withCard(ScreenRider.signIn(first), first, lastFour);
    }

    /**
     * The card is vaulted under a nonce built from the first name, then added with that same
     * nonce. For example, "Ana" with "5151" vaults "nonce-Ana" ending in 5151. Rex and Ana share
     * "5151" but get different nonces.
     */
    private static WhoAmI withCard(WhoAmI rider, String first, String lastFour) {
        BackendStandIn.vaultCard("nonce-" + first, lastFour);
        JobSteps.send(new AddEditCreditCardRequest(rider, null, JobSteps.clientInfo(),
                new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, "nonce-" + first), null,
                JobSteps::answer, JobSteps::answer));
        // Syncing the feature toggles is asynchronous. showAdditionalSupportOptions is polled
        // through waitUntil (looper idled about every 10 ms, up to 15 s), and its turning true is
        // taken as the sign the toggles arrived.
        CitySynchronizer.syncFeatureToggles(RuntimeEnvironment.getApplication());
        FeatureToggleRepository toggles = new FeatureToggleRepository(RuntimeEnvironment.getApplication());
        waitUntil(toggles::showAdditionalSupportOptions);
        assertTrue("the feature toggles were not fetched", toggles.showAdditionalSupportOptions());
        return rider;
    }

    /** Opens ride credit as the side menu does; Play services' connection is when it loads the account. */
    private static RideCreditActivity openRideCredit(WhoAmI rider) {
        // The account is cached before the activity is built, as the side menu path would leave
        // it.
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        RideCreditActivity screen = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        // Called by hand after setup with a null bundle; per this method's comment, this is what
        // makes the screen load the account.
        ViaRiderApplication.getInstance().onConnected(null);
        View progress = screen.findViewById(R.id.progress_layout);
        // Ready means the "Auto refill" label shows and the progress layout is no longer visible.
        JobSteps.settle(() -> texts(screen.getWindow().getDecorView()).contains("Auto refill")
                && progress.getVisibility() != View.VISIBLE);
        return screen;
    }

    private static boolean autoRenew(GetAccountResponse account) {
        // Reads only the first persona's autorenew flag. get(0) throws IndexOutOfBoundsException
        // if the account lists no persona.
        return account.getPersonas().getPersonas().get(0).isAutorenew();
    }

    /** Taps yes on the confirmation the switch asks for. */
    private static void confirm() {
        // Waits for any dialog to be showing, since dialogTexts returns null when none is, then
        // clicks btnPositive on the latest dialog.
        JobSteps.settle(() -> dialogTexts() != null);
        assertNotNull("no confirmation", dialogTexts());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick());
    }
}
