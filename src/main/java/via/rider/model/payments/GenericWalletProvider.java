package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * Only adds the provider type; getInstance in the parent returns this class.
 */
public class GenericWalletProvider extends GenericPaymentProvider {

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.GENERIC_WALLET;
    }

}
