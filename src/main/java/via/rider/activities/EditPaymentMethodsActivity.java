/*
 * onCreate loads the available payment methods with the progress overlay showing, then
 * showPaymentMethods lists them and wires the card form to the save button's enabled state. Saving
 * checks for a selected method and a valid form, builds the card summary and converts the form
 * through getPaymentMethodForInit. It then sends an AddEditCreditCardRequest whose success and
 * error are handled by AddEditCreditCardViewModel. Both Rx chains are registered with
 * addDisposable, and loading and conversion errors go through onError.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import io.card.payment.CreditCard;

import java.util.List;

import hall.georgia.R;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardEntryView;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.viewModel.AddEditCreditCardViewModel;

/**
 * Adding or editing a payment method of a profile; the added card comes back as the result.
 * The methods the server offers are listed, the card form is filled in, and saving turns the form
 * into the provider's payment method before the server stores it for the profile in
 * EXTRA_PROFILE_ID.
 */
public class EditPaymentMethodsActivity extends BasePaymentActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(EditPaymentMethodsActivity.class);

    /**
     * Set in onCreate; it holds the method list and, when there is one, the card form.
     */
    private AvailablePaymentMethodsView availablePaymentMethodsView;
    private View saveButton;
    private View progressLayout;
    /**
     * Null until a method is chosen or the list has exactly one entry. savePaymentMethod does
     * nothing while it is null.
     */
    private PaymentMethodInfo selectedPaymentMethod;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_payment_methods;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        availablePaymentMethodsView = findViewById(R.id.available_payment_methods);
        progressLayout = findViewById(R.id.progress_layout);
        saveButton = findViewById(R.id.toolbarDone);
        // The toolbar's done view acts as the save button.
        saveButton.setOnClickListener(v -> savePaymentMethod());

        progressLayout.setVisibility(View.VISIBLE);
        // The list result goes to showPaymentMethods and any failure to onError.
        addDisposable(getAvailablePaymentMethods(null, true, false)
                .subscribe(this::showPaymentMethods, this::onError));
    }

    private void showPaymentMethods(List<PaymentMethodInfo> methods) {
        progressLayout.setVisibility(View.GONE);
        // Stored in the inherited paymentMethods field as well as shown.
        paymentMethods = methods;
        // A single offered method is selected without a tap. With two or more,
        // selectedPaymentMethod waits for onPaymentMethodChanged.
        if (methods.size() == 1) {
            selectedPaymentMethod = methods.get(0);
        }
        availablePaymentMethodsView.setPaymentMethods(methods, this::onPaymentMethodChanged, null);
        CreditCardEntryView cardView = availablePaymentMethodsView.getCreditCardView();
        // There is no card view when the list has no card form, and then scanning and the
        // save-button wiring are skipped.
        if (cardView != null) {
            cardView.setScanCardClickListener(scanCardAction);
            cardView.setCardFilledListener(new CreditCardEntryView.CardInfoFilledListener() {
                @Override
                public void onCardInfoFilled(CreditCardForm creditCard) {
                    // The save button follows form validity on every fill event and goes disabled
                    // on invalid input.
                    saveButton.setEnabled(creditCard.isFormValid());
                }

                @Override
                public void onInvalidInput() {
                    saveButton.setEnabled(false);
                }
            });
        }
    }

    private void onPaymentMethodChanged(PaymentMethodInfo paymentMethodInfo, boolean isAdd) {
        if (isAdd) {
            selectedPaymentMethod = paymentMethodInfo;
        } else if (paymentMethodInfo.equals(selectedPaymentMethod)) {
            selectedPaymentMethod = null;
        }
    }

    private void savePaymentMethod() {
        CreditCardEntryView cardView = availablePaymentMethodsView.getCreditCardView();
        // A tap with no method, no card form or an invalid form returns silently.
        if (selectedPaymentMethod == null || cardView == null || !cardView.getCreditCard().isFormValid()) {
            return;
        }
        CreditCardForm form = cardView.getCreditCard();
        ViewableCardDetails viewableCardDetails = new ViewableCardDetails(form.getCardNumber().getLastFour(), null, null,
                form.isPostalRequired() ? form.getPostalCode().toString() : null, null, false, false);
        // Disabling save and showing progress before the async call stops a second tap from
        // sending the card twice.
        saveButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        addDisposable(getPaymentMethodForInit(selectedPaymentMethod, form, null, null, true, null,
                viewableCardDetails, selectedPaymentMethod.isZipRequired(), null)
                .subscribe(this::sendPaymentMethod, this::onError));
    }

    private void sendPaymentMethod(PaymentMethodForInit paymentMethodForInit) {
        // ViewModelProvider returns the same view model for this activity on every call.
        AddEditCreditCardViewModel viewModel = new ViewModelProvider(this).get(AddEditCreditCardViewModel.class);
        new AddEditCreditCardRequest(getCredentialsOrNull(), getCityId(), getClientInfo(), paymentMethodForInit, getProfileId(),
                response -> viewModel.onAddCardSuccess(this, response, false, null, null, true, getAccessFromScreen()),
                error -> {
                    // On a failed request only the save button is re-enabled here. The view model
                    // receives progressLayout along with the error.
                    saveButton.setEnabled(true);
                    viewModel.onAddCardError(this, error, paymentMethodForInit, selectedPaymentMethod, progressLayout,
                            null, getAccessFromScreen());
                }).send();
    }

    /**
     * Handles load and conversion failures: the error is logged, progress is hidden and save is
     * re-enabled. An auth error logs the rider out; any other error shows a dialog.
     */
    private void onError(Throwable error) {
        logger.error("payment method not added", error);
        progressLayout.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        if (error instanceof AuthError) {
            LogoutHelper.logout(this, (AuthError) error);
        } else {
            showErrorDialog(error, null);
        }
    }

    @Override
    protected void onCardScanned(CreditCard card) {
        CreditCardEntryView cardView = availablePaymentMethodsView.getCreditCardView();
        // A scan result is dropped when no card form is shown.
        if (cardView != null) {
            cardView.setScannedCardResults(card);
        }
    }

    private Long getProfileId() {
        // Null when the extra is absent. The cast expects the extra to have been put as a Long.
        return (Long) getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID");
    }

    private AccessFromScreenEnum getAccessFromScreen() {
        // Falls back to Billing when the caller gave no access source.
        return getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
                ? (AccessFromScreenEnum) getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN")
                : AccessFromScreenEnum.Billing;
    }
}
