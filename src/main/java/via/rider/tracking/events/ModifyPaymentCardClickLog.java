/*
 * Builds the Transaction-type "modifyPaymentCard_click" event sent when a payment card edit is
 * clicked. It records the origin, the selected method's name and server type, the joined list of
 * shown method types, whether the card was scanned or typed, the screen, the profile label, the
 * profile's default payment type and the zip code settings.
 */
package via.rider.tracking.events;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils;
import via.rider.util.ProfileUtils;

public class ModifyPaymentCardClickLog extends BaseAnalyticsLog {

    public ModifyPaymentCardClickLog(@Nullable String origin,
                                     @Nullable List<PaymentMethodInfo> paymentMethodsList,
                                     @Nullable PaymentMethodInfo paymentMethodsSelected,
                                     boolean isScanCardFlow,
                                     @NonNull AccessFromScreenEnum accessFromScreenEnum,
                                     boolean isZipCodeEnforced, String maybeZipcode) {
        getParameters().put("origin", origin);
        getParameters().put("display_name", paymentMethodsSelected.getName());
        getParameters().put("profile_type", PrescheduleAnalyticsUtils.getPersonaLabel());
        // Shown methods are mapped to their types and joined with ", " into one value, since
        // parameters hold strings only.
        getParameters().put("shown_payment_methods", TextUtils.join(", ", PrescheduleAnalyticsUtils.mapPaymentMethodTypes(paymentMethodsList)));
        getParameters().put("InputMethod", isScanCardFlow ? "scanCard" : "type");
        getParameters().put("pm_type", paymentMethodsSelected.getPaymentMethodType().getServerName());
        getParameters().put("access_from_screen", accessFromScreenEnum.getValue());
        // The default type uses the literal "null" as the resolveOrElse fallback, so this key is
        // always written.
        String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
        getParameters().put("default_pm_type", defaultPmType);
        getParameters().put("zip_code_enforce", isZipCodeEnforced ? "Yes" : "No");
        // Null or empty zip codes become the text "null", and enforcement is logged as "Yes" or
        // "No".
        getParameters().put("zip_code_string", TextUtils.isEmpty(maybeZipcode) ? "null" : maybeZipcode);
    }

    @Override
    public String getName() {
        return "modifyPaymentCard_click";
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }
}
