package via.rider.statemachine.states;

import via.rider.statemachine.payload.LegacyPayload;

/**
 * Base of the ride states still driven by the legacy map flow (searching for a driver, accepted,
 * boarded).
 */
public class LegacyState<Payload extends LegacyPayload> extends BaseRiderTripState<Payload> {
    /**
     * Subclasses inherit this class even when their type parameter narrows LegacyPayload.
     */
    @Override
    public Class getPayloadClassType() {
        return LegacyPayload.class;
    }
}
