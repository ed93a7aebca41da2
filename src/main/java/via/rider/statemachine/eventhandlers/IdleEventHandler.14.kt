package via.rider.statemachine.eventhandlers

import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.repository.PoiDataRepository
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
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.GeoUtils
import via.rider.util.EntityUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
        events = [
            // Activity
            KeyboardVisibilityChangeEvent::class,
            ClickActivityBackButtonEvent::class,

            // Fragment BUTTON
            ClickOriginSuggestionEvent::class,
            ClickDestinationSuggestionEvent::class,
            ClickSetOriginEvent::class,
            ClickOriginAddressViewEvent::class,
            ClickDestinationAddressViewEvent::class,
            ResetOriginEvent::class,
            ResetDestinationEvent::class,
            ClickClearOriginAddressInputEvent::class,
            ClickClearDestinationAddressInputEvent::class,
            ClickIdleAddPassengerEvent::class,
            ClickIdleRemovePassengerEvent::class,
            ClickSetDestinationEvent::class,
            ClickSetOnMapEvent::class,
            ClickOriginOutOfZoneButtonEvent::class,
            ClickDestinationOutOfZoneButtonEvent::class,
            ClickOriginAddressBubbleViewEvent::class,
            ClickDestinationAddressBubbleViewEvent::class,
            ClickSwapOriginAndDestinationEvent::class,
            ClickSearchDestinationAddressViewEvent::class,
            // BUTTON
            PaymentMethodClickedEvent::class,
            ClickIdleCurrentLocationButtonEvent::class,

            // MAP
            MapReadyEvent::class,
            MapMoveStartedEvent::class,
            MapMoveFinishedEvent::class,
            MapMoveCanceledEvent::class,
            CameraInZoneChangedEvent::class,
            ClickDismissPoiSelectionAnimationFinishedEvent::class,
            ClickDismissPoiSelectionAnimationCanceledEvent::class,
            PlusOneTypesLoadingInTheBackgroundEvent::class,
            PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,


            // Map CLICK
            ClickMapMarkerAnimationFinishedEvent::class,
            ClickMapMarkerAnimationCanceledEvent::class,
            ClickMapMarkerEvent::class,
            ClickToolbarWavButtonEvent::class,
            PickupDropoffBottomStateChangedEvent::class,
            PickupDropoffBottomStateInitEvent::class,
            ShowOriginManualSelectionBeforeProposalEvent::class,

            // Responses
            ManualSelectionOriginResponseEvent::class,
            ManualSelectionOriginErrorEvent::class,
            ManualSelectionDestinationResponseEvent::class,
            ManualSelectionDestinationErrorEvent::class,
            OriginAddressResponseEvent::class,
            DestinationGeocodeAddressResponseEvent::class,
            AddressPlaceDetailsResponseEvent::class,
            ChangePersonaErrorEvent::class,
            PersonaChangeResponseEvent::class,
            RefreshViewModelsFromLegacyEvent::class,

            // AutoSuggest
            OriginSuggestionsWithDetailsEvent::class,
            DestinationSuggestionsWithDetailsEvent::class,
            DestinationAddressPlaceDetailsRequestSentEvent::class,
            OriginAddressInputEditedEvent::class,
            DestinationAddressInputEditedEvent::class,
            OriginAddressSuggestionsResponseEvent::class,
            DestinationAddressSuggestionsResponseEvent::class,

            // CLICK
            ClickOriginWhitelistSelectedEvent::class,
            ClickDestinationWhitelistSelectedEvent::class,
            ClickInactiveManualSelectionOriginDialogButtonEvent::class,
            ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
            ClickManualSelectionOriginListDialogCloseButtonEvent::class,
            ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
            DropoffSuggestionClickEvent::class,
            ClickExitAppDialogPositiveEvent::class,
            ClickExitAppDialogNegativeEvent::class,
            ClickIdleChangePlusOneTypesDoneEvent::class,
            IdlePlusOneTypesErrorEvent::class,

            PoiSelectedEvent::class,
            DropoffSuggestionManualSelectionClickEvent::class,
            MapMoveToDropoffSuggestionFinishedEvent::class,
            SwapOriginAndDestinationFinishedEvent::class,
            OnActivePersonaChangedEvent::class,

            ClickAddDestinationSuggestionToFavoriteEvent::class,
            ClickAddOriginSuggestionToFavoriteEvent::class,
            AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
            AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
            AddedFavoriteFinishedEvent::class,

            // WAV
            ClickPositiveWavConfirmationEvent::class,
            ClickNegativeWavConfirmationEvent::class,
            WavToggleUpdateResponseEvent::class,
            WavToggleUpdateErrorEvent::class,
            ChangePersonaRequestSent::class,
            ProfileSwitcherClickedEvent::class,
            DeeplinkReceivedEvent::class,

            ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
            ClickIdleEnableLocationServicesDialogPositiveEvent::class,
            ClickIdleEnableLocationServicesDialogNegativeEvent::class,

            // Permitted areas
            UpdatedPermittedAreasInEditOriginAddressEvent::class,
            UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
            UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,

            // Email verification
            ClickRefreshEmailVerificationEvent::class,
            ClickRefreshEmailVerificationFinishedEvent::class
        ]
)
class IdleEventHandler : BaseIdleEventHandler(), RiderEventHandler {
    companion object

