/*
 * Event for successful sign-up billing info, built by one of three constructors that all fill
 * flow_type and access_from_screen and differ in how display_name and pm_type are set: nulled,
 * taken from a chosen payment method, or copied from a JSON snapshot of earlier values.
 */
package via.rider.analytics.logs.authentication;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.lang.reflect.Type;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.BaseAnalyticsLog;

public class SignupBillingInfoSuccessfulAnalyticsLog extends BaseAnalyticsLog {

    public SignupBillingInfoSuccessfulAnalyticsLog(String accessFromScreen,
                                                   LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint accessFromScreenEnum) {
        getParameters().put("flow_type", accessFromScreen);
        getParameters().put("access_from_screen", accessFromScreenEnum.value);
        clearBillingParameters();
    }

    /**
     * Gives both billing keys a null value, used whenever no payment method details are available.
     */
    private void clearBillingParameters() {
        getParameters().put("display_name", null);
        getParameters().put("pm_type", null);
    }

    public SignupBillingInfoSuccessfulAnalyticsLog(@Nullable final PaymentMethodInfo selectedPaymentMethod, String accessFromScreen,
                                                   LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint accessFromScreenEnum) {
        getParameters().put("flow_type", accessFromScreen);
        getParameters().put("access_from_screen", accessFromScreenEnum.value);
        // With no selected method, neither billing key is put at all, unlike the other two
        // constructors, which set both to null.
        if (selectedPaymentMethod != null) {
            getParameters().put("display_name", selectedPaymentMethod.getName());
            getParameters().put("pm_type", selectedPaymentMethod.getPaymentMethodType().getServerName());
        }
    }

    public SignupBillingInfoSuccessfulAnalyticsLog(@Nullable final String previousPaymentMethodsAdded, String accessFromScreen,
                                                   LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint accessFromScreenEnum) {
        getParameters().put("flow_type", accessFromScreen);
        getParameters().put("access_from_screen", accessFromScreenEnum.value);
        // Null or empty input skips parsing and nulls the billing keys.
        if (!TextUtils.isEmpty(previousPaymentMethodsAdded)) {
            Gson gson = new Gson();
            Type gsonType = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            // Expects an object of objects, e.g.
            // {"signup_billing_info_successful":{"display_name":"Work card"}}; malformed JSON
            // makes Gson throw, and this constructor does not catch it.
            Map<String, Map<String, String>> map = gson.fromJson(previousPaymentMethodsAdded, gsonType);
            final String key = "signup_billing_info_successful";
            if (map != null && map.containsKey(key)) {
                // Every inner entry is copied, so keys beyond display_name and pm_type are
                // reported too and can overwrite flow_type or access_from_screen set above.
                getParameters().putAll(map.get(key));
            } else {
                clearBillingParameters();
            }
        } else {
            clearBillingParameters();
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "signup_billing_info_successful";
    }
}
