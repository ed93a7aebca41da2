package poolSession.core.api.client.events;

import com.aldabex.mobile.fortersdk.network.ClientRequest;
import com.aldabex.mobile.fortersdk.network.EventHandler2;

/**
 * Hears the server's answer to a request of the fraud-protection client.
 */
public interface ResponseListener2 {
    /**
     * Receives the request that was sent together with the answer it got.
     */
    void onResponse(ClientRequest request, EventHandler2 response);
}
