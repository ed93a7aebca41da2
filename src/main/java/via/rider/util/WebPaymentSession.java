/*
 * Acts as the web payment screen's button action listener: each triggered action builds a card
 * request from the activity's credentials, city and client info, sends it, and routes its
 * callbacks to the view model held by that activity. Dismissal does nothing, and the only state
 * kept is the entry screen given at construction.
 */
package via.rider.util;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ButtonActionListener;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.model.viewModel.AddEditCreditCardViewModel;

/**
 * The session of a web payment verification: when the web screen hands back a token and brand, an
 * add-card request is sent for the active persona, and its outcome goes to
 * AddEditCreditCardViewModel with the screen the flow was entered from.
 */
public class WebPaymentSession implements ButtonActionListener {

    /**
     * Goes with every outcome to the view model, and stays fixed for the life of the session.
     */
    private final AccessFromScreenEnum accessFromScreenEnum;

    public WebPaymentSession(AccessFromScreenEnum accessFromScreenEnum) {
        this.accessFromScreenEnum = accessFromScreenEnum;
    }

    @Override
    public void onActionTriggered(ViaRiderActivity context, String token, String brand,
                                  boolean rememberme, View v, String paymentProfileId) {
        // The brand string becomes a payment method type, and the error callback reuses this same
        // object.
        PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(
                PaymentMethodType.forValue(brand),
                token);
        // The provider is keyed to the activity, so the instance is shared with other lookups
        // through that activity.
        AddEditCreditCardViewModel addEditCreditCardViewModel = new ViewModelProvider(context).get(AddEditCreditCardViewModel.class);
        // The persona id is read from the profile active when the action fires, and both callbacks
        // pass paymentProfileId on unchanged.
        new AddEditCreditCardRequest(
                context.getCredentialsOrNull(),
                context.getCityId(),
                context.getClientInfo(),
                paymentMethodForInit,
                ProfileUtils.getActivePersona().getPersonaId(),
                (AddEditCreditCardResponse addCreditCardResponse) ->
                        addEditCreditCardViewModel.onAddCardSuccess(
                                context, addCreditCardResponse, false, null, paymentProfileId, true, accessFromScreenEnum),
                (APIError apiError) ->
                        addEditCreditCardViewModel.onAddCardError(
                                context, apiError, paymentMethodForInit, null, v, paymentProfileId, accessFromScreenEnum)
        ).send();
    }

    @Override
    public void onDismiss() {
        // do nothing
    }
}
