package via.rider.statemachine.states.idle;

import android.view.View;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Idle state in which the rider sets the dropoff (destination) location.
 */
public class SetDestinationState<Payload extends IdleStatePayload> extends IdleState<Payload> {
    /**
     * Animates in for every destination state. SetDestinationMapMovingState overrides it to
     * animate out.
     */
    @Override
    public AnimatedVisibility getDestinationButtonVisibility() {
        return AnimatedVisibility.ANIMATE_VISIBLE;
    }

    /**
     * Not an override. It returns a View visibility constant, not an AnimatedVisibility.
     */
    public int getDropoffSuggestionsVisibility() {
        return View.VISIBLE;
    }
}
