package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface;

/**
 * Origin and destination were swapped; the rider goes on editing the origin.
 */
public class SwapDestinationToOriginState extends EditOriginAddressState<EditIdleAddressStatePayload> implements SwapAddressStateInterface<EditIdleAddressStatePayload> {
}
