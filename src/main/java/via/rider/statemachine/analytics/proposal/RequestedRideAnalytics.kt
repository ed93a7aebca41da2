/*
 * Builds the analytics parameters logged when a prescheduled-ride validation response or its error
 * event arrives while the previous state is a proposal state. addAnalyticsParams reads the
 * proposal payload from that state and adds origin and destination addresses, coordinates, polygon
 * ids, favorite types, deeplink and kiosk flags, and the dropoff location type. It then appends
 * the shared flow properties. The destination polygon id is written twice, so the order of those
 * two steps decides which value is logged.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.LocationTypeHolder
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.locator.RepositoryProvider
import via.rider.managers.PlatformConfigManager
import via.rider.model.AddressType
import via.rider.model.SuggestionType
import via.rider.statemachine.analytics.FlowProperties
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.GeoUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

/**
 * Ties this logger to exactly these two event classes, so addAnalyticsParams runs only for them.
 */
@AutoEventAnalytics(
    events =
        [ValidatePreschedulesRideResponseEvent::class, PrescheduleValidateErrorEvent::class],
)
/**
 * Combines the event analytics base with FlowProperties, which supplies the extra key-value pairs
 * added at the end.
 */
class RequestedRideAnalytics : EventAnalyticsLog<Event<*>>(), FlowProperties {

    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        // An event with no payload returns here and adds no parameters at all.
        event.payload ?: return

        val proposalState = previousState as? ProposalState
        // Stops before adding anything if the previous state is not a ProposalState or its payload
        // is some other type.
        val proposalPayload = proposalState?.payload as? ProposalStatePayload ?: return
        if (event is ValidatePreschedulesRideResponseEvent) {
            // Only the validation response carries a uuid; the error event skips this step and
            // logs everything else.
            val validatePrescheduledRideResponse = event.payload as ValidatePrescheduledRideResponse
            addParameter(
                "uuid",
                validatePrescheduledRideResponse.uuid,
            )
        }

        // Without a destination this key is omitted; with one, a missing polygons repository or a
        // false result both log "False".
        proposalPayload.corePayload.destinationLatLng?.let {
            addParameter(
                "is_taxi_only",
                if (
                    RepositoryProvider.getInstance().polygonsRepository?.isLocationInStZoneOnly(
                        GeoUtils.toGoogleLatLngFromLatLng(it),
                    ) == true
                )
                    "True"
                else "False",
            )
        }
        // Any non-null proposal deeplink counts as deeplink-generated.
        addParameter(
            "is_generated_by_deeplink",
            if (proposalPayload.proposalDeeplink == null) "False" else "True",
        )
        // Outside kiosk mode the literal string "null" is logged, not an absent value.
        addParameter(
            "source",
            if (PlatformConfigManager.KioskModeHelper.isKioskModeEnabled()) "kiosk" else "null",
        )
        addParameter(
            "destination_address",
            proposalPayload.corePayload.destinationAddress.proposalAddress,
        )
        // A null destination makes the safe call yield null, whose toString gives "null", so the
        // key is always present.
        addParameter(
            "destination_lat",
            proposalPayload.corePayload.destinationLatLng?.lat.toString(),
        )
        addParameter(
            "destination_long",
            proposalPayload.corePayload.destinationLatLng?.lng.toString(),
        )
        // "-1" when no repository or polygon is available
        addParameter(
            "destination_polyogn_id",
            RepositoryProvider.getInstance()
                .polygonsRepository
                ?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(proposalPayload.corePayload.destinationLatLng), true)
                ?.id
                ?.toString() ?: (-1).toString(),
        )
        // Only a favorite suggestion is classified: type 1 gives "Work", 2 gives "Home", 0 gives
        // "Other"; an unknown code or non-favorite suggestion gives "N/A".
        addParameter(
            "dropoff_favorites_type",
            if (
                SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT ==
                    proposalPayload.corePayload?.selectedDestinationSuggestion
                        ?.suggestionType
            )
                when (
                    proposalPayload.corePayload?.selectedDestinationSuggestion
                        ?.serializableFavorite
                        ?.type
                ) {
                    1 -> "Work"
                    2 -> "Home"
                    0 -> "Other"
                    else -> "N/A"
                }
            else "N/A",
        )

        // Always logged as "true", whatever the state or event.
        addParameter("lp_ab_dropoff_eta_enabled", true.toString())

        addParameter(
            "origin_address",
            proposalPayload.corePayload.originAddress.proposalAddress,
        )
        addParameter(
            "origin_lat",
            proposalPayload.corePayload.originLatLng?.lat.toString(),
        )
        addParameter(
            "origin_long",
            proposalPayload.corePayload.originLatLng?.lng.toString(),
        )
        // Same lookup as the destination id, with "-1" when the repository or a matching polygon
        // is missing.
        addParameter(
            "origin_polygon_id",
            RepositoryProvider.getInstance()
                .polygonsRepository
                ?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(proposalPayload.corePayload.originLatLng), true)
                ?.id
                ?.toString() ?: (-1).toString(),
        )
        addParameter(
            "pickup_favorites_type",
            if (
                SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT ==
                    proposalPayload.corePayload?.selectedOriginSuggestion?.suggestionType
            )
                when (
                    proposalPayload.corePayload?.selectedOriginSuggestion
                        ?.serializableFavorite
                        ?.type
                ) {
                    1 -> "Work"
                    2 -> "Home"
                    0 -> "Other"
                    else -> "N/A"
                }
            else "N/A",
        )
        addParameter(
            "set_pickup_flow_type",
            "standard",
        )

        // Replaces the destination polygon id with the one found without temporary areas
        proposalPayload.corePayload.destinationLatLng?.let {
            // Passing false here, unlike the earlier lookup with true, can return a different
            // polygon for the same point.
            val dropoffPolygon =
                RepositoryProvider.getInstance().polygonsRepository?.getPolygonByLocation(
                    GeoUtils.toGoogleLatLngFromLatLng(it),
                    false,
                )

            // When no polygon is found, the value written earlier, or "-1", stays in place.
            if (dropoffPolygon != null) {
                addParameter(
                    "destination_polyogn_id",
                    dropoffPolygon.id.toString(),
                )
            }
        }

        // Falls back to the APPROXIMATE name when no dropoff location type is held.
        addParameter(
            "google_location_type",
            (LocationTypeHolder.getInstance()
                    .getLocationType(AddressType.DROPOFF)
                    ?.name ?: Geometry.GoogleLocationType.APPROXIMATE.name),
        )

        // Flow properties are added after all event-specific keys, so they come last in the
        // parameter sequence.
        getProperties().forEach { (key, value) -> addParameter(key, value) }
    }

    /**
     * Reports the event under the mParticle Transaction type.
     */
    override fun getType(): String = MParticle.EventType.Transaction.toString()

    /**
     * The name is fixed and does not depend on the state or the event.
     */
    override fun getName(previousState: State<*>, event: Event<*>): String =
        "requested ride - set pickup and drop off"
}
