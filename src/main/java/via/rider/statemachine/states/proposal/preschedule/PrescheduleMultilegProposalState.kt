package via.rider.statemachine.states.proposal.preschedule

/**
 * [PrescheduleMultilegProposalState] is the proposals list state for multileg ride timeslots.
 */
class PrescheduleMultilegProposalState : PrescheduleProposalsListState()
