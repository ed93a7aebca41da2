package via.rider.callbacks;

import via.rider.statemachine.payload.CorePayload;

/**
 * Provides the current CorePayload.
 */
public interface CorePayloadProvider {

    /**
     * @return the CorePayload
     */
    CorePayload getCorePayload();
}
