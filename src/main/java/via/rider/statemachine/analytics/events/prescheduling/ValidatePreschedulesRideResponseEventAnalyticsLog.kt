/*
 * Records a received prescheduled-ride validation response as a Transaction event named
 * ProposalReceived. It logs the response uuid plus two counts taken from the proposal list, with
 * no state kept between events.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [
        ValidatePreschedulesRideResponseEvent::class
    ]
)
class ValidatePreschedulesRideResponseEventAnalyticsLog
    : EventAnalyticsLog<ValidatePreschedulesRideResponseEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ValidatePreschedulesRideResponseEvent
    ): String {
        return "ProposalReceived"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ValidatePreschedulesRideResponseEvent
    ) {
        event.payload.run {
            addParameter("uuid", uuid)
            // A null proposal list counts as zero for both totals; for example, three proposals of
            // which one has the PUBLIC_TRANSPORT supplier give "3" here and "1" below.
            addParameter(
                "total_proposal_ctr",
                proposals?.size?.toString() ?: "0"
            )
            addParameter(
                "total_pt_proposals",
                proposals?.count { it.rideSupplier == RideSupplier.PUBLIC_TRANSPORT }
                    ?.toString() ?: "0"
            )
        }
    }
}
