package via.rider.statemachine.eventhandlers

import android.location.Address
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.model.LatLng
import com.mparticle.MParticle
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import via.rider.controllers.PoiSuggestionsController
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ResetDestinationEvent
import via.rider.statemachine.events.idle.ResetOriginEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Only the event classes listed here are routed to this handler. An event added elsewhere must
 * also be added to this list, or this handler never receives it.
 */
@AutoEventHandler(
    events = [
        KeyboardVisibilityChangeEvent::class,
        ClickActivityBackButtonEvent::class,

        OriginSuggestionsWithDetailsEvent::class,
        DestinationSuggestionsWithDetailsEvent::class,
        ClickOriginSuggestionEvent::class,
        ClickDestinationSuggestionEvent::class,

        ClickSetOriginEvent::class,
        ClickOriginAddressViewEvent::class,
        ClickDestinationAddressViewEvent::class,
        MapMoveStartedEvent::class,
        MapMoveFinishedEvent::class,
        MapMoveCanceledEvent::class,
        ResetOriginEvent::class,
        ResetDestinationEvent::class,
        ClickClearOriginAddressInputEvent::class,
        OriginAddressSuggestionsResponseEvent::class,
        DestinationAddressSuggestionsResponseEvent::class,
        ClickClearDestinationAddressInputEvent::class,
        OriginAddressInputEditedEvent::class,
        DestinationAddressInputEditedEvent::class,

        ClickIdleAddPassengerEvent::class,
        ClickIdleRemovePassengerEvent::class,

        OriginAddressResponseEvent::class,
        DestinationGeocodeAddressResponseEvent::class,
        PaymentMethodClickedEvent::class,
        ProfileSwitcherClickedEvent::class,
        ChangePersonaRequestSent::class,
        ChangePersonaErrorEvent::class,
        PersonaChangeResponseEvent::class,
        MapReadyEvent::class,

        ClickIdleCurrentLocationButtonEvent::class,
        DeeplinkReceivedEvent::class,

        CameraInZoneChangedEvent::class,

        ManualSelectionOriginResponseEvent::class,
        ManualSelectionOriginErrorEvent::class,
        ClickInactiveManualSelectionOriginDialogButtonEvent::class,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class,
        ClickOriginWhitelistSelectedEvent::class,

        ClickSetDestinationEvent::class,
        ManualSelectionDestinationResponseEvent::class,
        ManualSelectionDestinationErrorEvent::class,
        ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
        ClickDestinationWhitelistSelectedEvent::class,

        ClickMapMarkerAnimationFinishedEvent::class,
        ClickMapMarkerAnimationCanceledEvent::class,
        PoiSelectedEvent::class,
        DropoffSuggestionClickEvent::class,
        DropoffSuggestionManualSelectionClickEvent::class,
        MapMoveToDropoffSuggestionFinishedEvent::class,
        ClickMapMarkerEvent::class,

        PickupDropoffBottomStateChangedEvent::class,
        ClickSetOnMapEvent::class,
        DestinationAddressPlaceDetailsRequestSentEvent::class,
        AddressPlaceDetailsResponseEvent::class,
        ClickOriginAddressBubbleViewEvent::class,
        ClickDestinationAddressBubbleViewEvent::class,

        ClickExitAppDialogPositiveEvent::class,
        ClickExitAppDialogNegativeEvent::class,
        ClickIdleChangePlusOneTypesDoneEvent::class,
        IdlePlusOneTypesErrorEvent::class,

        ClickSwapOriginAndDestinationEvent::class,
        SwapOriginAndDestinationFinishedEvent::class,
        OnActivePersonaChangedEvent::class,

        ClickOriginOutOfZoneButtonEvent::class,
        ClickDestinationOutOfZoneButtonEvent::class,

        ClickAddDestinationSuggestionToFavoriteEvent::class,
        ClickAddOriginSuggestionToFavoriteEvent::class,
        AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddedFavoriteFinishedEvent::class,

        ClickToolbarWavButtonEvent::class,
        ClickPositiveWavConfirmationEvent::class,
        ClickNegativeWavConfirmationEvent::class,
        WavToggleUpdateResponseEvent::class,
        WavToggleUpdateErrorEvent::class,

        ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
        ClickIdleEnableLocationServicesDialogPositiveEvent::class,
        ClickIdleEnableLocationServicesDialogNegativeEvent::class,

        PickupDropoffBottomStateInitEvent::class,
        ClickDismissPoiSelectionAnimationFinishedEvent::class,
        ClickDismissPoiSelectionAnimationCanceledEvent::class,

        ShowOriginManualSelectionBeforeProposalEvent::class,

        UpdatedPermittedAreasInEditOriginAddressEvent::class,
        UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
        UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,

        ClickRefreshEmailVerificationEvent::class,
        ClickRefreshEmailVerificationFinishedEvent::class,

        ClickSearchDestinationAddressViewEvent::class,

        RefreshViewModelsFromLegacyEvent::class,
        PlusOneTypesLoadingInTheBackgroundEvent::class,
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,
    ]
)
/**
 * The constructor is internal and meant to be private outside tests. Instances are expected to
 * come from elsewhere in production, with the state machine and POI controller supplied directly
 * in tests.
 */
