// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// A model event: data reported under a key.
package com.aldabex.mobile.fortersdk.models;

import poolSession.core.api.client.events.ClientEvent;

public interface DataEvent extends ClientEvent {
    String getDataKey();
}
