package via.rider.statemachine.states.proposal.preschedule.error

import android.view.View
import app.viewmodel.DataBindingState
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState

/**
 * State for errors that happen while accepting a prescheduling proposal.
 */
open class AcceptPrescheduleProposalErrorState : PrescheduleState<PrescheduleStatePayload>(), DataBindingState {

    /**
     * The progress animation on the map marker stays hidden while this error is shown.
     */
    override fun getMapMarkerProgressAnimationVisibility(): Int = View.GONE
}
