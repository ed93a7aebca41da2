package via.rider.statemachine.states.idle;

import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Idle state in which the rider sets the pickup (origin) location.
 */
public class SetOriginState<Payload extends IdleStatePayload> extends IdleState<Payload> {
    /**
     * Animates in for every origin-setting state unless a subclass overrides it.
     */
    @Override
    public AnimatedVisibility getOriginButtonVisibility() {
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }
}
