// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
package com.aldabex.mobile.fortersdk.models;

import com.aldabex.mobile.fortersdk.network.ClientRequest;

public interface RequestInterceptor {
    /** A request to send instead of the given one, or null to keep it. */
    ClientRequest interceptRequest(ClientRequest request);
}
