/*
 * Builds the analytics parameters for a ride request once a proposal request resolves, either with
 * a response or with one of the error events named in the annotation. addAnalyticsParams reads the
 * ProposalStatePayload of the state the machine was in before the event. It adds origin and
 * destination addresses, coordinates, polygon ids, favorite types and fixed flags, then appends
 * the shared flow properties. Polygon and location-type lookups go through shared singletons, and
 * fallback strings cover missing data. getType and getName return a fixed event type and name.
 */
package via.rider.statemachine.analytics.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.response.ProposalResponse
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.managers.PlatformConfigManager.KioskModeHelper
import via.rider.model.AddressType
import via.rider.model.SuggestionType
import via.rider.statemachine.analytics.FlowProperties
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.util.GeoUtils
import via.rider.LocationTypeHolder
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
        events = [
            GetProposalResponseEvent::class,
            GetProposalResetDestinationErrorEvent::class,
            GetProposalAuthErrorEvent::class,
            GetProposalResetOriginErrorEvent::class,
            GetProposalRideRefusedErrorEvent::class,
            GetProposalEmailVerificationErrorEvent::class,
            GetProposalSkipBillingAnnouncementErrorEvent::class,
            GetProposalUnsupportedAppVersionEvent::class,
            GetProposalErrorEvent::class
        ]
)
class ProposalAnalyticsLog : EventAnalyticsLog<Event<*>>(), FlowProperties {

    /**
     * Adds nothing unless the event carries a payload and the previous state is a ProposalState
     * holding a ProposalStatePayload; in every other case it returns without adding any parameter.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: Event<*>) {
        event.payload ?: return

        (previousState as? ProposalState)?.payload?.let { payload ->
            (payload as? ProposalStatePayload)?.let { proposalStatePayload ->
                when (event) {
                    is GetProposalResponseEvent -> {
                        // Only a successful response adds uuid, and the cast assumes that event's
                        // payload is a ProposalResponse.
                        addParameter("uuid",(event.payload as ProposalResponse).uuid)
                    }
                    else -> {
                        //do nothing
                    }
                }

                payload.corePayload.destinationLatLng?.let {
                    // is_taxi_only is reported only when destination coordinates exist, and it
                    // stays "False" if the polygons repository is null.
                    var isTaxiOnly = false
                    RepositoriesContainer.getInstance().polygonsRepository?.let{ repository ->
                        isTaxiOnly = repository.isLocationInStZoneOnly(GeoUtils.toGoogleLatLngFromLatLng(it))
                    }
                    addParameter("is_taxi_only", if (isTaxiOnly) "True" else "False")
                }
                // Any non-null proposal deeplink in the payload counts as "True".
                addParameter("is_generated_by_deeplink",if (payload.proposalDeeplink == null) "False" else "True")

                // Outside kiosk mode the value is the literal string "null", not a missing value.
                addParameter("source", if (KioskModeHelper.isKioskModeEnabled()) "kiosk" else "null")
                addParameter("destination_address", payload.corePayload.destinationAddress.proposalAddress)
                // With no destination coordinates the safe call yields null and these parameters
                // carry the literal text "null".
                addParameter("destination_lat", payload.corePayload.destinationLatLng?.lat.toString())
                addParameter("destination_long", payload.corePayload.destinationLatLng?.lng.toString())
                // Passes true to the polygon lookup and falls back to "-1" when the repository is
                // null or no polygon matches the destination.
                addParameter("destination_polyogn_id",RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(payload.corePayload.destinationLatLng), true)?.id?.toString() ?: "-1")

                // A null destination suggestion makes this false, so the drop-off favorite type
                // becomes "N/A".
                val favoriteType =
                    payload.corePayload.selectedDestinationSuggestion?.suggestionType ==
                            SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT

                // favorite type codes: 0 = other, 1 = work, 2 = home
                addParameter("dropoff_favorites_type",
                        if (favoriteType) {
                            // A favorite whose stored type is 3 or null still reports "N/A", the
                            // same as a non-favorite destination.
                            when (payload.corePayload.selectedDestinationSuggestion?.serializableFavorite?.type) {
                                0 -> { "Other" }
                                1 -> { "Work" }
                                2 -> { "Home" }
                                else -> { "N/A" }
                            }
                        } else "N/A"
                )

                // Always sends the string "true"; nothing in the payload changes it.
                addParameter("lp_ab_dropoff_eta_enabled", true.toString())

                addParameter("origin_address", payload.corePayload.originAddress.proposalAddress)
                addParameter("origin_lat", payload.corePayload.originLatLng?.lat.toString())
                addParameter("origin_long", payload.corePayload.originLatLng?.lng.toString())
                // Mirrors the destination polygon lookup, with "-1" when no repository or polygon
                // is found.
                addParameter("origin_polygon_id",RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(payload.corePayload.originLatLng), true)?.id?.toString() ?: "-1")

                val favoriteOriginType =
                        payload.corePayload.selectedOriginSuggestion?.suggestionType ==
                                SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT

                addParameter("pickup_favorites_type",
                        if (favoriteOriginType) {
                            // Uses the same code-to-label mapping as the drop-off favorite,
                            // applied to the selected origin suggestion.
                            when (payload.corePayload.selectedOriginSuggestion?.serializableFavorite?.type) {
                                0 -> { "Other" }
                                1 -> { "Work" }
                                2 -> { "Home" }
                                else -> { "N/A" }
                            }
                        } else "N/A"
                )

                // Constant value; the payload has no effect on this flow type.
                addParameter("set_pickup_flow_type", "standard")

                // Repeats the destination polygon lookup with false as the flag, and only when a
                // polygon is found adds destination_polyogn_id a second time after the earlier
                // value.
                payload.corePayload.destinationLatLng?.let { destinationLatLng ->
                    RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(destinationLatLng), false)
                }?.let {polygon ->
                    addParameter("destination_polyogn_id", polygon.id.toString())
                }

                // Reads the drop-off location type from the shared holder; when none is recorded,
                // APPROXIMATE is used and its enum name is sent.
                val locationType = LocationTypeHolder.getInstance().getLocationType(AddressType.DROPOFF)
                        ?: Geometry.GoogleLocationType.APPROXIMATE
                addParameter("google_location_type",locationType.name )


                // Flow properties come from the FlowProperties interface and are added after all
                // the proposal-specific parameters.
                getProperties().forEach { (key, value) ->
                    addParameter(key, value)
                }
            }
        }
    }

    /**
     * Reports the mParticle Transaction event type as a string.
     */
    override fun getType() = MParticle.EventType.Transaction.toString()

    /**
     * Returns the same name for every state and event that reaches this log.
     */
    override fun getName(previousState: State<*>, event: Event<*>) = "requested ride - set pickup and drop off"


}
