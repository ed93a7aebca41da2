/*
 * Finishes the add or edit card screen once the server replies. On either outcome it sends an
 * AddPaymentCardLog to MParticle, then either reports the error or returns the saved card to the
 * calling activity. Values nested in the request or response are read through
 * ObjectUtils.resolveOrElse, each with its own fallback. An AuthError logs the rider out, while
 * other errors show a dialog; success sets RESULT_OK with extras and finishes the activity.
 */
package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.ViaRiderActivity;
import via.rider.activities.LogoutHelper;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.tracking.MParticleTracker;
import via.rider.tracking.events.AddPaymentCardLog;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class AddEditCreditCardViewModel extends ViewModel {

    /**
     * error and progressView must be non-null. The error's frontend error is read for the log, and
     * its type decides between logout and a dialog.
     */
    public void onAddCardError(ViaRiderActivity activity, APIError error, PaymentMethodForInit paymentMethodForInit, PaymentMethodInfo paymentMethodInfo, View progressView, String cardNonce, AccessFromScreenEnum accessFromScreen) {
        boolean isCommuterBenefit = (boolean) ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false);

        // sending analytics event
        AddPaymentCardLog log = new AddPaymentCardLog(
                false,
                isCommuterBenefit,
                "Success",
                "onError",
                "server",
                error.getFrontendError(),
                PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getPaymentMethod(), null)) ? ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getVoucherCode(), "") : "",
                "Billing",
                accessFromScreen,
                cardNonce,
                true,
                (boolean) ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")
        );
        // The log's voucher field carries the voucher code only for VOUCHER requests and is empty
        // otherwise. The billing-zip fields record whether a zip was entered and the zip itself,
        // or the text "null" when it cannot be read.
        MParticleTracker.getInstance().trackAnalyticsLog(log);

        // Hidden before the logout or the dialog, so the progress indicator does not stay on
        // screen behind them.
        progressView.setVisibility(View.GONE);
        ViaLogger logger = ViaLogger.getLogger(activity.getClass());
        logger.error(activity.getClass().getSimpleName(), error);
        // An AuthError ends the session through LogoutHelper instead of showing a dialog.
        if (error instanceof AuthError) {
            LogoutHelper.logout(activity, (AuthError) error);

        } else {
            activity.showErrorDialog(error, null);
        }
    }

    /**
     * response may be null. In that case the log fields fall back to their defaults and the card
     * extra is left out.
     */
    public void onAddCardSuccess(ViaRiderActivity activity, AddEditCreditCardResponse response, boolean isEdit, PaymentMethodDetails originCard, String cardNonce, boolean saveForLater, AccessFromScreenEnum accessFromScreen) {
        // sending analytics event
        AddPaymentCardLog log = new AddPaymentCardLog(
                false,
                (boolean) ObjectUtils.resolveOrElse(() -> response.getCreditCard().isCommuterBenefit(), false),
                "Success",
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getLastFourDigits(), ""),
                "Billing",
                accessFromScreen,
                cardNonce,
                saveForLater,
                (boolean) ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(response.getCreditCard().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> response.getCreditCard().getBillingZip(), "null")
        );
        // In this success log, the field that holds the voucher code in the error log holds the
        // card's last four digits.
        MParticleTracker.getInstance().trackAnalyticsLog(log);


        Intent result = new Intent();
        if (response != null) {
            // These extra keys must match what the receiving activity reads. IS_EDIT is always
            // set, while the card and the origin card are added only when non-null.
            result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", response);
        }
        if (originCard != null) {
            result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", originCard);
        }
        result.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", isEdit);
        activity.setResult(Activity.RESULT_OK, result);
        // finish follows setResult, so the caller receives RESULT_OK with these extras.
        activity.finish();
    }

}
