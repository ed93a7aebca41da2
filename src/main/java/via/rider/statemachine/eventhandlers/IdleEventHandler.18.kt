package via.rider.statemachine.eventhandlers

import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.LatLng
import via.rider.model.AddressEntity
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableFavorite
import via.rider.repository.PolygonsRepository
import via.rider.repository.entities.PoiEntity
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
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.EntityUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Only events listed here are routed to this handler. An event left out of the list never reaches
 * its handle method even if that method is overridden.
 */
@AutoEventHandler(events = [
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
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class])
/**
 * Handles the idle (pickup and dropoff selection) events listed in AutoEventHandler. Each handler
 * takes the current state and event and returns the next state, which may be the same state when
 * nothing applies.
 */
class IdleEventHandler : AbstractEventHandler, RiderEventHandler {

    private val poiSuggestionsController: PoiSuggestionsController

    // Completes the selection of the POI or favorite marker the map camera has moved to.
    override fun handleClickMapMarkerAnimationFinished(state: State<*>, event: ClickMapMarkerAnimationFinishedEvent): State<*> {
        // Reassigned by each branch. If no branch matches, the incoming state is returned
        // unchanged.
        var state = state
        // A single payload instance is read from the state and filled in by the branches below,
        // then handed to the next state.
        val payload: IdleStatePayload = fromState(state)
        // Only POI and FAVORITE markers are handled. Any other marker type returns the state as
        // is.
        val marker: MapMarkerType = event.getPayload().getMarkerType()
        when (marker) {
            MapMarkerType.POI -> {
                val poi: PoiEntity? = event.getPayload().getPoi()
                // A POI marker event without a POI leaves the state and payload untouched.
                if (poi != null) {
                    val latLng = LatLng(poi.getLatLng())
                    // The check order matters: SetDestinationMovingToOriginPoiMarkerState is
                    // tested before the general SetDestinationState branch, so a POI tapped while
                    // setting the destination can still become the origin. If it also matches
                    // SetDestinationState, moving this branch below would send the POI to the
                    // destination instead.
                    if (state is SetDestinationMovingToOriginPoiMarkerState) {
                        payload.setOriginPoiEntity(poi)
                        // The origin address is built from the POI's short description only, not
                        // from a geocoded address.
                        payload.setOriginAddress(AddressEntity(poi.getShortDescription()))
                        payload.setCurrentMapLocation(latLng)

                        // Pickup analytics record the selection as a map tap on a POI.
                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setPickupSelectionOption("map", "poi")

                        // Origin POIs are split with isOriginPublicTransportPoi, while the
                        // destination branch uses isPublicTransportPoi or hasTimetable. A POI can
                        // therefore lead to the timetable state on one side and the plain marker
                        // state on the other.
                        state = if (EntityUtils.isOriginPublicTransportPoi(poi))
                            // States that implement SetOnMapInterface map to the "OnMap" variant
                            // of each target state, so the map-pin flow keeps its own states after
                            // a POI is chosen.
                            buildState(if (state is SetOnMapInterface) OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java else OriginPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        else
                            buildState(if (state is SetOnMapInterface) OriginOnMapPoiMarkerSelectedState::class.java else OriginPoiMarkerSelectedState::class.java, payload)
                    } else if (state is SetDestinationState) {
                        payload.setCurrentMapLocation(latLng)
                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setDropoffSelectionOption("map", "poi")
                        // Dropoff analytics are pushed back to the analytics context immediately
                        // after the selection option is set.
                        bookingProgressTrackerEvent.pushToAnalyticsContext()

                        val isPublicTransport = EntityUtils.isPublicTransportPoi(poi)
                        val hasTimetable = EntityUtils.hasTimetable(poi)
                        // A POI counts as public transport here if either check is true. Stops
                        // with a timetable and timetabled POIs that are not stops both reach the
                        // timetable state.
                        if (isPublicTransport || hasTimetable) {
                            payload.setDestinationAddress(AddressEntity(poi.getShortDescription()))
                            // Stores the POI from the event payload, the same value checked for
                            // null above.
                            payload.setDestinationPoiEntity(event.getPayload().getPoi())
                            state = buildState(if (state is SetOnMapInterface)
                                DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                            else
                                DestinationPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            payload.setDestinationAddress(AddressEntity(poi.getShortDescription()))
                            payload.setDestinationPoiEntity(event.getPayload().getPoi())
                            state = buildState(if (state is SetOnMapInterface) DestinationOnMapPoiMarkerSelectedState::class.java else DestinationPoiMarkerSelectedState::class.java, payload)
                        }
                    } else if (state is SetOriginState) {
                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setPickupSelectionOption("map", "poi")
                        bookingProgressTrackerEvent.pushToAnalyticsContext()

                        payload.setOriginAddress(AddressEntity(poi.getShortDescription()))
                        // For a public-transport origin the map location is left unchanged, while
                        // a plain POI origin also moves the current map location to the POI.
                        if (EntityUtils.isOriginPublicTransportPoi(poi)) {
                            payload.setOriginPoiEntity(event.getPayload().getPoi())
                            state = buildState(if (state is SetOnMapInterface) OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java else OriginPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            payload.setOriginPoiEntity(poi)
                            payload.setCurrentMapLocation(latLng)
                            state = buildState(if (state is SetOnMapInterface) OriginOnMapPoiMarkerSelectedState::class.java else OriginPoiMarkerSelectedState::class.java, payload)
                        }
                    }
                }
            }
            MapMarkerType.FAVORITE -> {
                // Each favorite branch other than the first two reads the favorite as nullable.
                // These first two use !!, so a missing favorite in either of these states throws a
                // NullPointerException instead of leaving the payload unchanged.
                if (state is SetOriginMovingToFavoriteMarkerState) {
                    val originFavorite: SerializableFavorite = event.getPayload().getFavorite()!!
                    val favoriteLatLng: LatLng = originFavorite.getLatLng()
                    payload.setOriginLatLng(favoriteLatLng)
                    payload.setOriginAddress(toAddressEntity(originFavorite))
                    // Origin coordinates and address are written to the payload before
                    // buildOriginState is called, so the state it returns is built from the
                    // favorite's values.
                    selectFavoriteFromMap(originFavorite, state)
                    // The Google-style LatLng is passed so buildOriginState receives the map
                    // library's coordinate type.
                    state = buildOriginState(state, payload, favoriteLatLng.getGoogleStyleLatLng())
                } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
                    val favorite: SerializableFavorite = event.getPayload().getFavorite()!!
                    val destinationFavoriteLatLng: LatLng = favorite.getLatLng()
                    selectFavoriteFromMap(favorite, state)
                    payload.setDestinationLatLng(destinationFavoriteLatLng)
                    payload.setDestinationAddress(toAddressEntity(favorite))

                    // The polygon lookup uses the favorite's own location, not the current camera
                    // position.
                    val polygonsRepository: PolygonsRepository = getRepositoriesContainer().getPolygonsRepository()
                    // A manual-selection polygon at the favorite means the destination must be
                    // picked from a fixed list. The event is then handled as a set-destination
                    // click, which is left to choose the next state.
                    val polygon = polygonsRepository.getManualSelectionPolygonByLocation(destinationFavoriteLatLng.getGoogleStyleLatLng())

                    if (polygon != null) {
                        // The synthetic event carries the favorite's LatLng as its payload,
                        // matching what a real ClickSetDestinationEvent would carry.
                        val clickSetDestinationEvent =
                                Event.Builder(ClickSetDestinationEvent::class.java)
                                        .setPayload(destinationFavoriteLatLng)
                                        .build() as ClickSetDestinationEvent
                        // The returned state replaces the current one, so whatever
                        // handleClickSetDestination decides is the result of this marker tap.
                        state = handleClickSetDestination(state, clickSetDestinationEvent)
                    } else {
                        // With no polygon, the favorite becomes the destination straight away and
                        // the payload is marked ready for a proposal. This differs from the
                        // polygon case, where that step is left to the set-destination handling.
                        val destinationPayload = applyDestination(state, null, destinationFavoriteLatLng)
                        destinationPayload.setReadyForProposal(true)
                        // This builds the state through the state machine with the payload from
                        // applyDestination, not the payload read from the incoming state at the
                        // top of this method.
                        state = getStateMachine().buildState(State.builder(SetOnMapDestinationSelectedState::class.java).setPayload(destinationPayload))
                    }
                } else if (state is SetDestinationMovingToOriginFavoriteMarkerState) {
                    // A null favorite here still moves on to SetDestinationState, with the origin
                    // left as it was.
                    val favorite: SerializableFavorite? = event.getPayload().getFavorite()
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setOriginLatLng(favorite.getLatLng())
                        payload.setOriginAddress(toAddressEntity(favorite))
                    }
                    // After an origin favorite is picked during the destination flow, control
                    // returns to SetDestinationState rather than to an origin state.
                    state = getStateMachine().buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                } else if (state is SetOriginState) {
                    val favorite: SerializableFavorite? = event.getPayload().getFavorite()
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setOriginLatLng(favorite.getLatLng())
                        payload.setOriginAddress(toAddressEntity(favorite))
                    }
                    // The state is rebuilt as the same class so that observers get a fresh state
                    // carrying the updated payload, even when no favorite was present.
                    state = getStateMachine().buildState(State.builder(SetOriginState::class.java).setPayload(payload))
                } else if (state is SetDestinationState) {
                    val favorite: SerializableFavorite? = event.getPayload().getFavorite()
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setDestinationLatLng(favorite.getLatLng())
                        payload.setDestinationAddress(toAddressEntity(favorite))
                    }
                    // The destination flow is rebuilt as SetDestinationState whether or not a
                    // favorite was present.
                    state = getStateMachine().buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                }
            }
            else -> {}
        }
        // Returns the next state for the state machine. The shared payload may have been changed
        // even when the state class is the same.
        return state
    }

}
