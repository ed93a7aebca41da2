/*
 * Builds the JSON answer for a page's getWhosAsking query: the stored credentials serialized with
 * Jackson, or the string {} when the host's current URL is not allowed, no credentials are stored,
 * or serialization fails.
 */
package via.rider.webbridge;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.infra.utils.Optional;

public final class CredentialsJsBridgeHelper {

    @JavascriptInterface
    public static String getWhosAsking(CredentialsWebBridge credentialsWebBridge) {
        CredentialsWebBridge.LOG.debug( "JavascriptInterface getWhosAsking start" );
        // Default answer, returned in every case where no credentials get serialized.
        String credentials = "{}";
        if (credentialsWebBridge.isAllowedJavaScriptUrl()) {
            if (!credentialsWebBridge.getCredentialsRepository().getCredentials().equals( Optional.empty() ) ) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    CredentialsWebBridge.LOG.debug( "JavascriptInterface getWhosAsking" );
                    credentials = objectMapper.writeValueAsString(credentialsWebBridge.getCredentialsRepository().getCredentials().get());
                } catch (JsonProcessingException e) {
                    // The failure is only logged; the caller still receives {}.
                    CredentialsWebBridge.LOG.error( "JavascriptInterface getWhosAsking exception", e );
                }
            }
        }

        return credentials;
    }

}