    override fun handleClickOriginSuggestion(
        state: State<*>,
        event: ClickOriginSuggestionEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditIdleAddressPayload(
            state = state
        )
        payload.selectedOriginSuggestion = event.payload
        val serializableSuggestion: SerializableSuggestion = event.payload

        // without coordinates the place details have to be requested first
        val favorite: SerializableFavorite = serializableSuggestion.serializableFavorite
        // A zero latitude or a zero longitude alone counts as "no coordinates", so a real point on
        // the equator or the prime meridian also takes the place-details path. The state is saved
        // under the manual-selection key before leaving, and the address is only the favorite's
        // name until details arrive.
        if (favorite.latitude == 0.0 || favorite.longitude == 0.0) {
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                state
            )
            payload.originAddress = AddressEntity(favorite.getName())

            // Reuse of the last state is turned off so a fresh
            // RequestingOriginAddressPlaceDetailsState is built even if one of that type is
            // already on top.
            return stateMachine.buildState(
                State
                    .builder(RequestingOriginAddressPlaceDetailsState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
        val latLng: LatLng = favorite.latLng
        // The Google LatLng may be null; the polygon lookup receives it as is, and the POI branch
        // below checks it before use.
        val latLng2: com.google.android.gms.maps.model.LatLng? =
            GeoUtils.toGoogleLatLngFromLatLng(latLng)

        val selectionPolygon: ManualSelectionPolygon? =
            repositoriesContainer.manualSelectionRepository
                .getManualSelectionPolygonByLocation(latLng2)

        payload.originSelectedPolygon = selectionPolygon
        // The zoom level is set before the polygon check, so both the manual-selection path and
        // the normal path carry zoom 17.
        payload.cameraZoomLevel = 17

        val isManualSelectionAddress = selectionPolygon != null
        // The manual-selection flag and inZone are written before branching, so every exit after
        // this point carries them, whether or not a polygon was found.
        payload.corePayload.setIsOriginManuallySelected(isManualSelectionAddress)
        payload.inZone = isLocationInZone(
            latitude = latLng.lat,
            longitude = latLng.lng
        )

        // A suggestion inside a manual-selection polygon does not become the origin directly: the
        // address is replaced by the polygon label, used for name, description and full text
        // alike, and the map is moved to the point so a choice can be made there.
        if (selectionPolygon != null) {
            payload.originAddress =
                AddressEntity(selectionPolygon.label, selectionPolygon.label, selectionPolygon.label)

            // Saved under the same key as the missing-coordinates path, so a later back or close
            // restores the state the click came from.
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                state,
            )

            // The origin marker is removed while the camera moves to the polygon, so no stale pin
            // stays on the map.
            payload.removeMarker(MarkerType.ORIGIN_MARKER)
            payload.setCurrentMapLocation(latLng)
            return buildState(
                State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                    .setPayload(payload)
            )
        }

        // originLatLng is only set once the manual-selection path is ruled out; that path keeps
        // only the current map location.
        payload.originLatLng = latLng
        // type 3 is a point of interest
        if (favorite.type == 3 && latLng2 != null) {
            payload.originAddress =
                AddressEntity(
                    ObjectUtils.resolveOrElse(
                        { favorite.name },
                        favorite.desc
                    )
                )
            // Analytics tag for this pickup: chosen from the list, as a POI.
            RequestedPickupDropoffEvent.getFromAnalyticsContext()
                .setPickupSelectionOption(
                    "from_list",
                    "poi"
                )

            val poiEntity = PoiDataRepository.PoiBitmapFactory().getPoiEntity(latLng2)
            // Only a valid POI entity leads to a timetable state; an invalid one continues to the
            // destination check below like any other suggestion.
            if (EntityUtils.isValid(poiEntity)) {
                payload.originPoiEntity = poiEntity
                return buildState(
                    stateClazz = if (state is SetOnMapInterface) {
                        OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                    } else {
                        OriginPoiPublicTransportWithTimetableSelectedState::class.java
                    },
                    payload = payload
                )
            }
        } else {
            payload.originAddress = favorite.toAddressEntity()
        }

        val destinationLatLng: LatLng? = payload.destinationLatLng
        // The proposal is only prepared when a destination address exists and its coordinates are
        // inside the zone; a destination outside the zone is treated like having none.
        return if (payload.destinationAddress != null &&
            destinationLatLng != null && isLocationInZone(
                latitude = destinationLatLng.lat,
                longitude = destinationLatLng.lng
            )
        ) {
            // The keyboard is closed and readyForProposal is set only on this branch; the other
            // branch keeps them as they were.
            payload.corePayload.isKeyboardOpen = false
            payload.readyForProposal = true
            // With dropoff-first enabled the flow lands on SetDestinationState; otherwise on
            // SetOriginState.
            val stateClass = if (!repositoriesContainer.settingsManager.isDropoffFirstEnabled) {
                    SetOriginState::class.java
                } else {
                    SetDestinationState::class.java
                }

            stateMachine.buildState(
                State
                    .builder(stateClass)
                    .setPayload(payload)
            )
        } else {
            stateMachine.buildState(
                State.builder(
                    UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java,
                ).setPayload(state.getPayload())
            )
        }
    }

    // Only acts while requesting destination place details; in any other state the incoming state
    // is returned unchanged.
    override fun handleDestinationAddressPlaceDetailsRequestSent(
        state: State<*>,
        event: DestinationAddressPlaceDetailsRequestSentEvent
    ): State<*> {
        var resultState = state
        val resultPayload = fromState(state)
        if (resultState is RequestingDestinationAddressPlaceDetailsState) {
            // The cast assumes this state always holds an EditIdleAddressStatePayload; any other
            // payload type throws here.
            val editIdleAddressStatePayload = resultState.getStatePayload() as EditIdleAddressStatePayload
            val selectedDestSuggestion = editIdleAddressStatePayload.getSelectedDestinationSuggestion()
            val favorite = selectedDestSuggestion
                .getSerializableFavorite()
            (resultPayload.corePayload).destinationAddress = AddressEntity(favorite.getName())

            // With no origin yet, editing moves on to the origin; otherwise it stays on the
            // destination.
            resultState = if ((resultPayload.corePayload).originAddress == null) {
                buildState(EditOriginAddressState::class.java, resultPayload)
            } else {
                buildState(EditDestinationAddressState::class.java, resultPayload)
            }
        }
        return resultState
    }

}
