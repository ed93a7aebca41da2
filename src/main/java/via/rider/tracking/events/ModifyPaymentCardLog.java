/*
 * Builds the UserPreference-type "modifyPaymentCard" event that reports the result of editing a
 * payment method. Its keys and rules match the object-based constructor of the add-card result
 * event. The map is filled from the selected method, the shown list, status, optional error, bin
 * and voucher details, the profile's default method and the zip code settings.
 */
package via.rider.tracking.events;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.ObjectUtils;
import via.rider.tracking.BaseAnalyticsLog;
import via.rider.analytics.helpers.PrescheduleAnalyticsUtils;
import via.rider.util.ProfileUtils;

public class ModifyPaymentCardLog extends BaseAnalyticsLog {

    public ModifyPaymentCardLog(boolean skipAddPayment,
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
                                String maybeZipCode) {
        getParameters().put("origin", origin);
        // web_pm appears only when the web view was shown and has no "No" value.
        if(isWebViewShowed){
            getParameters().put("web_pm", "Yes");
        }
        // With skipAddPayment set, display_name and pm_type are "skip" and InputMethod is omitted;
        // otherwise a null selection stores null for both.
        if(skipAddPayment){
            getParameters().put("display_name", "skip");
        }else{
            getParameters().put("display_name", paymentMethodsSelected != null ? paymentMethodsSelected.getName() : null);
        }
        if(skipAddPayment) {
            getParameters().put("pm_type", "skip");
        }else{
            getParameters().put("pm_type", paymentMethodsSelected != null ? paymentMethodsSelected.getPaymentMethodType().getServerName() : null);
        }
        // profile_type comes from getPersonaLabel rather than from any persona passed in.
        getParameters().put("profile_type", PrescheduleAnalyticsUtils.getPersonaLabel());
        getParameters().put("shown_payment_methods", TextUtils.join(", ", PrescheduleAnalyticsUtils.mapPaymentMethodTypes(paymentMethodsList)));
        if(!skipAddPayment) {
            getParameters().put("InputMethod", isScanCardFlow ? "scanCard" : "type");
        }
        getParameters().put("access_from_screen", accessFromScreenEnum.getValue());
        getParameters().put("cardtype", isCommuterBenefitsEnabled ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status",status);
        // pp_result is added only for a PAYPAL selection, and failure_source only when that
        // selection also has non-empty text, so non-PayPal selections carry neither.
        if(paymentMethodsSelected!= null &&  PaymentMethodType.PAYPAL.equals(paymentMethodsSelected.getPaymentMethodType())) {
            getParameters().put("pp_result", ppResult);
            if(!TextUtils.isEmpty(failureSource)) {
                getParameters().put("failure_source", failureSource);
            }
        }
        // Error, bin and voucher values are added only when non-empty, so a missing key means
        // nothing was given.
        if(!TextUtils.isEmpty(error)) {
            getParameters().put("error_str",error);
        }
        if(!TextUtils.isEmpty(binNumber)) {
            getParameters().put("binnumber", binNumber);
        }
        if(!TextUtils.isEmpty(code)) {
            getParameters().put("voucher_code", code);
        }
        // The literal "null" is passed as the resolveOrElse fallback for the profile's default
        // method type.
        String defaultPmType = ObjectUtils.resolveOrElse(() -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
        getParameters().put("default_pm_type", defaultPmType);
        // For example, an empty zip code with enforcement on gives zip_code_enforce "Yes" and
        // zip_code_string "null".
        getParameters().put("zip_code_enforce", !isZipCodeEnforced ? "No" :  "Yes");
        getParameters().put("zip_code_string", !TextUtils.isEmpty(maybeZipCode) ? maybeZipCode : "null");
    }

    @Override
    public String getName() {
        return "modifyPaymentCard";
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }
}
