package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SuggestionType
import via.rider.repository.PoiDataRepository
import via.rider.repository.PolygonsRepository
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
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.EntityUtils
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class,
    ClickActivityBackButtonEvent::class, OriginSuggestionsWithDetailsEvent::class,
    DestinationSuggestionsWithDetailsEvent::class, ClickOriginSuggestionEvent::class,
    ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class,
    ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class,
    MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class,
    ResetDestinationEvent::class, ClickClearOriginAddressInputEvent::class,
    OriginAddressSuggestionsResponseEvent::class,
    DestinationAddressSuggestionsResponseEvent::class,
    ClickClearDestinationAddressInputEvent::class, OriginAddressInputEditedEvent::class,
    DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class,
    ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class,
    DestinationGeocodeAddressResponseEvent::class,
    PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class,
    ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class,
    PersonaChangeResponseEvent::class, MapReadyEvent::class,
    ClickIdleCurrentLocationButtonEvent::class, DeeplinkReceivedEvent::class,
    CameraInZoneChangedEvent::class, ManualSelectionOriginResponseEvent::class,
    ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
    ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class,
    ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
    ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class,
    ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class,
    DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
    MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class,
    PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
    DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
    ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
    ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
    ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class,
    ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class,
    ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class,
    ClickAddOriginSuggestionToFavoriteEvent::class, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class,
    ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class,
    WavToggleUpdateErrorEvent::class, ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
    ClickIdleEnableLocationServicesDialogPositiveEvent::class, ClickIdleEnableLocationServicesDialogNegativeEvent::class,
    PickupDropoffBottomStateInitEvent::class, ClickDismissPoiSelectionAnimationFinishedEvent::class,
    ClickDismissPoiSelectionAnimationCanceledEvent::class, ShowOriginManualSelectionBeforeProposalEvent::class,
    UpdatedPermittedAreasInEditOriginAddressEvent::class, UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class,
    ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class,
    RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class,
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class ])
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {

    companion object {
        /** StateMachine String key for saving the state before a suggestion is clicked. */
        const val CLICK_MANUAL_SELECTION_SAVED_STATE_KEY: String = "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"

    }


    private lateinit var poiSuggestionsController: PoiSuggestionsController


    // Persona changes are handed off to a PaymentViewEventHandler built for the current state.
    // Whatever state it returns becomes the next state.
    override fun handleChangePersonaRequest(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        return PaymentViewEventHandler(
                stateMachine,
                state,
                fromState(state)
        ).onChangePersonaRequestSent(event)
    }


    override fun handleClickDestinationSuggestion(state: State<*>, event: ClickDestinationSuggestionEvent): State<*> {
        val payload = getEditIdleAddressPayload(state)
        val suggestion = event.payload

        payload.setSelectedDestinationSuggestion(suggestion)
        val isFavoriteSuggestion = (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType)
        val isTransitLine = (SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == suggestion.suggestionType)

        // resolveOrElse turns any failure while reading serializableFavorite.latLng into false. A
        // suggestion with no favorite data therefore takes the place-details path, not a crash.
        // The result is never null because the fallback is false.
        val hasValidLocation = ObjectUtils.resolveOrElse<Boolean>(
                { suggestion.serializableFavorite.latLng != null },
                false
            )!!
        // First check if the suggestion has a valid location
        val resultState: State<*> = if (!hasValidLocation) {
            // Saves the incoming state before switching to the place-details request, so the later
            // details response can return to it. The same key is reused on the manual-selection
            // path below.
            stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
            // A suggestion without coordinates cannot be placed on the map yet. This branch
            // returns directly with a fresh state (no reuse of the last state) that fetches place
            // details, so resultState is never assigned here.
            return stateMachine.buildState(
                    State.builder<RequestingDestinationAddressPlaceDetailsState>(RequestingDestinationAddressPlaceDetailsState::class.java)
                            .setPayload(getEditIdleAddressPayload(state)
                                    .setSelectedDestinationSuggestion(suggestion))
                            .setReuseLastState(false)
            )
        } else {
            val serializedFavorite = suggestion.serializableFavorite
            payload.destinationFavorite = serializedFavorite

            val destinationLatLng = serializedFavorite.latLng
            val destinationGoogleLatLng = GeoUtils.toGoogleLatLngFromLatLng(destinationLatLng)

            // Check whether the destination lies in a manual selection polygon
            val manualSelectionPolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(destinationGoogleLatLng)
            // The polygon is stored even when null, clearing any polygon kept from an earlier
            // destination. The manual-selection flag on the core payload is kept in step with it.
            payload.destinationManuallySelectedPolygon = manualSelectionPolygon
            // Zoom 17 is set on both the manual-selection and the regular branch before either
            // state is built.
            payload.cameraZoomLevel = 17
            payload.corePayload.setIsDestinationManuallySelected(manualSelectionPolygon != null)

            val originLatLng = payload.originLatLng
            if (manualSelectionPolygon != null) {
                // Inside a manual-selection polygon the polygon label stands for every field of
                // the address, not the suggestion text.
                payload.destinationAddress = AddressEntity(
                        manualSelectionPolygon.label,
                        manualSelectionPolygon.label,
                        manualSelectionPolygon.label
                )
                // The destination marker is removed because the manual-selection state picks the
                // exact spot. The origin marker is set again only when the origin converts to a
                // Google LatLng.
                payload.removeMarker(MarkerType.DESTINATION_MARKER)

                if (originLatLng != null) {
                    val originLatLngGoogle = GeoUtils.toGoogleLatLngFromLatLng(originLatLng)
                    if (originLatLngGoogle != null) {
                        payload.setMarker(MarkerType.ORIGIN_MARKER, originLatLngGoogle)
                    }
                }

                // The map is moved to the suggestion's coordinates, and the state is saved under
                // CLICK_MANUAL_SELECTION_SAVED_STATE_KEY so the flow can return to it.
                payload.currentMapLocation = destinationLatLng
                stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)

                return buildState(State.builder<SetOnMapDestinationMovingToManualSelectionState>(
                        SetOnMapDestinationMovingToManualSelectionState::class.java)
                        .setPayload(payload)
                )
            } else {
                val latLngText = serializedFavorite.name
                // Favorites always show their description. Other suggestions show their name and
                // fall back to the description when the name is null or empty.
                val destination = if (isFavoriteSuggestion || TextUtils.isEmpty(latLngText)) {
                    serializedFavorite.desc
                } else {
                    latLngText
                }

                payload.destinationAddress = AddressEntity(destination)
                payload.destinationLatLng = destinationLatLng

                // If a POI suggestion was clicked on
                if (3 == serializedFavorite.type && destinationGoogleLatLng != null) {

                    RequestedPickupDropoffEvent.getFromAnalyticsContext().setDropoffSelectionOption("from_list", "poi")
                    val poiEntity = PoiDataRepository.PoiBitmapFactory().getPoiEntity(destinationGoogleLatLng)

                    if (EntityUtils.isValid(poiEntity, false)) {
                        payload.destinationPoiEntity = poiEntity

                        // The map-based variant of the POI state is chosen when the current state
                        // implements SetOnMapInterface. This keeps the set-on-map flow across the
                        // selection.
                        return if (state is SetOnMapInterface) {
                            buildState(DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            buildState(DestinationPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        }
                    }
                }

                // If the origin is set and inside a permitted area, move to the destination; otherwise ask for the origin.
                val polygonsRepository: PolygonsRepository = repositoriesContainer.polygonsRepository
                val serviceAreaResponse: ServiceAreaResponse? = polygonsRepository.serviceAreaResponse
                // The merged polygons from the service-area response take priority. The
                // repository's permitted areas are used only when there is no response or no
                // merged polygons.
                val permittedPolygons = serviceAreaResponse?.mergedPolygons ?: polygonsRepository.permittedAreas
                val originCoordinate = originLatLng?.let{LatLng(it.lat, it.lng)}
                // The origin counts as usable only when it has an address and coordinates, is
                // outside every excluded area, and lies inside a permitted polygon. If any check
                // fails, the user is sent to edit the origin with the keyboard open, and the
                // chosen destination is kept in the payload.
                if ((payload.originAddress == null || originCoordinate == null
                                || GeoUtils.isInExcludedArea(repositoriesContainer, originCoordinate)
                                || !GeoUtils.isInAnyPolygon(permittedPolygons, originCoordinate))) {
                    payload.corePayload.setKeyboardOpen(true)

                    // Without any origin yet, reuse the destination suggestions for the origin list
                    if ((payload.originAddressesSuggestions == null) && (payload.originAddress == null)
                            && (originLatLng == null)) {
                        // Only when no origin data exists at all does the origin list take over
                        // the current destination suggestions. The destination list is then reset
                        // to the initial suggestions.
                        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
                    }

                    payload.destinationAddressesSuggestions = getInitialSuggestions(true, getCorePayload(state))
                    stateMachine.buildState(State.builder<EditOriginAddressState>(EditOriginAddressState::class.java).setPayload(payload))
                } else {
                    // The exact class is compared, not the type. A subclass of SetDestinationState
                    // therefore moves to the on-map variant.
                    val destinationSuggestionsState = if (state::class.java == SetDestinationState::class.java)
                        SetDestinationMovingToSuggestionLocationState::class.java
                        else SetOnMapDestinationMovingToSuggestionLocationState::class.java

                    buildState(State.builder(destinationSuggestionsState).setPayload(payload))
                }
            }
        }
        // Only the two non-returning branches reach here: the edit-origin state and the
        // moving-to-suggestion state. Every other path returns earlier.
        return resultState
    }


    // The persona change response goes through the same delegation as the request, so both steps
    // share one handler path.
    override fun handlePersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        return PaymentViewEventHandler(
                stateMachine,
                state,
                fromState(state)
        ).onPersonaChangeResponse(event)
    }


}
