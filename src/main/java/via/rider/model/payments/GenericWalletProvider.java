/*
 * Behaves exactly like GenericPaymentProvider but reports GENERIC_WALLET, the type under which the
 * provider factory returns it.
 */
package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * Only adds the provider type and its own shared instance.
 */
public class GenericWalletProvider extends GenericPaymentProvider {

    /**
     * Kept apart from the parent's instance field, so this object is created on its own.
     */
    private static GenericWalletProvider instance;

    public static GenericWalletProvider getInstance() {
        if (instance == null) {
            instance = new GenericWalletProvider();
        }
        return instance;
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_WALLET;
    }

}
