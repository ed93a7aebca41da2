// Stand-in for the Aldabex (fraud-protection) Android SDK internals, which no reachable registry serves.
// The event the SDK sends to its connect endpoint.
package com.aldabex.mobile.fortersdk.models;

import poolSession.core.api.client.events.ClientEvent;

public interface ConnectEvent extends ClientEvent {
}
