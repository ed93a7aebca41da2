/*
 * Picks one icon for a proposal container by checking conditions in a fixed order: missing data,
 * then the isWav flag, then the supplier, then supplier-specific proposal fields. Every path
 * returns an icon from a SuggestedProposalStyle entry or from DrawableResolver, so callers never
 * receive null. Supplier branches not listed below fall to the default VIA_PROPOSAL icon.
 */
package via.rider.adapters.proposal

import android.content.Context
import via.rider.components.styles.ProposalIcon
import via.rider.components.styles.ProposalStyle.SuggestedProposalStyle
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.util.DrawableResolver

/**
 * Resolves the ProposalStyle icon for a given proposal container.
 */
object ProposalIconResolver {

    /**
     * Resolves the appropriate ProposalIcon for the given proposal container.
     * 
     * @param context The application/activity context
     * @param container The ride proposal container
     * @return The appropriate ProposalIcon
     */
    @JvmStatic
    fun resolveProposalIcon(context: Context, container: RideProposalContainer?): ProposalIcon {
        // A null container and a null proposal both yield the default icon rather than failing.
        if (container == null || container.proposal == null) {
            return SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
        }

        // After the check above this !! cannot fail unless the proposal changes in between; later
        // branches read container.proposal again with !! instead of using this local.
        val proposal = container.proposal!!
        val proposalType = proposal.proposalType

        // Checked before the supplier, so isWav overrides every supplier-specific style.
        if (container.isWav) {
            return SuggestedProposalStyle.VIA_WAV_PROPOSAL.getProposalIcon()
        }

        // A missing supplier also gets the default icon.
        val supplier = container.rideSupplier ?: return SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()

        return when (supplier) {
            // VIA and FLEX share one chain: multi_providers first, then any style DrawableResolver
            // finds for the proposal type, then the flags in order. For example, a proposal that
            // is both airport express and low emission gets the airport express icon.
            RideSupplier.VIA, RideSupplier.FLEX -> {
                // Check for multi-provider first
                if ("multi_providers" == proposalType) {
                    return SuggestedProposalStyle.MULTI_PROVIDERS_PROPOSAL.getProposalIcon()
                }
                // Try to get specific icon style based on proposal type
                DrawableResolver.getIconStyle(context, proposalType) 
                    ?: when {
                        container.isAirportExpress -> 
                            SuggestedProposalStyle.AIRPORT_EXPRESS_PROPOSAL.getProposalIcon()
                        
                        // Reached only when DrawableResolver gives null and the container is not
                        // airport express.
                        container.proposal!!.rideInfo.getShouldShowBookingConfirmation() -> 
                            SuggestedProposalStyle.VIA_SHARED_PROPOSAL.getProposalIcon()
                        
                        container.proposal!!.isLowEmission -> 
                            SuggestedProposalStyle.EVIA_PROPOSAL.getProposalIcon()
                        
                        else -> SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
                    }
            }

            RideSupplier.VIA_EXPRESS -> {
                // Airport express takes precedence over isNew and isHighWay for this supplier.
                when {
                    container.isAirportExpress -> 
                        SuggestedProposalStyle.AIRPORT_EXPRESS_PROPOSAL.getProposalIcon()
                    
                    container.proposal!!.isNew -> {
                        // A null isHighWay counts as highway, so only an explicit false selects
                        // the non-highway beta icon.
                        if (container.proposal!!.isHighWay != null && !container.proposal!!.isHighWay!!) {
                            SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_BETA.getProposalIcon()
                        } else {
                            SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_BETA_HWY.getProposalIcon()
                        }
                    }
                    
                    // Non-new proposals follow the same rule: null or true both lead to the HWY
                    // icon.
                    container.proposal!!.isHighWay != null && !container.proposal!!.isHighWay!! -> 
                        SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL.getProposalIcon()
                    
                    else -> SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_HWY.getProposalIcon()
                }
            }

            RideSupplier.VIA_PRIVATE -> {
                if (container.proposal!!.isNew) {
                    SuggestedProposalStyle.VIA_PRIVATE_PROPOSAL_BETA.getProposalIcon()
                } else {
                    SuggestedProposalStyle.VIA_PRIVATE_PROPOSAL.getProposalIcon()
                }
            }

            RideSupplier.SHARED_TAXI -> {
                if (container.proposal!!.isSharedTaxiBeta) {
                    SuggestedProposalStyle.SHARED_TAXI_PROPOSAL_BETA.getProposalIcon()
                } else {
                    SuggestedProposalStyle.SHARED_TAXI_PROPOSAL.getProposalIcon()
                }
            }

            RideSupplier.PUBLIC_TRANSPORT -> {
                // This is an exact string match; any other proposal type, including null, gets the
                // single-leg transit icon.
                if ("multi_leg_public_transportation" == proposalType) {
                    SuggestedProposalStyle.PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL.getProposalIcon()
                } else {
                    SuggestedProposalStyle.PUBLIC_TRANSPORT_PROPOSAL.getProposalIcon()
                }
            }

            RideSupplier.AUTONOMOUS_VEHICLE -> 
                SuggestedProposalStyle.AUTONOMOUS_VEHICLE_PROPOSAL.getProposalIcon()

            else -> SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
        }
    }
}
