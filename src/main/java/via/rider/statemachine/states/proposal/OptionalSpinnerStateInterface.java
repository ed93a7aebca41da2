package via.rider.statemachine.states.proposal;

import via.statemachine.StateInterface;

/**
 * Proposal states that may show their content as a spinner.
 */
public interface OptionalSpinnerStateInterface<Payload> extends StateInterface<Payload> {

    /**
     * No default, so every implementing state must decide whether spinner mode applies.
     */
    boolean isSpinnerMode();
}
