/*
 * Sign-up billing screen event that reports the flow type, the entry screen, whether the promo
 * code field was shown, the billing type and the payment methods offered.
 */
package via.rider.analytics.logs.authentication;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils;

public class SignUpRiderBillingInfoAnalyticsLog extends BaseAnalyticsLog {
    public SignUpRiderBillingInfoAnalyticsLog(boolean isPromocodeShown, BillingType billingType,
                                              List<PaymentMethodInfo> validPaymentMethods, String flowType,
                                              LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint accessFromScreen) {
        getParameters().put("flow_type", flowType);
        getParameters().put("access_from_screen", accessFromScreen.value);
        getParameters().put("is_promocode_shown", isPromocodeShown ? "Yes" : "No");
        // The billing type is sent as its ordinal, not its name, so reordering BillingType
        // constants changes reported numbers; the first constant reports 0.
        getParameters().put("billing_type", String.valueOf(billingType.ordinal()));
        // Payment method types come from PrescheduleAnalyticsUtils.mapPaymentMethodTypes and are
        // joined into one string separated by comma and space.
        getParameters().put("shown_payment_methods",
                TextUtils.join(", ", PrescheduleAnalyticsUtils.mapPaymentMethodTypes(validPaymentMethods)));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "sign_up_rider_billing_info";
    }
}
