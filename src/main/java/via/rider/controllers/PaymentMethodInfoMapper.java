/*
 * An RxJava Function that ignores its input and always returns the stored payment method,
 * replacing a provider's true availability answer with that method.
 */
package via.rider.controllers;

import io.reactivex.functions.Function;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

public final class PaymentMethodInfoMapper implements Function {

    public final PaymentMethodInfo paymentMethodInfo;

    public PaymentMethodInfoMapper(PaymentMethodInfo paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        return this.paymentMethodInfo;
    }
}
