/*
 * Picks the localized label for the confirm-proposal button from the selected proposal's supplier,
 * proposal type, booking-confirmation flag and the current ride schedule. The when branches are
 * tested top to bottom and the first match wins, so their order decides the label when a proposal
 * fits several. Labels come from the application's localized resources, except where the proposal
 * carries its own call-to-action text.
 */
package via.rider.viewmodel

import android.text.TextUtils
import app.viewmodel.BaseViewModel
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.components.styles.ProposalStyle.ConfirmProposalButtonStyle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

internal object ProposalButtonTextMapper :
    BaseViewModel.StateMapper<ProposalState<out ProposalStatePayload>, String?> {

    override fun apply(castState: ProposalState<out ProposalStatePayload>): String? {
        return when (val selectedProposalContainer =
            castState.payload.selectedProposalContainer) {
            // With no selection the generic confirm label is shown.
            null -> ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(R.string.confirm_proposal)
            else -> {
                val shouldShowBookingConfirmation =
                    selectedProposalContainer.proposal.rideInfo.shouldShowBookingConfirmation
                val supplier = selectedProposalContainer.rideSupplier
                when {
                    // Booking confirmation wins only for VIA and FLEX; a VIA_PRIVATE proposal with
                    // the flag set skips this and ends at the VIA_PROPOSAL label below.
                    shouldShowBookingConfirmation && (supplier == RideSupplier.VIA || supplier == RideSupplier.FLEX) -> {
                        ViaRiderApplication.getInstance().getLocalizedResources()
                            .getString(ConfirmProposalButtonStyle.VIA_SHARED_PROPOSAL.textId)
                    }
                    supplier == RideSupplier.SHARED_TAXI -> {
                        ViaRiderApplication.getInstance().getLocalizedResources()
                            .getString(ConfirmProposalButtonStyle.SHARED_TAXI_PROPOSAL.textId)
                    }
                    // Tested before the proposal-type strings, so a public transport supplier
                    // never reaches them.
                    supplier == RideSupplier.PUBLIC_TRANSPORT -> when {
                        // TextUtils.isEmpty is true for null or "", so a missing or blank
                        // call-to-action falls back to the show-route label.
                        TextUtils.isEmpty(selectedProposalContainer.callToActionButtonText) ->
                            ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString(R.string.show_route)
                        else -> selectedProposalContainer.callToActionButtonText
                    }
                    // Same fallback as public transport, chosen by proposal type rather than
                    // supplier.
                    selectedProposalContainer.proposal.proposalType == "multi_leg_public_transportation" -> when {
                        TextUtils.isEmpty(selectedProposalContainer.callToActionButtonText) ->
                            ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString(R.string.show_route)
                        else -> selectedProposalContainer.callToActionButtonText
                    }
                    selectedProposalContainer.proposal.proposalType == "multi_providers" -> when {
                        TextUtils.isEmpty(selectedProposalContainer.callToActionButtonText) ->
                            ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString(R.string.show_route)
                        else -> selectedProposalContainer.callToActionButtonText
                    }
                    else -> {
                        when {
                            // Reached by VIA or FLEX only when the confirmation flag is false,
                            // since the flag-true case returned above.
                            !shouldShowBookingConfirmation && (supplier == RideSupplier.VIA || supplier == RideSupplier.VIA_PRIVATE || supplier == RideSupplier.FLEX) -> when {
                                // A non-null schedule in the repository switches the label to the
                                // prebooked style; null keeps the plain VIA label.
                                RideScheduleRepository.getInstance().rideSchedule == null -> {
                                    ViaRiderApplication.getInstance().getLocalizedResources()
                                        .getString(ConfirmProposalButtonStyle.VIA_PROPOSAL.textId)
                                }
                                else -> {
                                    ViaRiderApplication.getInstance().getLocalizedResources()
                                        .getString(ConfirmProposalButtonStyle.PREBOOKED_PROPOSAL.textId)
                                }
                            }
                            else -> ViaRiderApplication.getInstance().getLocalizedResources()
                                .getString(ConfirmProposalButtonStyle.VIA_PROPOSAL.textId)
                        }
                    }
                }
            }
        }
    }
}
