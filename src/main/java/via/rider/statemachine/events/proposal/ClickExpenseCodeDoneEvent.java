package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.ExpenseCodeEntryPayload;
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * This event is fired when the rider clicks on the confirm button at the expense code dialog
 */
public class ClickExpenseCodeDoneEvent extends Event<ExpenseCodeEntryPayload> {

    /**
     * The payload carries the entered expense code.
     */
    @Override
    public Class getPayloadClassType() {
        return ExpenseCodeEntryPayload.class;
    }

    /**
     * Supported only while the expense code state is current.
     */
    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(ProposalExpenseCodeState.class);
    }
}
