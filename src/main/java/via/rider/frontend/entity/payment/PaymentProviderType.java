package via.rider.frontend.entity.payment;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import via.rider.util.StringUtils2;

/**
 * This enum represents the different types of payment providers.
 */
public enum PaymentProviderType implements Serializable {

    BRAINTREE("Braintree"),
    ADYEN("Adyen"),
    CREDIT_GUARD("CreditGuard"),
    OPAL_CONNECT("OpalConnect"),
    GENERIC_WALLET("GenericWallet"),
    GENERIC_PAYMENT_PROVIDER("GenericPaymentProvider");

    private String providerName;

    PaymentProviderType(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Search for the enum value by the string provider name.
     * @param providerName - provider name
     * @return enum value based on provider name or null if not found
     */
    @JsonIgnore
    @Nullable
    public static PaymentProviderType forValue(String providerName) {
        for (PaymentProviderType paymentProviderType : PaymentProviderType.values()) {
            if (paymentProviderType.isSameProviderType(providerName)) {
                return paymentProviderType;
            }
        }
        return null;
    }

    /**
     * Returns whether the provider name matches the current provider name.
     *
     * @param providerName - provider name
     * @return true if equal and false otherwise.
     */
    private boolean isSameProviderType(String providerName) {
        // Matching is exact and case-sensitive against the display name, so "braintree" or a null
        // name finds no type and forValue returns null.
        return this.providerName.equals(providerName);
    }

    @JsonValue()
    @Override
    public String toString() {
        // Jackson writes this string, built from the constant name, not providerName;
        // GENERIC_WALLET title-cases to "Generic Wallet" and becomes "GenericWallet", which
        // forValue can read back.
        return StringUtils2.toTitleCase(super.toString()).replace(" ", "");
    }
}
