package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;

/**
 * The rider sets the origin by moving the map.
 */
public class SetOnMapOriginState extends SetOriginState<IdleStatePayload> implements SetOnMapInterface<IdleStatePayload> {
    /**
     * The addresses view is hidden while the location is set on the map.
     */
    @Override
    public AnimatedVisibility getAddressesViewVisibility() {
        // Every set-on-map origin state, including the moving-to states, inherits this, so the
        // addresses stay hidden throughout.
        return AnimatedVisibility.ANIMATE_INVISIBLE;
    }
}
