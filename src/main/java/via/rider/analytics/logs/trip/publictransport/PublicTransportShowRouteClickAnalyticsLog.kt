/*
 * Builds the route click event from a proposal container. It falls back to a ride type based on
 * the supplier when the proposal has none.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.tracking.BaseAnalyticsLog

class PublicTransportShowRouteClickAnalyticsLog(container: RideProposalContainer?) : BaseAnalyticsLog() {
    init {
        container?.rideSupplier
        var proposalType = container?.proposal?.proposalType
        // A null or empty type is replaced. A public transport supplier gives public_transport.
        // Any other supplier, or a null container, gives via.
        if (proposalType.isNullOrEmpty()) {
            proposalType = if (container?.rideSupplier == RideSupplier.PUBLIC_TRANSPORT) {
                "public_transport"
            } else {
                "via"
            }
        }
        this.parameters.putAll(object : HashMap<String?, String?>() {
            init {
                // Each value is read through the nullable container. With a null container, every
                // entry except proposal_ride_type is null.
                put("title_text", container?.rideCategoryLabel)
                put("proposal_id", container?.proposal?.proposalId?.toString())
                put("proposal_uuid", container?.proposal?.proposalUUID)
                put("proposal_ride_type", proposalType)
                put("cta_name", container?.callToActionButtonText)
            }
        })
    }

    override fun getName(): String {
        return "public_transport_show_route_click"
    }

}
