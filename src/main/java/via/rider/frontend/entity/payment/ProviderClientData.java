/*
 * Read-only holder for an email, an SDK token and a redirect URL, read from the JSON keys email,
 * token and redirect_url and written back under the same keys by the getters.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds data to be used by the payment provider's SDK.
 */
public class ProviderClientData {

    private final String mEmail;
    /**
     * The Java name differs from the JSON key: this value is read and written as token.
     */
    private final String mSdkToken;
    private final String mRedirectUrl;

    @JsonCreator
    public ProviderClientData(@JsonProperty("email") String email,
                              @JsonProperty("token") String sdkToken,
                              @JsonProperty("redirect_url") String redirectUrl) {
        this.mEmail = email;
        this.mSdkToken = sdkToken;
        this.mRedirectUrl = redirectUrl;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("token")
    public String getSdkToken() {
        return mSdkToken;
    }

    /**
     * Labels the output PaymentProviderClientData rather than the class name. It prints all three
     * values as they are, with a null shown as the text null.
     */
    @Override
    public String toString() {
        return "PaymentProviderClientData{" +
                "mEmail='" + mEmail + '\'' +
                ", mSdkToken='" + mSdkToken + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                '}';
    }
}
