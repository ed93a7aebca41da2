package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;

/**
 * Destination-setting state while the map is moving: the addresses view animates in and both the current-location and destination buttons animate out.
 */
public class SetDestinationMapMovingState extends SetDestinationState<IdleStatePayload> implements MapMovingStateInterface<IdleStatePayload> {
    /**
     * While the map moves, the addresses view animates in, overriding the inherited default.
     */
    @Override
    public AnimatedVisibility getAddressesViewVisibility() {
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }

    @Override
    public AnimatedVisibility getCurrentLocationButtonVisibility() {
        return AnimatedVisibility.ANIMATE_INVISIBLE;
    }

    /**
     * Animates out the destination button that SetDestinationState animates in.
     */
    @Override
    public AnimatedVisibility getDestinationButtonVisibility() {
        return AnimatedVisibility.ANIMATE_INVISIBLE;
    }
}