class IdleEventHandler @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE) internal constructor(
    stateMachine: StateMachine,
    private val poiSuggestionsController: PoiSuggestionsController
) :
    BaseIdleEventHandler(stateMachine), RiderEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // With the default false, the check is against the permitted area. Passing true checks the
    // service area instead. Both go through the same repositories container.
    private fun isWithinPermittedArea(
        latitude: Double,
        longitude: Double,
        inServiceArea: Boolean = false
    ): Boolean {
        return if (inServiceArea) {
            GeoUtils.isInServiceArea(
                repositoriesContainer,
                LatLng(latitude, longitude)
            )
        } else {
            GeoUtils.isInPermittedArea(
                repositoriesContainer,
                LatLng(latitude, longitude)
            )
        }
    }

    private fun buildAddressSuggestions(addresses: List<out Address>): List<SerializableSuggestion> {
        // An empty input returns an empty list with no header, so the caller never shows a header
        // over nothing.
        return if (ListUtils.isEmpty(addresses)) {
            emptyList()
        } else {
            // Header row is prepended before the mapped addresses, so it stays first. An address
            // whose suggestion has an empty placeId is dropped by the filter, but the header is
            // still emitted. A non-empty input whose addresses all lack a placeId therefore yields
            // a list holding only the header.
            Observable.concat(
                    Observable.just(SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION)),
                    Observable.fromIterable(addresses)
                            .map { address ->
                                SerializableSuggestion(
                                        address,
                                        formatAddress(address)
                                )
                            }
                            .filter { suggestion -> !TextUtils.isEmpty(suggestion.placeId) }
            ).toList()
                    .onErrorReturnItem(emptyList())
                    .blockingGet()
        }
    }

    private fun mergeFavoriteSuggestions(
            favorites: List<SerializableFavorite>?,
            addressSuggestions: List<SerializableSuggestion>?
    ): List<SerializableSuggestion> {
        val suggestionsWithType = ArrayList<SerializableSuggestion>()
        // A null favorites list adds no favorite rows, and the address suggestions are still
        // merged.
        favorites?.forEach { fav ->
            val favLatLng = GeoUtils.toGoogleLatLng(fav.latLng)
            // A favorite whose location cannot be converted gives null here. It then counts as
            // outside the permitted area and is not looked up.
            val polygon =
                    favLatLng != null && GeoUtils.isInPermittedArea(repositoriesContainer, favLatLng)
            // The two branches test the same emptiness of name for type 2 and type 1. A favorite
            // of either type with an empty name is kept even outside the permitted area. Any other
            // type is kept only when its location is inside the permitted area.
            val isAdded =
                    (2 == fav.type && TextUtils.isEmpty(fav.name)) ||
                            (1 == fav.type && TextUtils.isEmpty(fav.name))
            if (polygon || isAdded) {
                suggestionsWithType.add(SerializableSuggestion(fav))
            }
        }
        // Address suggestions are appended after the favorites, in the order given, without any
        // area check here.
        addressSuggestions?.let {
            suggestionsWithType.addAll(it)
        }
        // The header is inserted at index 0 after all rows are added, so it heads both the
        // favorites and the address suggestions. Example: one kept favorite and two address
        // suggestions give four entries, with the header first. With nothing kept the list stays
        // empty.
        if (suggestionsWithType.size > 0) {
            suggestionsWithType.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE))/*Add Header to Suggestion only if there is a valid suggestion*/
        }
        return suggestionsWithType
    }

    private fun buildHistorySuggestions(histories: List<out SerializableAddress>?): List<SerializableSuggestion> {
        val histSuggestionsWithType = ArrayList<SerializableSuggestion>()
        // Only entries inside the permitted area are kept; the service-area check is not used for
        // history. A null list gives an empty result.
        histories?.forEach { history ->
            val historyPolygon = isWithinPermittedArea(history.latitude, history.longitude)
            if (historyPolygon) histSuggestionsWithType.add(SerializableSuggestion(history))
        }
        // The history header is added only when at least one entry survives the area filter, so an
        // all-outside history returns an empty list.
        if (histSuggestionsWithType.size > 0) {
            histSuggestionsWithType.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY))/*Add Header to Suggestion only if there is a valid suggestion*/
        }
        return histSuggestionsWithType
    }

    private fun markSuggestionAddedToFavorite(
        newPlaceId: String?,
        currentSuggestions: List<SerializableSuggestion>?
    ) {
        // Nothing happens for an empty or null list or an empty place id.
        if (!ListUtils.isEmpty(currentSuggestions) && !TextUtils.isEmpty(newPlaceId)) {
            // Only the first suggestion whose placeId matches is flagged. The return leaves the
            // whole function, so later duplicates with the same placeId stay unflagged. The
            // suggestion objects are changed in place, so the caller's list sees the flag.
            currentSuggestions?.forEach { s ->
                if (newPlaceId == ObjectUtils.resolveOrNull { s.placeId }) {
                s.addedToFavorite = true
                return
                }
            }
        }
    }

    private fun logPassengerCountUpdate(
        toPassengerCount: Int,
        fromPassengerCount: Int
    ) {
        val featureToggleRepository: FeatureToggleRepository =
            repositoriesContainer.featureToggleRepository
        // The bubble-selector event is logged only while plus-one types are disabled. With them
        // enabled this method logs nothing.
        if (!featureToggleRepository.isPlusOneTypesEnabled) {
            val eventAttributesMap =
                HashMap<String, String>()
            // Attribute values are strings, so both counts are sent as decimal text. Example:
            // going from 1 to 2 passengers sends "1" and "2".
            eventAttributesMap["method"] = "bubble_selector"
            eventAttributesMap["from_passenger_count"] =
                fromPassengerCount.toString()
            eventAttributesMap["to_passenger_count"] = toPassengerCount.toString()
            AnalyticsLogger.logCustomProperty(
                "passenger_update_method",
                MParticle.EventType.Transaction,
                eventAttributesMap
            )
        }
    }

    // The favorite is attributed to pickup only when the current state is one of these two
    // origin-related states. Every other state, including any unrelated one, is recorded as
    // dropoff.
    private fun selectFavoriteFromMap(favorite: SerializableFavorite, state: State<*>) {
        // The analytics context is read, changed and pushed back, so the favorite selection is
        // kept for later pickup/dropoff analytics.
        val aCtx = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val selectionState = if (state is SetOriginState
                || state is SetDestinationMovingToOriginFavoriteMarkerState) {
            LocationSelectionState.PICKUP
        } else {
            LocationSelectionState.DROPOFF
        }
        aCtx.selectFavoriteFromMap(favorite.type, selectionState)
        aCtx.pushToAnalyticsContext()
    }

    private fun setDestinationFromManualSelection(
            destination: via.rider.frontend.entity.location.LatLng,
            payload: IdleStatePayload
    ) {
        // The coordinates are stored even when no manual-selection polygon contains them.
        payload.destinationLatLng = destination
        val manualSelectionDropoffPoi =
                repositoriesContainer.polygonsRepository
                        .getManualSelectionPolygonByLocation(destination.googleStyleLatLng)
        // The polygon field is overwritten with null when the point lies in no polygon. This
        // clears any earlier selection, while the old destination address is left untouched.
        payload.corePayload.destinationManuallySelectedPolygon = manualSelectionDropoffPoi
        manualSelectionDropoffPoi?.let {
            // The polygon label fills all three address fields, so the destination shows the
            // zone's label rather than a geocoded street address.
            payload.destinationAddress = AddressEntity(
                it.label,
                it.label,
                it.label
            )
        }
    }

    private fun setOriginFromManualSelection(
            origin: via.rider.frontend.entity.location.LatLng,
            payload: IdleStatePayload
    ) {
        // Same as for the destination: the coordinates are always set, and the polygon may become
        // null.
        payload.originLatLng = origin
        val manualSelectionPickupZone =
                repositoriesContainer.polygonsRepository
                        .getManualSelectionPolygonByLocation(origin.googleStyleLatLng)
        // A lookup miss stores null. The previous origin address is then kept even though the
        // polygon was cleared.
        payload.originSelectedPolygon = manualSelectionPickupZone
        manualSelectionPickupZone?.let {
            // The zone label is used for every field of the origin address.
            payload.originAddress =
                    AddressEntity(it.label, it.label, it.label)
        }
    }
}
