package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import via.rider.frontend.entity.ride.LabeledLocation
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.utils.ListUtils
import via.rider.model.ManualSelectionInactiveDialogDetails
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
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.util.address.finder.AddressResult
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events =
        [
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
        ]
)
/**
 * Handles events while the rider is in the idle flow. The events listed in the annotation are
 * routed to the matching handler overrides, and each one returns the next state built from the
 * incoming state's payload.
 */
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {

    // Once the permitted areas are refreshed after an origin suggestion is picked, the flow moves
    // to editing the destination. The keyboard is opened and the initial destination suggestions
    // are loaded.
    override fun onPermittedAreasAfterSuggestionSelected(
            state: State<*>,
            event: UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)

        payload.corePayload.apply {
            isKeyboardOpen = true
        }

        // The first argument passed to getInitialSuggestions is true in every destination editing
        // path in this handler.
        payload.destinationAddressesSuggestions = getInitialSuggestions(true, getCorePayload2(state))

        return stateMachine.buildState(
                State.builder(EditDestinationAddressState::class.java)
                        .setPayload(payload))
    }

    // Refreshes the destination editing state after the permitted areas change while the origin is
    // being edited. An existing state from history is reused when there is one, and a new one is
    // built otherwise.
    override fun handleUpdatedPermittedAreasInEditOriginAddress(
            state: State<*>,
            event: UpdatedPermittedAreasInEditOriginAddressEvent
    ): State<*> {
        var newStateBuilder: State.Builder<EditDestinationAddressState>? = null
        // Looks for an existing destination editing state in the state machine history, so it can
        // be reused instead of starting a new one.
        val currentSuggestionsEditOriginAddressState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)

        val corePayload = fromState(state)
        // Reuse the destination editing state from history, refreshed with the current idle payload
        if (currentSuggestionsEditOriginAddressState != null) {
            // The history state's payload is updated in place rather than copied, so its typed
            // destination text and suggestion list are kept. Only the origin, passenger and
            // bottom-sheet fields are overwritten from the current state.
            val payloadToAssign = currentSuggestionsEditOriginAddressState.payload as EditIdleAddressStatePayload
            val oldCorePayload = payloadToAssign.corePayload
            oldCorePayload.isKeyboardOpen = true
            oldCorePayload.bottomSheetState = corePayload.bottomSheetState

            with(payloadToAssign) {
                originAddress = corePayload.originAddress
                originLatLng = corePayload.originLatLng
                passengersCount = corePayload.passengersCount
                plusOneTypesItemsCount = corePayload.plusOneTypesItemsCount

                // Initial suggestions are reloaded only when there is nothing useful to show,
                // meaning the list is empty or the input text is empty. Otherwise the suggestions
                // matching what the rider already typed stay as they were.
                if (ListUtils.isEmpty(payloadToAssign.destinationAddressesSuggestions) || TextUtils.isEmpty(destinationAddressInputText)) {
                    destinationAddressesSuggestions = getInitialSuggestions(true, getCorePayload2(state))
                }
            }

        } else {
            // With no destination editing state in history, a new payload is built around the
            // current core payload, with the keyboard open and suggestions seeded from the initial
            // list.
            corePayload.isKeyboardOpen = true
            val editSuggestionsPayload = EditIdleAddressStatePayload(corePayload).apply {
                destinationAddressesSuggestions = getInitialSuggestions(true, getCorePayload2(state))
            }

            newStateBuilder =
                    State.builder(EditDestinationAddressState::class.java)
                            .setPayload(editSuggestionsPayload)

        }


        // Exactly one branch above runs. When a destination editing state was found in history,
        // its payload was mutated in place and that same instance is returned, so the non-null
        // assertion holds. Otherwise a fresh state is built from the new builder.
        return if (newStateBuilder == null) {
            currentSuggestionsEditOriginAddressState!!
        } else {
            stateMachine.buildState(newStateBuilder)
        }
    }

    // Marks that plus-one types are loading in the background. The current state class is kept,
    // and only its payload flag changes.
    override fun handlePlusOneTypesLoadingInTheBackground(
        state: State<*>,
        event: PlusOneTypesLoadingInTheBackgroundEvent
    ): State<*> {
        val payload = fromState(state)
        payload.setPlusOneTypesLoadingInTheBackground(true)
        return buildState(state.javaClass, payload)

    }



    // Stores the resolved origin address from the geocoding result on the idle payload.
    override fun handleOriginAddressResponse(state: State<*>, event: OriginAddressResponseEvent): State<*> {
        val payload: IdleStatePayload = fromState(state)
        val addressResult: AddressResult = event.payload
        payload.originAddress = addressResult.address
        // Only an IdleState takes the new origin address, and it is rebuilt without reusing the
        // last state so the updated payload is applied. Any other state ignores the response and
        // is rebuilt from its own unchanged payload with reuse enabled.
        return if (state is IdleState) {
            stateMachine.buildState(
                    State.builder((state as IdleState).javaClass)
                            .setPayload(payload)
                            .setReuseLastState(false))
        } else {
            stateMachine.buildState(
                    State.builder(state.javaClass)
                            .setPayload(state.payload)
                            .setReuseLastState(true))
        }
    }

    // Handles the dropoff whitelist response. The result is one of three states: the inactive
    // dialog, the manual selection list, or a destination applied directly.
    override fun handleManualSelectionDestinationResponse(
        state: State<*>,
        event: ManualSelectionDestinationResponseEvent
    ): State<*> {
        val payload: IdleStatePayload = Companion.fromState(state)
        val response: ManualSelectionWhitelistsResponse = event.payload
        // When the service is reported inactive, the server's header and body are stored for the
        // inactive dialog, and the flow moves to the inactive destination state instead of
        // applying any location.
        return if (!response.isServiceActive) {
            payload.manualSelectionInactiveDialogDetails = ManualSelectionInactiveDialogDetails(
                    response.serviceInactiveErrorHeader,
                    response.serviceInactiveErrorBody
            )
            stateMachine.buildState(
                    State.builder(
                            ManualSelectionInactiveDestinationState::class.java
                    ).setPayload(payload)
            )
        } else {
            val destinationLocations: List<LabeledLocation> = response.locations
            // The manual selection list is shown only when there are at least two locations and
            // the response asks for selection at dropoff. With zero or one location, or when the
            // flag is off, one is applied directly below.
            if (!ListUtils.isEmpty(destinationLocations) && destinationLocations.size != 1 && response.isShowManualSelectionAtDropoff) {
                payload.whitelistResponse = event.payload
                stateMachine.buildState(
                        State.builder(ShowManualSelectionDestinationState::class.java)
                                .setPayload(payload)
                )
            } else {
                // An empty or missing list yields null, so the destination is applied with no
                // labeled location. A single location, or the first of several when selection is
                // not shown, is applied as is.
                val labeledLocation: LabeledLocation? = if (!ListUtils.isEmpty(destinationLocations)) {
                    destinationLocations[0]
                } else {
                    null
                }

                // An explicit return is used here because this branch exits the function directly,
                // not through the outer if-expression. The next step depends on the dropoff-first
                // setting: when it is off the flow goes on to set the origin, and when it is on it
                // stays on setting the destination.
                return buildState(
                    State.builder(
                        if(!repositoriesContainer.settingsManager.isDropoffFirstEnabled)
                            SetOriginState::class.java
                        else
                            SetDestinationState::class.java
                    )
                        .setPayload(Companion.applyDestination(state, labeledLocation, null))
                )
            }
        }
    }

    // When place details arrive for an origin suggestion that was added to favorites, the matching
    // entry in the origin suggestions is marked by its description text. The flow then stays in
    // origin editing.
    override fun handleAddOriginToFavoriteAddressPlaceDetailsResponse(
            state: State<*>,
            event: AddOriginToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)
        val serializableSuggestion: SerializableSuggestion = event.payload
        // The favorite's description is the key used to find the suggestion to mark, so a
        // suggestion with different text is not matched.
        val suggestionText = serializableSuggestion.serializableFavorite.desc

        markSuggestionAddedToFavorite(suggestionText, payload.originAddressesSuggestions)

        return stateMachine.buildState(
                State.builder(EditOriginAddressState::class.java).setPayload(payload))
    }
}
