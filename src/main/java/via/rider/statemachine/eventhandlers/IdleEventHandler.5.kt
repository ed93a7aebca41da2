package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableSuggestion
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
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.DeeplinkPayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.statemachine.State
import via.statemachine.StateInterface
import via.statemachine.TypeAndPayload
import via.statemachine.annotations.AutoEventHandler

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
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
])
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {

    // Origin inside a manual selection polygon goes to polygon selection, otherwise on to the destination step
    private fun buildStateForOriginLocation(state: State<*>, payload: IdleStatePayload, latLng: LatLng?): State<*> {
        // Taken from the analytics context up front so both branches below can fill in the origin
        // polygon before pushing it back.
        val pickupDropoffEvent: RequestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // A null latLng is handed straight to the repository; whatever it returns decides the
        // branch below.
        val manualSelectionPolygon: ServicePolygon? = repositoriesContainer.polygonsRepository
            .getManualSelectionPolygonByLocation(latLng)
        val newState: State<*>
        if (manualSelectionPolygon != null) {
            // A map-moving state is not saved as the one to return to, so closing the polygon
            // selection lands on a settled state rather than back in a camera animation.
            if (state !is MapMovingStateInterface) {
                // The saved state is stored under this key; the same string must be used wherever
                // the polygon selection is closed, or the return path finds nothing.
                getStateMachine().savePreviousState(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                    state
                )
            }
            // The same polygon is recorded in analytics and in the payload, so both agree on which
            // manual selection area the rider is in.
            pickupDropoffEvent.setOriginPolygon(manualSelectionPolygon)
            // The analytics event is read from the context, changed and pushed back; without the
            // push the origin polygon would not reach later analytics readers.
            pickupDropoffEvent.pushToAnalyticsContext()
            payload.setOriginSelectedPolygon(manualSelectionPolygon)
            // The map is moved back to the stored origin, not to latLng, so the polygon request
            // centers on the origin the payload already holds.
            payload.setCurrentMapLocation(payload.originLatLng)
            newState = getStateMachine().buildState(
                State.builder(RequestingManualSelectionOriginPolygonState::class.java).setPayload(payload)
            )
        } else {
            // getPolygonByLocation is wrapped so that a lookup failure leaves the analytics origin
            // polygon null instead of aborting the transition.
            val polygon: ServicePolygon? = ObjectUtils.resolveOrNull(Supplier<ServicePolygon> {
                repositoriesContainer.polygonsRepository.getPolygonByLocation(latLng, true)
            })
            pickupDropoffEvent.setOriginPolygon(polygon)
            pickupDropoffEvent.pushToAnalyticsContext()
            newState = buildStateAfterOriginSet(payload, latLng)
        }
        return newState
    }

    // With a valid destination the ride is ready for a proposal, otherwise the destination still has to be edited
    private fun buildStateAfterOriginSet(payload: IdleStatePayload, lng: LatLng?): State<*> {
        val destinationLatLng = payload.destinationLatLng
        val state: State<*>
        // A destination that is set but outside the zone counts the same as no destination and
        // sends the rider back to edit it.
        if (destinationLatLng != null && isLocationInZone(destinationLatLng.lat, destinationLatLng.lng)) {
            val corePayload: CorePayload = payload.corePayload
            // The keyboard is closed when the ride can go on to a proposal and opened when the
            // destination still needs typing.
            corePayload.setKeyboardOpen(false)
            payload.setReadyForProposal(true)
            state = getStateMachine().buildState(State.builder(SetOriginState::class.java).setPayload(payload))
        } else {
            // The edit payload is built from the idle payload, so the keyboard flag and
            // suggestions set below apply to the copy that the new state receives.
            val editPayload = EditIdleAddressStatePayload(payload)
            val corePayload: CorePayload = editPayload.corePayload
            corePayload.setKeyboardOpen(true)
            // Suggestions are taken from the original payload's core payload, before any
            // edit-state changes apply.
            editPayload.setDestinationAddressesSuggestions(getAddressSuggestions(true, payload.corePayload))
            val type = MarkerType.ORIGIN_MARKER
            // lng must be non-null on this path; a null location throws here, since the origin
            // marker cannot be placed without it.
            editPayload.setMarker(type, lng!!)
            // An earlier destination edit state in history supplies its typed text, so text the
            // rider already entered survives a round trip through origin selection.
            val stateInHistory: StateInterface? = getStateMachine()
                .getStateInHistoryByClassType(EditDestinationAddressState::class.java) as EditIdleAddressStateInterface?
            if (stateInHistory != null) {
                // The cast assumes any EditDestinationAddressState in history carries an
                // EditIdleAddressStatePayload; another payload type would throw
                // ClassCastException.
                val statePayload = stateInHistory.getStatePayload() as EditIdleAddressStatePayload
                editPayload.setDestinationAddressInputText(statePayload.destinationAddressInputText)
            }
            state = getStateMachine().buildState(State.builder(EditDestinationAddressState::class.java).setPayload(editPayload))
        }
        return state
    }

    override fun handleClickDismissPoiSelectionAnimationCanceled(
        state: State<*>,
        event: ClickDismissPoiSelectionAnimationCanceledEvent
    ): State<*> {
        // Rebuilds the current state type and reuses its last instance, so a canceled dismiss
        // animation leaves the screen unchanged.
        return getStateMachine().buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    // Only IdleState payloads carry a zone flag; any other state is treated as in zone, so callers
    // never block on a state without that flag.
    fun isStateInZone(state: State<*>): Boolean {
        val inZone: Boolean
        if (state is IdleState) {
            val payload: IdleStatePayload = state.payload
            inZone = payload.isInZone
        } else {
            inZone = true
        }
        return inZone
    }

    override fun handleClickAddOriginSuggestionToFavorite(
        state: State<*>,
        event: ClickAddOriginSuggestionToFavoriteEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
        val suggestion: SerializableSuggestion = event.payload
        // Reuse is turned off so the place details request state starts fresh with this suggestion
        // rather than a previous one.
        return getStateMachine().buildState(
            State.builder(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                .setPayload(payload.setAddToFavoriteSuggestion(suggestion))
                .setReuseLastState(false)
        )
    }

    override fun handleWavToggleUpdateError(state: State<*>, event: WavToggleUpdateErrorEvent): State<*> {
        // Popping removes the saved entry, so a second error for the same toggle falls through to
        // the confirmation dialog.
        val previousState: TypeAndPayload? = getStateMachine()
            .popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        val newState: State<*>
        if (previousState != null) {
            // The saved type and payload are rebuilt as they were before the toggle, undoing the
            // pending change on screen.
            newState = buildState(previousState.javaClass, previousState.payload)
        } else {
            // Without a saved state, the rider is shown the confirmation dialog again with the
            // current idle payload.
            newState = buildState(WavToggleConfirmationDialogState::class.java, getIdleStatePayload(state))
        }
        return newState
    }

    override fun handleDeeplinkReceived(state: State<*>, event: DeeplinkReceivedEvent): State<*> {
        // While the map is still loading, the deeplink is held in a loading state that carries it,
        // instead of being handled before the map exists.
        if (state is MapLoadingState) {
            return getStateMachine().buildState(
                State.builder(MapLoadingWithDeeplinkState::class.java).setPayload(event.payload)
            )
        }
        // The current state is saved before handling the proposal deeplink, so it can be restored
        // under this key if the deeplink flow is left.
        getStateMachine().savePreviousState(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY",
            state
        )
        val payload: DeeplinkPayload = event.payload
        val proposalDeeplink: ProposalDeeplinkWrapper = payload.proposalDeeplink
        // The null third argument is passed as is for every deeplink that arrives after the map
        // has loaded.
        return handleProposalDeeplink(proposalDeeplink, state, null)
    }

}
