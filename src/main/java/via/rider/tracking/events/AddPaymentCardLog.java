/*
 * Builds the UserPreference-type "addPaymentCard" analytics event that reports the result of
 * adding a payment method. Two constructors fill the same parameter map: one works from explicit
 * payment method objects and the shown list, and the other from a JSON extras string whose
 * "addPaymentCard" entry is merged in first. Both record status, card type, profile label, screen,
 * optional error and bin details, the profile's default method type and the zip code settings.
 * Both also mark a skipped addition with "skip".
 */
package via.rider.tracking.events;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils;
import via.rider.util.ProfileUtils;

public class AddPaymentCardLog extends BaseAnalyticsLog {

    /**
     * Used when the caller holds the selected PaymentMethodInfo; a null selection stores a null
     * display_name unless skipAddPayment is set.
     */
    public AddPaymentCardLog(boolean skipAddPayment,
                             boolean isCommuterBenefitsEnabled,
                             @Nullable String status,
                             @Nullable String ppResult,
                             @Nullable String failureSource,
                             @Nullable String error,
                             @Nullable String binNumber,
                             @Nullable String code,
                             @Nullable String origin,
                             @Nullable List<PaymentMethodInfo> paymentMethodsList,
                             @Nullable PaymentMethodInfo paymentMethodsSelected,
                             boolean isScanCardFlow,
                             @NonNull AccessFromScreenEnum accessFromScreenEnum,
                             boolean isWebViewShowed,
                             boolean isZipCodeEnforced,
                             String maybeZipcode) {
        getParameters().put("origin", origin);
        // web_pm is added only when true and has no "No" value, so its absence means the web view
        // was not shown.
        if (isWebViewShowed) {
            getParameters().put("web_pm", "Yes");
        }
        // Skipping overrides the selection: display_name and pm_type both become "skip", and
        // InputMethod is left out below.
        if (skipAddPayment) {
            getParameters().put("display_name", "skip");
        } else {
            getParameters().put("display_name", paymentMethodsSelected != null ? paymentMethodsSelected.getName() : null);
        }
        if (skipAddPayment) {
            getParameters().put("pm_type", "skip");
        } else {
            getParameters().put("pm_type", ObjectUtils.resolveOrNull(() -> paymentMethodsSelected.getPaymentMethodType().getServerName()));
        }
        getParameters().put("profile_type", PrescheduleAnalyticsUtils.getPersonaLabel());
        getParameters().put("shown_payment_methods", TextUtils.join(", ", PrescheduleAnalyticsUtils.mapPaymentMethodTypes(paymentMethodsList)));
        if (!skipAddPayment) {
            getParameters().put("InputMethod", isScanCardFlow ? "scanCard" : "type");
        }
        getParameters().put("access_from_screen", accessFromScreenEnum.getValue());
        getParameters().put("cardtype", isCommuterBenefitsEnabled ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status", status);
        // PayPal-specific fields are added only when the selected method's type equals PAYPAL, and
        // failure_source also needs non-empty text, so a non-PayPal selection never carries
        // pp_result.
        if (paymentMethodsSelected != null && PaymentMethodType.PAYPAL.equals(paymentMethodsSelected.getPaymentMethodType())) {
            getParameters().put("pp_result", ppResult);
            if (!TextUtils.isEmpty(failureSource)) {
                getParameters().put("failure_source", failureSource);
            }
        }
        // Optional details are added only when non-empty, so a missing key rather than an empty
        // string means the value was not given.
        if (!TextUtils.isEmpty(error)) {
            getParameters().put("error_str", error);
        }
        if (!TextUtils.isEmpty(binNumber)) {
            getParameters().put("binnumber", binNumber);
        }
        if (!TextUtils.isEmpty(code)) {
            getParameters().put("voucher_code", code);
        }
        String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
        getParameters().put("default_pm_type", defaultPmType);
        getParameters().put("zip_code_enforce", !isZipCodeEnforced ? "No" : "Yes");
        // A null or empty zip code is recorded as the text "null", matching the default_pm_type
        // fallback.
        getParameters().put("zip_code_string", !TextUtils.isEmpty(maybeZipcode) ? maybeZipcode : "null");
    }

    /**
     * Used when the payment details arrive as a JSON extras string rather than as objects; this
     * form writes no shown_payment_methods, InputMethod, pp_result or voucher_code keys.
     */
    public AddPaymentCardLog(boolean skipAddPayment,
                             boolean isCommuterBenefitsEnabled,
                             @Nullable String status,
                             @Nullable String ppResult,
                             @Nullable String failureSource,
                             @Nullable String error,
                             @Nullable String binNumber,
                             @Nullable String origin,
                             @NonNull AccessFromScreenEnum accessFromScreenEnum,
                             @Nullable String extras,
                             boolean isWebViewShowed,
                             boolean isZipCodeEnforced,
                             String maybeZipCode) {
        getParameters().put("origin", origin);

        // Extract extras
        if (!TextUtils.isEmpty(extras)) {
            // The expected shape is an object of objects, for example
            // {"addPaymentCard":{"display_name":"Visa"}}; only the inner map under
            // "addPaymentCard" is copied, and other top-level keys are ignored.
            Type stringMapString = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            Map<String, Map<String, String>> extrasProps = new Gson().fromJson(extras, stringMapString);
            if (extrasProps != null && extrasProps.containsKey("addPaymentCard")) {
                Map<String, String> addPaymentCardProps = extrasProps.get("addPaymentCard");
                // The extras are merged before the fixed keys, so any extras key that is also
                // written below, such as status or profile_type, is replaced by the constructor's
                // own value.
                getParameters().putAll(addPaymentCardProps);
            }
        }

        if (isWebViewShowed) {
            getParameters().put("web_pm", "Yes");
        }
        // Without skipAddPayment, display_name and pm_type come only from the extras, if they
        // contain them.
        if (skipAddPayment) {
            getParameters().put("display_name", "skip");
        }
        if (skipAddPayment) {
            getParameters().put("pm_type", "skip");
        }
        getParameters().put("profile_type", PrescheduleAnalyticsUtils.getPersonaLabel());
        getParameters().put("access_from_screen", accessFromScreenEnum.getValue());
        getParameters().put("cardtype", isCommuterBenefitsEnabled ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status", status);

        // In this form failure_source is not limited to PayPal selections.
        if (!TextUtils.isEmpty(failureSource)) {
            getParameters().put("failure_source", failureSource);
        }
        if (!TextUtils.isEmpty(error)) {
            getParameters().put("error_str", error);
        }
        if (!TextUtils.isEmpty(binNumber)) {
            getParameters().put("binnumber", binNumber);
        }
        String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
        getParameters().put("default_pm_type", defaultPmType);
        getParameters().put("zip_code_enforce", !isZipCodeEnforced ? "No" : "Yes");
        getParameters().put("zip_code_string", TextUtils.isEmpty(maybeZipCode) ? "null" : maybeZipCode);
    }

    @Override
    public String getName() {
        return "addPaymentCard";
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }
}
