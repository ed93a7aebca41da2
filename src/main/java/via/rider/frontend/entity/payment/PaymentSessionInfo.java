/*
 * Carries a payment session's parameters from a JSON response: keys and tokens for the provider
 * client, session and terminal identifiers, currency, amount, locale, API URL, nonce, a raw
 * payment action, a 3-D Secure skip flag, payment type and a nested PaymentConfig. Jackson fills
 * each field once through the constructor whose parameters are all named, since the class has no
 * setters. Each getter carries the same JSON name, so the object writes back the keys it was read
 * from. Nothing is validated or converted on the way in.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class PaymentSessionInfo {

    private String mClientEncryptionKey;
    private String mClientToken;
    private String mPaymentSession;
    private String mTerminalNumber;
    private String mCurrencyName;
    private String mApiUrl;
    private String mProviderLocale;
    /**
     * The amount stays a string exactly as sent, with no number parsing or rounding here.
     */
    private String mAmount;
    private String mNonce;
    /**
     * Kept as an untyped JsonNode tree, so any JSON shape is accepted and returned unchanged by
     * the getter.
     */
    private JsonNode mPaymentAction;
    /**
     * A primitive, so with Jackson's default settings an absent or null should_skip_3ds becomes
     * false, and callers can't tell it apart from an explicit false.
     */
    private boolean mShouldSkip3ds;
    private String mPaymentType;
    /**
     * Nested object that Jackson maps from webview_state using PaymentConfig's own annotations.
     */
    private PaymentConfig mWebViewState;

    public PaymentSessionInfo(@JsonProperty("client_enc_key") String clientEncryptionKey,
                              @JsonProperty("client_token") String clientToken,
                              @JsonProperty("payment_session") String paymentSession,
                              @JsonProperty("terminal_number") String terminalNumber,
                              @JsonProperty("currency_name") String currencyName,
                              @JsonProperty("api_url") String apiUrl,
                              @JsonProperty("provider_locale") String providerLocale,
                              @JsonProperty("amount") String amount,
                              @JsonProperty("nonce") String nonce,
                              @JsonProperty("payment_action") JsonNode paymentAction,
                              @JsonProperty("should_skip_3ds") boolean shouldSkip3ds,
                              @JsonProperty("payment_type") String paymentType,
                              @JsonProperty("webview_state") PaymentConfig paymentWebViewState){
        this.mClientEncryptionKey = clientEncryptionKey;
        this.mClientToken = clientToken;
        this.mPaymentSession = paymentSession;
        this.mTerminalNumber = terminalNumber;
        this.mCurrencyName = currencyName;
        this.mApiUrl = apiUrl;
        this.mProviderLocale = providerLocale;
        this.mAmount = amount;
        this.mNonce = nonce;
        this.mPaymentAction = paymentAction;
        this.mShouldSkip3ds = shouldSkip3ds;
        this.mPaymentType = paymentType;
        this.mWebViewState = paymentWebViewState;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return mAmount;
    }

    @JsonProperty("api_url")
    public String getApiUrl() {
        return mApiUrl;
    }

    @JsonProperty("client_enc_key")
    public String getClientEncryptionKey() {
        return mClientEncryptionKey;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return mClientToken;
    }

    @JsonProperty("currency_name")
    public String getCurrencyName() {
        return mCurrencyName;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_action")
    public JsonNode getPaymentAction() {
        return mPaymentAction;
    }

    @JsonProperty("payment_session")
    public String getPaymentSession() {
        return mPaymentSession;
    }

    @JsonProperty("payment_type")
    public String getPaymentType() {
        return mPaymentType;
    }

    @JsonProperty("provider_locale")
    public String getProviderLocale() {
        return mProviderLocale;
    }

    @JsonProperty("terminal_number")
    public String getTerminalNumber() {
        return mTerminalNumber;
    }

    @JsonProperty("webview_state")
    public PaymentConfig getWebViewState() {
        return this.mWebViewState;
    }

    /**
     * The name follows neither the get nor the is pattern, so only the explicit JSON name exposes
     * this getter to Jackson.
     */
    @JsonProperty("should_skip_3ds")
    public boolean shouldSkip3ds() {
        return mShouldSkip3ds;
    }
}
