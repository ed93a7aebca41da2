/*
 * Immutable JSON value carrying four already-encrypted card strings, each under a key formed by
 * adding the encrypted_ prefix to the card field name. Jackson reads them through the constructor
 * and writes them through the getters with the same keys. No field is checked, decoded or combined
 * here.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The card number, security code and expiry, each encrypted by the payment provider.
 */
public class EncryptedCardDetails implements Serializable {

    private final String encryptedNumber;
    private final String encryptedSecurityCode;
    /**
     * Month and year are two separate encrypted strings rather than one expiry value, so the
     * expiry travels as two independent values.
     */
    private final String encryptedExpiryMonth;
    private final String encryptedExpiryYear;

    /**
     * Parameters come in the order number, security code, month, year. All four are strings, so
     * swapping two arguments still compiles and silently puts values under the wrong keys.
     */
    @JsonCreator
    public EncryptedCardDetails(@JsonProperty("encrypted_number") String encryptedNumber,
                                @JsonProperty("encrypted_security_code") String encryptedSecurityCode,
                                @JsonProperty("encrypted_expiry_month") String encryptedExpiryMonth,
                                @JsonProperty("encrypted_expiry_year") String encryptedExpiryYear) {
        this.encryptedNumber = encryptedNumber;
        this.encryptedSecurityCode = encryptedSecurityCode;
        this.encryptedExpiryMonth = encryptedExpiryMonth;
        this.encryptedExpiryYear = encryptedExpiryYear;
    }

    @JsonProperty("encrypted_number")
    public String getEncryptedNumber() {
        return encryptedNumber;
    }

    @JsonProperty("encrypted_security_code")
    public String getEncryptedSecurityCode() {
        return encryptedSecurityCode;
    }

    @JsonProperty("encrypted_expiry_month")
    public String getEncryptedExpiryMonth() {
        return encryptedExpiryMonth;
    }

    @JsonProperty("encrypted_expiry_year")
    public String getEncryptedExpiryYear() {
        return encryptedExpiryYear;
    }
}
