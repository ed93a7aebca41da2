/*
 * Builds the public transport route impression event from the leg count, leg types and proposal
 * identifiers, plus whatever the prescheduling helper writes into the same map.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.analytics.helpers.PrescheduleAnalyticsUtils
import via.rider.tracking.BaseAnalyticsLog

class PublicTransportRouteImpressionAnalyticsLog(
    legsNumber: Int,
    legTypes: ArrayList<String>,
    proposalId: Long?,
    proposalUUID: String?
) : BaseAnalyticsLog() {
    init {
        this.parameters.putAll(object : HashMap<String?, String?>() {
            init {
                put("legs_number", legsNumber.toString())
                put("leg_types", legTypes.toString())
                // A missing proposal id stays null here instead of becoming the text "null".
                put("proposal_id", proposalId?.toString())
                put("proposal_uuid", proposalUUID)
                PrescheduleAnalyticsUtils.addPreschedulingFlags(this)
            }
        })
    }

    override fun getName(): String {
        return "public_transport_route_impression"
    }
}
