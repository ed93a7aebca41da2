/*
 * Maps a provider type to the shared instance of the matching PaymentProvider, obtained through
 * each provider's getInstance.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * An object of this class purpose is to construct and return the actual PaymentProvider
 * that will handle the payments
 */

public class PaymentProviderFactory {
    public PaymentProviderFactory() {
    }

    @NonNull
    public static PaymentProvider getProvider(PaymentProviderType payProviderType) {
        // Null is checked first because switching on null would throw NullPointerException. Like
        // any type not listed below, null falls back to Braintree.
        if(payProviderType == null) {
            return BraintreePaymentProvider.getInstance();
        }

        switch (payProviderType) {
            case OPAL_CONNECT: {
                return OpalConnectProvider.getInstance();
            }
            case GENERIC_WALLET: {
                return GenericWalletProvider.getInstance();
            }
            case GENERIC_PAYMENT_PROVIDER: {
                return GenericPaymentProvider.getInstance();
            }
            case ADYEN: {
                return AdyenPaymentProvider.getInstance();
            }
            case CREDIT_GUARD: {
                return CreditGuardPaymentProvider.getInstance();
            }
            default: {
                return BraintreePaymentProvider.getInstance();
            }
        }
    }
}
