package via.rider.components.payment2;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.d;
import com.braintreepayments.api.t.b;
import com.braintreepayments.api.t.c;
import com.braintreepayments.api.t.g_2;
import com.braintreepayments.api.t.l_2;
import com.braintreepayments.api.t.n_2;

import java.util.List;

import via.rider.callbacks.walking.PaymentNonceListener;
import via.rider.infra.logging.ViaLogger;

/**
 * Braintree API interacts with listeners while our application works with {@link PaymentNonceListener}.<br/>
 * This class simply responsible for getting Braintree listener and propagate them in the expected format.
 */

public final class BraintreeCallbackRelay implements PaymentNonceListener,
        l_2, g_2, b,
        n_2, c
{
    /**
     * Single relay target; every Braintree callback that reaches the app is forwarded to this one
     * listener.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(BraintreeCallbackRelay.class);
    private PaymentNonceListener listener;


    /**
     * A cancelled flow is reported as an error with no exception, so the app sees cancel and
     * failure through the same onError path.
     */
    @CallSuper
    @Override
    public void C(int requestCode) {
        logger.debug("Braintree: onCancel(), request code = "+requestCode);
        onError(null, requestCode);
    }

    @Override
    public void onError(@Nullable Exception error, @Nullable Integer flowType) {
        // Callbacks arriving before setListener is called are dropped, not queued.
        if(listener != null) listener.onError(error, flowType);
    }

    @Override
    public void a0(PaymentMethodNonce paymentMethodNonce) {
        logger.debug("Braintree: onPaymentMethodNonceCreated()");
        // Nonces from Braintree never carry an add-card error, so null is passed for it.
        onNonceReceived(paymentMethodNonce, null);
    }

    @Override
    public void onNonceReceived(@NonNull PaymentMethodNonce paymentMethodNonce, @Nullable String addCardError) {
        if(listener != null) listener.onNonceReceived(paymentMethodNonce, addCardError);
    }

    public void setListener(@NonNull PaymentNonceListener<? extends PaymentMethodNonce> listener) {
        this.listener = listener;
    }

    @CallSuper
    @Override
    public void g(d configuration) {
        logger.debug("Braintree: onConfigurationFetched()");
    }

    @CallSuper
    @Override
    public void onError(Exception error) {
        // Assumes a non-null error; a null one would throw here before reaching the app listener.
        logger.error("Braintree: error listener: "+error.getLocalizedMessage());
        onError(error, null);
    }

    @CallSuper
    @Override
    public void t(List<PaymentMethodNonce> paymentMethodNonces) {
        logger.debug("Braintree: onPaymentMethodNoncesUpdated()");
    }
}
