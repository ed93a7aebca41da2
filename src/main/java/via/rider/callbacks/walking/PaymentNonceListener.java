/*
 * Receives a Braintree PaymentMethodNonce subtype with an optional currency, or an error whose
 * exception and code may each be null.
 */
package via.rider.callbacks.walking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentNonceListener<NonceType extends PaymentMethodNonce> {
    void onNonceReceived(@NonNull NonceType paymentMethodNonce, @Nullable String currency);
    void onError(@Nullable Exception e, @Nullable Integer code);
}
