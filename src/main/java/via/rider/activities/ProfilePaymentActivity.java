/*
 * Binds a combined profile-and-payment view and lets the rider switch personas or open payment
 * methods. onCreate registers the two click listeners on the view, and each click handler checks
 * connectivity first. A persona switch shows progress, logs the switch and sends a
 * ChoosePersonaRequest for the next persona. On success it stores the returned personas, rebinds
 * the view through updateProfileView and passes the new persona type to the subclass. On error it
 * logs out for an AuthError or shows a dialog; subclasses supply the access screen and decide
 * whether onResume refreshes.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.HeartBeatManager;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

/**
 * Base activity for Profile and Payment views
 */
public abstract class ProfilePaymentActivity extends BasePaymentActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(ProfilePaymentActivity.class);
    protected ProfilePaymentView profilePaymentView;
    /**
     * The method references are kept in fields so that onCreate can register them through the
     * overridable getters below.
     */
    private View.OnClickListener paymentMethodClickListener = this::onPaymentMethodClicked;
    private View.OnClickListener profileSelectionClickListener = this::onProfileSelectionClicked;

    /**
     * Screen identifier that is passed both to the profile-switch log and to the payment methods
     * opener.
     */
    protected abstract AccessFromScreenEnum getAccessFromScreen();

    /**
     * Checked in onResume, together with the presence of an active persona, to decide whether the
     * view is rebound.
     */
    protected abstract boolean shouldRefreshProfile();

    /**
     * Receives the visibility that updateProfileView got back from bindPersonaView.
     */
    protected abstract void updatePaymentVisibility(boolean profilePaymentViewVisible);

    /**
     * Passed as the last argument of bindPersonaView; subclasses can override it to return false.
     */
    protected boolean isPaymentMethodsVisible() {
        return true;
    }

    /**
     * Called when the user changed the persona
     *
     * @param personaInfo            the selected persona
     * @param choosePersonaResponse response from choose persona request
     */
    private void onPersonaChanged(@NonNull PersonaInfo personaInfo, @NonNull ChoosePersonaResponse choosePersonaResponse) {
        profilePaymentView.hideProgress();

        // The personas must be stored before updateProfileView runs, because that method reads the
        // active persona from ProfileUtils to bind the view and the credit card state.
        ProfileUtils.updatePersonas(choosePersonaResponse);

        updateProfileView();

        onPersonaTypeChanged(personaInfo.getPersonaType());
    }

    /* **************************************************************************** */
    /* ********************************* Error Handling *************************** */
    /* **************************************************************************** */

    /**
     * Called when persona request has an error
     *
     * @param e an API error
     */
    private void onPersonaChangeError(@NonNull APIError e) {
        profilePaymentView.hideProgress();

        // Rethrowing lets the catch clauses sort the error by type: an AuthError ends the session
        // through LogoutHelper, and any other APIError is shown in an error dialog.
        try {
            throw e;
        } catch (AuthError authError) {
            LogoutHelper.logout(this, authError);
        } catch (APIError error) {
            showErrorDialog(e, null);
        }
    }

    /**
     * Called when the user clicks on the payment method view
     *
     * @param view the clicked view
     */
    private void onPaymentMethodClicked(View view) {
        // When offline, the click shows a connection error and never opens payment methods.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }

        openPaymentMethods();
    }

    /**
     * Triggered when the user clicks on one of the profile selections
     *
     * @param view a view that was clicked
     */
    private void onProfileSelectionClicked(View view) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionError(this);
            return;
        }
        switchProfile();
    }

    /**
     * Update visibility of the credit card icon view
     * based on whether the active persona has a default payment method
     */
    private void updateCreditCardView() {
        // The lookup goes from the active persona to its default payment method id and then to the
        // method itself. It is wrapped in resolveOrNull, and a null result counts as no payment
        // method.
        PaymentMethodDetails paymentMethod = ObjectUtils.resolveOrNull(() -> ProfileUtils.getPaymentMethodById(ProfileUtils
                .getActivePersona()
                .getDefaultPaymentMethodId()));

        // With no default payment method, the view shows the add-payment prompt without a card
        // icon and gets setPaymentVisibility(false, true).
        if (paymentMethod == null) {
            profilePaymentView.setCreditCardName(getString(R.string.add_payment_method));
            profilePaymentView.setCreditCardIconVisibility(View.GONE);
            profilePaymentView.setPaymentVisibility(false, true);
        } else {
            profilePaymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    /**
     * Switch to next profile
     */
    public void switchProfile() {
        PersonaInfo currentActivePersonaInfo = ProfileUtils.getActivePersona();
        PersonaInfo nextPersonaInfo = ProfileUtils.getNextPersona();

        // When there is no next persona, nothing is sent and no progress appears. Progress shown
        // here is hidden by either onPersonaChanged or onPersonaChangeError, and the success
        // callback captures nextPersonaInfo, so the requested persona's type is the one reported.
        if (nextPersonaInfo != null) {
            profilePaymentView.showProgress();

            // Log profile switch
            ProfileUtils.logSwitchProfile(currentActivePersonaInfo, nextPersonaInfo,
                    getAccessFromScreen(), HeartBeatManager.getInstance().getRideStatus());

            // Send request with new persona id for the next persona type
            new ChoosePersonaRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), nextPersonaInfo.getPersonaId(),
                    choosePersonaResponse -> onPersonaChanged(nextPersonaInfo, choosePersonaResponse), this::onPersonaChangeError).send();
        }
    }

    @NonNull
    protected View.OnClickListener getPaymentMethodClickListener() {
        return paymentMethodClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileSelectionClickListener() {
        return profileSelectionClickListener;
    }

    /**
     * Open payment methods
     */
    public void openPaymentMethods() {
        ProfileUtils.openPaymentMethods(this, getAccessFromScreen(), false,
                findViewById(R.id.progress_layout));
    }

    /* **************************************************************************** */
    /* *********************************** View Binding *************************** */
    /* **************************************************************************** */

    /**
     * Update the view contents
     */
    public void updateProfileView() {
        // bindPersonaView fills the view for the active persona and returns whether payment
        // methods should show; when it returns false, the whole view is set to GONE.
        boolean paymentMethodsVisible = ProfileUtils.bindPersonaView(this, profilePaymentView, false, true, false, isPaymentMethodsVisible());
        profilePaymentView.setVisibility(paymentMethodsVisible ? View.VISIBLE : View.GONE);

        if (paymentMethodsVisible) {
            // Only PERSONAL personas get an enabled credit card row. This runs only when payment
            // methods are visible.
            boolean isPersonalPersonaType = ProfileUtils.getActivePersona().getPersonaType().equals(PersonaType.PERSONAL);
            profilePaymentView.setCreditCardEnabled(isPersonalPersonaType);
        }

        updatePaymentVisibility(paymentMethodsVisible);
        // Runs last, so the add-payment state for a persona without a default method is applied
        // after the binding above.
        updateCreditCardView();
    }

    protected void showAnnouncement(@NonNull Announcement announcement) {
        DialogUtils.showAnnouncementDialog(this, announcement,
                DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PURCHASE,
                null,
                findViewById(R.id.progress_layout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        // result of the edit payment methods screen
        if (requestCode == 14 && resultCode == RESULT_OK) {
            // The extra is cast to AddEditCreditCardResponse and only its message is shown;
            // super.onActivityResult still runs afterwards for every request.
            if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                DialogUtils.showAlert(this, ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")).getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profilePaymentView = findViewById(R.id.profilePaymentView);
        findViewById(R.id.paymentView);

        // Registration goes through the getters, so a subclass that overrides them changes which
        // listeners the view receives.
        profilePaymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        profilePaymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps updateProfileView from reading a missing active persona, for
        // example in its PERSONAL type test.
        if (ProfileUtils.getActivePersona() != null && shouldRefreshProfile()) {
            updateProfileView();
        }
    }

    /**
     * Called after a successful persona switch, once the personas are stored and the view has been
     * rebound.
     */
    public abstract void onPersonaTypeChanged(PersonaType type);
}
