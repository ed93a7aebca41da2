package via.rider.statemachine.states.proposal;

import app.viewmodel.DataBindingState;

/**
 * Shows the bus-station dialog of the selected proposal.
 */
public class BusStationDialogState extends ProposalsListState implements DataBindingState {
}
