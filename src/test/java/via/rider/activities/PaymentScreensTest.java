/*
 * Runs the rider's payment flows, such as adding a card, promo codes, ride credit, passes and
 * business profiles, through the real activities under Robolectric against BackendStandIn.
 * Accounts are seeded through ScreenRider and direct backend requests, then stored in the app
 * settings before a screen is built, so that screen starts from that account. Activities are built
 * one at a time. Where one screen starts another, the test reads the started intent with
 * waitForNextActivity and builds the next activity from it. When the first screen needs the
 * answer, the test hands the result back with receiveResult. Assertions check both the text shown
 * on screen and the account read back afterwards.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static via.rider.activities.ScreenRider.dialogTexts;
import static via.rider.activities.ScreenRider.texts;
import static via.rider.activities.ScreenRider.waitForNextActivity;
import static via.rider.activities.ScreenRider.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.models.CardNonce;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import backend.BackendStandIn;
import hall.georgia.R;
import start.Screenshot;
import via.rider.ViaRiderApplication;
import via.rider.components.payment.GenericPaymentInputView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.payment.GenericPaymentField;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.model.payments.PaymentProviderFactory;

/** The rider's payment jobs, run through the screens the app starts for them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class. Each test signs in its own rider, so card and persona checks
        // use index 0 or 1 of that rider's lists.
        BackendStandIn.start(8765);
    }

    @AfterClass
    public static void stopBackend() {
        BackendStandIn.stop();
        // Clears the Braintree test nonce set by the card test, so this static hook does not
        // outlive the class.
        BraintreeFragment.setTestNonce(null);
    }

    @Test
    public void aCardAddedFromBillingIsListed() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Hal");
        EditCreditCardActivity billing = openBilling(rider);
        EditPaymentMethodsActivity addCard = openAddCard(billing);
        // The nonce Braintree hands back and the card BackendStandIn stores share the key
        // "nonce-hal", which is how the saved card comes back with last four 1111.
        BraintreeFragment.setTestNonce(new CardNonce("nonce-hal"));
        BackendStandIn.vaultCard("nonce-hal", "1111");

        typeCard(addCard, "4111111111111111", "12/30", "123");
        // Settled with an always-true condition, so no outcome is awaited here. The tap's outcome
        // is checked through isFinishing below.
        JobSteps.settle(() -> true);
        Screenshot.save(addCard, "AddCard");
        assertTrue(addCard.findViewById(R.id.toolbarDone).isEnabled());
        assertTrue(addCard.findViewById(R.id.toolbarDone).performClick());
        // The screen finishes only once the save completes; only then are its result code and
        // result intent read.
        waitUntil(addCard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addCard).getResultCode());

        // Robolectric does not pass results between activities built separately. So the add-card
        // screen's result intent is handed to billing by hand, as the answer to the request that
        // started EditPaymentMethodsActivity.
        shadowOf(billing).receiveResult(new Intent(billing, EditPaymentMethodsActivity.class),
                Activity.RESULT_OK, shadowOf(addCard).getResultIntent());
        JobSteps.settle(() -> texts(billing.findViewById(R.id.rvPaymentDefaults)).contains("1111"));
        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("Card saved"));
        // The "Card saved" dialog is dismissed before the billing screenshot.
        ShadowDialog.getLatestDialog().dismiss();
        JobSteps.settle(() -> true);
        Screenshot.save(billing, "Billing");
        assertTrue(texts(billing.findViewById(R.id.rvPaymentDefaults)).contains("1111"));
        // Checks the account read back after saving: its first payment method must be the card
        // ending 1111.
        assertEquals("1111", ScreenRider.account(rider).getRiderAccount().getPaymentMethodDetails().get(0)
                .getViewableCardDetails().getLastFourDigits());
    }

    @Test
    public void aTooShortCardNumberCannotBeSaved() {
        WhoAmI rider = ScreenRider.signIn("Ida");
        EditPaymentMethodsActivity addCard = openAddCard(openBilling(rider));

        // A four-digit number, too short for a card, so Done stays disabled.
        typeCard(addCard, "4111", "12/30", "123");
        View save = addCard.findViewById(R.id.toolbarDone);
        assertFalse(save.isEnabled());
        // Clicked even while disabled, to show that no save starts. The screen stays open, and the
        // account still has no payment methods.
        save.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(addCard.isFinishing());
        assertTrue(ScreenRider.account(rider).getRiderAccount().getPaymentMethodDetails().isEmpty());
    }

    @Test
    public void aPaymentMethodsFieldIsCheckedAgainstItsOwnMinimumLength() {
        // A bare Activity, serving only as the context the input view needs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The date field is of a type the app does not show, so the PIN is the only field.
        GenericPaymentInputView input = new GenericPaymentInputView(screen, new PaymentMethodInfo(PaymentMethodType.WALLET,
                "Wallet", null, null, false, null, true, true, null, false, null, null, Arrays.asList(
                        new GenericPaymentField("birth_date", "Date of birth", "date", null, 8, 8),
                        new GenericPaymentField("pin", "PIN", "numeric", null, 4, 4))));

        ((EditText) input.findViewById(R.id.etGenericInput)).setText("1234");
        // "1234" has the four digits the PIN field asks for, so the check passes. It would fail if
        // the date field's length of 8 were applied to it.
        assertTrue(input.areFieldsValid());
    }

    @Test
    public void aFailedAdyenRedirectReturnsItsError() {
        // The Adyen stand-in answers every redirect with an error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdyenRedirectActivity.class)
                .putExtra("extra_redirect_data", "{\"type\":\"redirect\",\"url\":\"https://pay.example/3ds\"}");
        // Built straight from an intent carrying only the redirect data, with no calling screen.
        AdyenRedirectActivity redirect = Robolectric.buildActivity(AdyenRedirectActivity.class, intent).setup().get();
        // A single idle of the main looper is all the redirect gets before the activity must have
        // finished.
        ShadowLooper.idleMainLooper();

        assertTrue(redirect.isFinishing());
        Intent result = shadowOf(redirect).getResultIntent();
        assertNotNull(result);
        // The failure travels back as a serializable "error_data" extra on the result intent.
        assertNotNull(result.getSerializableExtra("error_data"));
    }

    @Test
    public void aGenericPaymentProviderMethodReportsItsOwnProviderType() {
        // Both provider types must round-trip: the provider the factory returns reports the very
        // type it was requested with.
        assertEquals(PaymentProviderType.GENERIC_PAYMENT_PROVIDER,
                PaymentProviderFactory.getProvider(PaymentProviderType.GENERIC_PAYMENT_PROVIDER).getProviderType());
        assertEquals(PaymentProviderType.GENERIC_WALLET,
                PaymentProviderFactory.getProvider(PaymentProviderType.GENERIC_WALLET).getProviderType());
    }

    @Test
    public void rideCreditShowsTheBalanceAndOptions() throws Exception {
        WhoAmI friend = ScreenRider.create("Jo");
        WhoAmI rider = ScreenRider.signIn("Kim");
        // "R" followed by the friend's id forms the code; aFriendsPromoCodeAddsRideCredit submits
        // it the same way.
        submitPromoCode("R" + friend.getId());
        // Stored after the promo code, so the account the screen starts from already holds the
        // added credit.
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));

        RideCreditActivity screen = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        // Play services report their connection, which is when the screen loads the account.
        ViaRiderApplication.getInstance().onConnected(null);
        // The balance text appears only after the load triggered by onConnected, so the wait
        // targets that text.
        JobSteps.settle(() -> texts(screen.getWindow().getDecorView()).contains("$55.00 ride credit"));
        Screenshot.save(screen, "RideCredit");

        String shown = texts(screen.getWindow().getDecorView());
        assertTrue("shown: " + shown, shown.contains("$5.00"));
        assertTrue("shown: " + shown, shown.contains("$55.00 ride credit"));
    }

    @Test
    public void aFriendsPromoCodeAddsRideCredit() {
        WhoAmI friend = ScreenRider.create("Ann");
        ScreenRider.signIn("Bob");

        // submitPromoCode returns only once a dialog has shown text.
        PromoCodesActivity screen = submitPromoCode("R" + friend.getId());

        String shown = dialogTexts();
        assertTrue("shown: " + shown, shown.contains("ride credit added"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The balance comes back in the result intent under this extra key, which must match the
        // one the screens use.
        assertTrue(String.valueOf(result.getExtras()), result.getStringExtra(
                "via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE").contains("5"));
    }

    @Test
    public void anUnknownPromoCodeIsRefused() {
        ScreenRider.signIn("Cid");

        PromoCodesActivity screen = submitPromoCode("NOSUCHCODE");

        String shown = dialogTexts();
        assertTrue("shown: " + shown, shown.contains("not valid"));
        // A refused code must not produce RESULT_OK. The screen stays open so another code can be
        // typed.
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse("the screen stays open for another code", screen.isFinishing());
    }

    @Test
    public void thePassesOnSaleAreListed() throws Exception {
        ViaPassActivity screen = openPasses(ScreenRider.signIn("Lou"));

        Screenshot.save(screen, "Passes");
        String shown = texts(screen.getWindow().getDecorView());
        // Passes on sale are listed even though this rider holds none.
        assertTrue("shown: " + shown, shown.contains("Weekly pass"));
        assertTrue("shown: " + shown, shown.contains("Monthly pass"));
    }

    @Test
    public void aHeldPassIsShown() throws Exception {
        WhoAmI rider = ScreenRider.signIn("Ned");
        // Granted before the account is read, so the copy stored in the app settings already holds
        // the pass.
        BackendStandIn.grantPass(rider.getId(), "Weekly pass");
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));

        ViaPassActivity screen = Robolectric.buildActivity(ViaPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();
        // Waits for the renewal line, which appears only once the held pass has been loaded.
        JobSteps.settle(() -> texts(screen.getWindow().getDecorView()).contains("Renews in 7 days"));
        Screenshot.save(screen, "ActivePass");

        String shown = texts(screen.getWindow().getDecorView());
        assertTrue("shown: " + shown, shown.contains("Weekly pass"));
        assertTrue("shown: " + shown, shown.contains("Renews in 7 days"));
    }

    @Test
    public void buyingAPassIsNotCharged() {
        WhoAmI rider = ScreenRider.signIn("Max");
        ViaPassActivity screen = openPasses(rider);
        RecyclerView rows = screen.findViewById(R.id.subscription_options_list);

        // clickable finds the view inside the first row that takes the tap, in case the row itself
        // has no listener.
        assertTrue(clickable(rows.getChildAt(0)).performClick());
        waitUntil(() -> dialogTexts() != null);

        assertTrue("shown: " + dialogTexts(), String.valueOf(dialogTexts()).contains("nothing was charged"));
        // The account read back afterwards has no active subscription, which matches the dialog's
        // "nothing was charged".
        assertNull(ScreenRider.account(rider).getRiderAccount().getActiveSubscription());
    }

    @Test
    public void rideCreditsPaymentMethodChoosesAnotherCardForTheProfile() {
        WhoAmI rider = ScreenRider.signIn("Lee");
        // Each card is first vaulted under its nonce, then added by a direct request, so the rider
        // ends up with two cards.
        for (String lastFour : new String[]{"1111", "2222"}) {
            BackendStandIn.vaultCard("nonce-Lee-" + lastFour, lastFour);
            JobSteps.send(new AddEditCreditCardRequest(rider, null, JobSteps.clientInfo(),
                    new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, "nonce-Lee-" + lastFour), null,
                    JobSteps::answer, JobSteps::answer));
        }
        GetAccountResponse account = ScreenRider.account(rider);
        // The first payment method that is not the first persona's default. With methods [A, B]
        // and A as the default, chosen is B.
        long chosen = account.getRiderAccount().getPaymentMethodDetails().stream()
                .filter(pm -> !pm.getId().equals(account.getPersonas().getPersonas().get(0).getDefaultPaymentMethodId()))
                .findFirst().get().getId();
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(account);
        RideCreditActivity credit = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        // Play services' connection callback is what makes the screen load the account.
        ViaRiderApplication.getInstance().onConnected(null);
        JobSteps.settle(() -> texts(credit.getWindow().getDecorView()).contains("ride credit"));

        assertTrue(credit.findViewById(R.id.rlPaymentMethod).performClick());
        Intent next = waitForNextActivity(credit);
        assertEquals(ChangePaymentMethodActivity.class.getName(), next.getComponent().getClassName());
        ChangePaymentMethodActivity methods = JobSteps.start(ChangePaymentMethodActivity.class, next);
        // Laid out by hand so the payment method list has rows before getChildAt is called.
        JobSteps.layout(methods.getWindow().getDecorView());
        String shown = JobSteps.shown(methods);
        assertTrue("shown: " + shown, shown.contains("1111") && shown.contains("2222"));
        JobSteps.screenshot(methods, "ChangePaymentMethod");

        RecyclerView rows = methods.findViewById(R.id.payment_methods_list);
        // Assumes the list shows methods in account order. If chosen is the first method, row 0 is
        // tapped, otherwise row 1; in the example above, chosen B gives row 1.
        int position = account.getRiderAccount().getPaymentMethodDetails().get(0).getId() == chosen ? 0 : 1;
        assertTrue(rows.getChildAt(position).findViewById(R.id.first_checkbox_click_container).performClick());
        JobSteps.settle(methods::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        // The first persona's default method must now be the chosen card.
        assertEquals(Long.valueOf(chosen),
                ScreenRider.account(rider).getPersonas().getPersonas().get(0).getDefaultPaymentMethodId());
    }

    @Test
    public void billingsBusinessProfileIsCreatedWithTheChosenCard() {
        WhoAmI rider = ScreenRider.signIn("Kim");
        BackendStandIn.vaultCard("nonce-Kim", "3333");
        JobSteps.send(new AddEditCreditCardRequest(rider, null, JobSteps.clientInfo(),
                new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, "nonce-Kim"), null, JobSteps::answer, JobSteps::answer));
        // The id of the rider's only card, which the new business profile must take as its
        // default.
        long card = ScreenRider.account(rider).getRiderAccount().getPaymentMethodDetails().get(0).getId();
        EditCreditCardActivity billing = openBilling(rider);
        RecyclerView profiles = billing.findViewById(R.id.rvPaymentDefaults);
        // Row 0 is the personal profile. Row 1 is the one that starts AddProfileActivity, so the
        // wait is for more than one row.
        JobSteps.settle(() -> profiles.getChildCount() > 1);
        assertTrue(profiles.getChildAt(1).performClick());
        AddProfileActivity addProfile = JobSteps.start(AddProfileActivity.class, waitForNextActivity(billing));
        ((EditText) addProfile.findViewById(R.id.etEmail)).setText("kim@work.example");
        assertTrue(addProfile.findViewById(R.id.tvNext).performClick());

        Intent next = waitForNextActivity(addProfile);
        assertEquals(ChangePaymentMethodActivity.class.getName(), next.getComponent().getClassName());
        ChangePaymentMethodActivity methods = JobSteps.start(ChangePaymentMethodActivity.class, next);
        JobSteps.layout(methods.getWindow().getDecorView());
        RecyclerView rows = methods.findViewById(R.id.payment_methods_list);
        // Row 0 is the rider's only card, the one ending 3333.
        assertTrue(rows.getChildAt(0).findViewById(R.id.first_checkbox_click_container).performClick());
        JobSteps.settle(methods::isFinishing);
        // The card choice is handed back to AddProfileActivity by hand, which then finishes with
        // the new persona's id.
        shadowOf(addProfile).receiveResult(next, shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        assertTrue(addProfile.isFinishing());
        // getLongExtra gives -1 if the extra is missing.
        long newPersonaId = shadowOf(addProfile).getResultIntent()
                .getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
        // The second persona, at index 1, is the business profile just created.
        via.rider.frontend.entity.person.PersonaInfo business = ScreenRider.account(rider).getPersonas().getPersonas().get(1);
        assertEquals(Long.valueOf(newPersonaId), business.getPersonaId());
        assertEquals("kim@work.example", business.getEmail());
        assertEquals(Long.valueOf(card), business.getDefaultPaymentMethodId());
    }

    /** Opens the pass screen as a pass announcement does. */
    private static ViaPassActivity openPasses(WhoAmI rider) {
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        // Marked as opened from an announcement, as the pass announcement opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)
                .putExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", true);
        ViaPassActivity screen = Robolectric.buildActivity(ViaPassActivity.class, intent).setup().get();
        // Waits for more than one row, since both passes on sale are expected in the list.
        JobSteps.settle(() -> {
            RecyclerView rows = screen.findViewById(R.id.subscription_options_list);
            return rows != null && rows.getChildCount() > 1;
        });
        return screen;
    }

    /** The view of a row that takes the tap. */
    private static View clickable(View view) {
        // Depth-first search: the view itself is tried first, then each child in order. The first
        // view with a click listener wins, and null means none in the subtree.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the billing screen as the billing announcement does, with the rider's account loaded. */
    private static EditCreditCardActivity openBilling(WhoAmI rider) {
        // Stored before the activity is built, so billing starts from this rider's account.
        ViaRiderApplication.getInstance().getAppSettings().setAccountResponse(ScreenRider.account(rider));
        EditCreditCardActivity billing = Robolectric.buildActivity(EditCreditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditCreditCardActivity.class)).setup().get();
        // One idle lets work the screen posts during setup run before rows are looked for.
        ShadowLooper.idleMainLooper();
        return billing;
    }

    /** Taps the personal profile, which has no card yet, and opens the add-card screen it starts. */
    private static EditPaymentMethodsActivity openAddCard(EditCreditCardActivity billing) {
        RecyclerView rows = billing.findViewById(R.id.rvPaymentDefaults);
        JobSteps.settle(() -> rows.getChildCount() > 0);
        // Row 0 is the personal profile, which has no card yet, so tapping it opens the add-card
        // screen.
        assertTrue(rows.getChildAt(0).performClick());
        Intent next = waitForNextActivity(billing);
        assertEquals(EditPaymentMethodsActivity.class.getName(), next.getComponent().getClassName());
        EditPaymentMethodsActivity addCard = Robolectric.buildActivity(EditPaymentMethodsActivity.class, next).setup().get();
        // The card form is usable only once its number field exists and the progress overlay is
        // gone.
        waitUntil(() -> addCard.findViewById(R.id.custom_card_number_tv) != null
                && addCard.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        assertNotNull("no card form", addCard.findViewById(R.id.custom_card_number_tv));
        return addCard;
    }

    private static void typeCard(Activity screen, String number, String expiry, String cvv) {
        ((EditText) screen.findViewById(R.id.custom_card_number_tv)).setText(number);
        // The looper is idled after each field, so anything a field posts runs before the next one
        // is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.custom_exp_date_tv)).setText(expiry);
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.custom_security_tv)).setText(cvv);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the promo code screen as the ride credit screen does, types the code and submits it. */
    private static PromoCodesActivity submitPromoCode(String code) {
        PromoCodesActivity screen = Robolectric.buildActivity(PromoCodesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)).setup().get();
        // Idled after setup so the screen is ready before the code is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.promo_code_et)).setText(code);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.toolbarDone).performClick());
        // Both accepted and refused codes are answered with a dialog, so the wait ends on
        // whichever appears.
        waitUntil(() -> dialogTexts() != null);
        assertNotNull("no answer shown for " + code, dialogTexts());
        return screen;
    }
}
