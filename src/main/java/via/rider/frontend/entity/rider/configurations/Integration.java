/*
 * Carries the settings of an external login integration read from JSON: the account fields to
 * disable or hide, the login and redirect URLs, the integration type, a client key, a login error
 * message and a response flag. All values come in through the annotated constructor, and the login
 * URL is the only one with a setter. The class implements Serializable, so an instance can go
 * through Java serialization together with its lists.
 */
package via.rider.frontend.entity.rider.configurations;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.rider.DisabledAccountFields;

public class Integration implements Serializable{

    /**
     * When non-null, both lists are serialized with the object, so their element types must also
     * be Serializable or writeObject throws NotSerializableException.
     */
    private List<DisabledAccountFields> mDisabledAccountFields;
    private final List<HiddenAccountFields> mHiddenAccountFields;
    private String mRedirectUrl;
    private String mLoginUrl;
    private final String webIntegrationType;
    private String webClientKey;
    private String loginErrorMessage;
    /**
     * Filled from the JSON key response_mode, not a key named after the field; a missing key gives
     * false.
     */
    private final boolean responseCode;


    @JsonCreator
    public Integration(@JsonProperty("disabled_account_fields") List<DisabledAccountFields> mDisabledAccountFields,
                       @JsonProperty("hidden_account_fields") List<HiddenAccountFields> mHiddenAccountFields,
                       @JsonProperty("redirect_url") String mRedirectUrl,
                       @JsonProperty("login_url") String mLoginUrl,
                       @JsonProperty("integration_type") String webIntegrationType,
                       @JsonProperty("web_client_key") String webClientKey,
                       @JsonProperty("login_error_message") String loginErrorMessage,
                       @JsonProperty("response_mode") boolean responseCode) {
        this.mDisabledAccountFields = mDisabledAccountFields;
        this.mHiddenAccountFields = mHiddenAccountFields;
        this.mRedirectUrl = mRedirectUrl;
        this.mLoginUrl = mLoginUrl;
        this.webIntegrationType = webIntegrationType;
        this.webClientKey = webClientKey;
        this.loginErrorMessage = loginErrorMessage;
        this.responseCode = responseCode;
    }

    /**
     * Null when the JSON has no disabled_account_fields key, so callers must check before
     * iterating.
     */
    @Nullable
    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountFields> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    /**
     * Null when hidden_account_fields is absent; this list is final, but the list object itself is
     * returned as stored.
     */
    @Nullable
    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }

    @JsonProperty("login_error_message")
    public String getLoginErrorMessage() {
        return loginErrorMessage;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("web_client_key")
    public String getWebClientKey() {
        return webClientKey;
    }

    @JsonProperty("integration_type")
    public String getWebIntegrationType() {
        return webIntegrationType;
    }

    @JsonProperty("response_mode")
    public boolean isResponseCode() {
        return responseCode;
    }

    /**
     * Replaces the login URL read from JSON; every later getLoginUrl call returns the new value.
     */
    public void setLoginUrl(String loginUrl) {
        mLoginUrl = loginUrl;
    }
}
