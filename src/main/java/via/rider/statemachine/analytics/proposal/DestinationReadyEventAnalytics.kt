/*
 * Builds the "Request ride" transaction event that is logged when the destination becomes ready
 * for a proposal. Parameters are added only when the state left was an IdleState with a non-null
 * payload. Otherwise this class adds nothing beyond what the base log supplies. In that case it
 * adds, in order: favorite labels, a taxi-only flag read from the polygons repository, a fixed
 * deeplink flag, location properties from the core payload, the ride supplier, and the inherited
 * getProperties entries.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.statemachine.analytics.FlowProperties
import via.rider.statemachine.analytics.PayloadProperties
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [DestinationIsReadyForProposalEvent::class]
)
open class DestinationReadyEventAnalytics : EventAnalyticsLog<DestinationIsReadyForProposalEvent>(),
    PayloadProperties,
    FlowProperties {

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: DestinationIsReadyForProposalEvent
    ) {
        (previousState as? IdleState)?.payload?.let { payload ->

            addParameter(
                "origin_favorite_label",
                getOriginFavoriteLabel(payload)
            )

            addParameter(
                "destination_favorite_label",
                getDestinationFavoriteLabel(payload)
            )

            // Null when the repository is absent, so the comparison with true below reports
            // "False" both for a null result and for an origin outside the zone.
            val isInPolygon =
                RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(
                    payload.originLatLng.googleStyleLatLng
                )

            addParameter(
                "is_taxi_only",
                if (isInPolygon == true) "True" else "False"
            )

            // This path always reports "False". ProposalDeeplinkEventAnalytics logs the same
            // "Request ride" name with "True", so this parameter is what separates the two
            // sources.
            addParameter("is_generated_by_deeplink", "False")

            val corePayload = payload.corePayload
            getLocationProperties(corePayload).forEach { (key, value) ->
                addParameter(key, value)
            }

            addParameter(
                "ride_supplier",
                RideSupplier.VIA.toString()
            )
            // These entries are added after the location properties and ride supplier, so they
            // follow them in the order of addParameter calls.
            getProperties().forEach { (key, value) ->
                addParameter(key, value)
            }
        }
    }

    override fun getName(
        previousState: State<*>,
        event: DestinationIsReadyForProposalEvent,
    ): String = "Request ride"

    override fun getType() = MParticle.EventType.Transaction.toString()

    /**
     * A missing favorite and a null favorite name both give "N/A", so the parameter is never empty
     * of a value.
     */
    private fun getOriginFavoriteLabel(payload: IdleStatePayload): String {
        return payload.originFavorite?.name ?: "N/A"
    }

    private fun getDestinationFavoriteLabel(payload: IdleStatePayload): String {
        return payload.destinationFavorite?.name ?: "N/A"
    }
}
