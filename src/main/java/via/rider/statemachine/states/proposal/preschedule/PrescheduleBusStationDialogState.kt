package via.rider.statemachine.states.proposal.preschedule

import app.viewmodel.DataBindingState
import via.rider.statemachine.payload.PrescheduleStatePayload

/**
 * Shows the bus-station dialog of the selected prescheduled proposal.
 */
open class PrescheduleBusStationDialogState : PrescheduleState<PrescheduleStatePayload>(), DataBindingState
