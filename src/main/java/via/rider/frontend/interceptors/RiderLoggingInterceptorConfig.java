package via.rider.frontend.interceptors;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.LoggingInterceptorConfig;

/**
 * What the rider app's request log masks: credentials, tokens, card and personal data.
 */
public class RiderLoggingInterceptorConfig implements LoggingInterceptorConfig {

    /**
     * Unmodifiable because both getters hand out this same list; adding to it throws
     * UnsupportedOperationException.
     */
    private static final List<String> VALUES_FOR_HIDE = Collections.unmodifiableList(Arrays.asList(
            "auth_token", "password", "token", "key", "nonce", "email", "phone", "e164_format",
            "encrypted_number", "encrypted_security_code", "encrypted_expiry_month", "encrypted_expiry_year"));

    /**
     * The names whose values are masked, also used for URLs logged outside the network client.
     */
    public static List<String> getValuesForHide() {
        return VALUES_FOR_HIDE;
    }

    @Override
    public List<String> getValuesToHide() {
        return VALUES_FOR_HIDE;
    }

    @Override
    public List<String> getUrlToNotBeautify() {
        // An empty list, so no URL is exempted.
        return Collections.emptyList();
    }
}
