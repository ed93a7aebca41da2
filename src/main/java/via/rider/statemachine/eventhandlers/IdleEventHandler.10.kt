package via.rider.statemachine.eventhandlers

import via.rider.controllers.PoiSuggestionsController
import via.rider.managers.PlusOneManager
import via.rider.managers.SettingsManager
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
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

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
            PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
        ]
)
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {
    private val poiSuggestionsController: PoiSuggestionsController

    override fun handleDestinationAddressSuggestionsResponse(state: State<*>, event: DestinationAddressSuggestionsResponseEvent): State<*> {
        val payload = event.payload
        // An exact class check, not "is": only a plain SetDestinationState takes this branch, so
        // subclasses of it fall through to the edit-payload path below.
        if (state.javaClass == SetDestinationState::class.java) {
            val newIdleStatePayload = fromState(state)
            // Destination suggestions are ranked against the origin coordinates with a value of
            // 300, while origin suggestions pass null for both, so only destination results depend
            // on the current origin.
            newIdleStatePayload.setDestinationAddressesSuggestions(getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, newIdleStatePayload.originLatLng, 300))
            // Reuse of the last state is turned off so a fresh state is built and the new
            // suggestion list is delivered even when the state class is unchanged.
            return stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(newIdleStatePayload).setReuseLastState(false))
        }
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        // An EditDestinationAddressState or any subclass of it is rebuilt as the base
        // EditDestinationAddressState class; every other state keeps its own class.
        val destinationStateClass =
                if (state is EditDestinationAddressState) EditDestinationAddressState::class.java else state.javaClass
        editIdleAddressStatePayload.setDestinationAddressesSuggestions(getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, editIdleAddressStatePayload.originLatLng, 300))
        // Building with reuse turned off yields a new state instance even when the class matches
        // the current one.
        return stateMachine.buildState(State.builder(destinationStateClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false))
    }

    override fun handleOriginAddressSuggestionsResponse(state: State<*>, event: OriginAddressSuggestionsResponseEvent): State<*> {
        val payload = event.payload
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        // No origin position and no value are passed, unlike the destination handler's
        // originLatLng and 300.
        val poiSuggestions = getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, null, null)
        editIdleAddressStatePayload.setOriginAddressesSuggestions(poiSuggestions)
        // Subclasses of EditOriginAddressState collapse to the base class; other states keep their
        // own class, so the response does not move the user to a different screen.
        val originStateClass = if (state is EditOriginAddressState) EditOriginAddressState::class.java else state.javaClass
        return stateMachine.buildState(State.builder(originStateClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false))
    }

    override fun handleClickExitAppDialogNegative(state: State<*>, event: ClickExitAppDialogNegativeEvent): State<*> {
        // Declining the exit dialog returns the state held by the state machine as the previous
        // one instead of building a new state.
        return stateMachine.getPreviousState()
    }

    override fun handleClickIdleChangePlusOneTypesDone(state: State<*>, event: ClickIdleChangePlusOneTypesDoneEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        val plusOneManager: PlusOneManager = repositoriesContainer.plusOneManager
        // Both passenger count and item count come from PlusOneManager's cached values, so this
        // handler reflects what was last stored there, not the event.
        idleStatePayload.setPassengersCount(plusOneManager.getCachedPassengerCount())
        idleStatePayload.setPlusOneTypesItemsCount(plusOneManager.getCachedItemCount())
        val settings: SettingsManager = repositoriesContainer.settingsManager
        // With WAV enabled the flow moves on to destination selection; otherwise it goes back to
        // origin selection.
        val toClass = if (settings.isWavEnabled()) SetDestinationState::class.java else SetOriginState::class.java
        return stateMachine.buildState(State.builder(toClass).setPayload(idleStatePayload))
    }

    override fun handleClickDestinationAddressView(state: State<*>, event: ClickDestinationAddressViewEvent): State<*> {
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        // Clicking the destination view leads into UpdatePermittedAreasInEditOriginAddressState,
        // carrying the edit payload, rather than directly into a destination edit state.
        return stateMachine.buildState(State.builder(UpdatePermittedAreasInEditOriginAddressState::class.java).setPayload(editIdleAddressStatePayload))
    }

    override fun handleAddedFavoriteFinished(state: State<*>, event: AddedFavoriteFinishedEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        // Favorites are flagged for refresh before the new state is built, so the added favorite
        // shows up in the next view.
        idleStatePayload.setShouldRefreshFavorites(true)
        // Initial suggestions are computed with true here and false for the origin branch below;
        // the flag selects which side's list is produced.
        val suggestions = getInitialSuggestions(true, getCorePayload(state))
        if (state is SetDestinationState) {
            idleStatePayload.setDestinationAddressesSuggestions(suggestions)
            // The destination state keeps its own class and gets the refreshed destination list on
            // the plain idle payload.
            return buildState(state.javaClass, idleStatePayload)
        } else if (state is SetOriginState) {
            // The origin list is only updated when the origin state already holds an edit payload;
            // otherwise execution falls through and the state is rebuilt with just the refresh
            // flag set.
            if (state.getPayload() is EditIdleAddressStatePayload) {
                val editIdleAddressStatePayload: EditIdleAddressStatePayload =
                        state.getPayload() as EditIdleAddressStatePayload
                // The origin branch writes into the state's existing payload object instead of the
                // one from fromState, so the refresh flag set above is not carried over on this
                // path.
                editIdleAddressStatePayload.setOriginAddressesSuggestions(getInitialSuggestions(false, getCorePayload(state)))
                return buildState(state.javaClass, editIdleAddressStatePayload)
            }
        }
        // Any other state is rebuilt with the same class and only the favorites-refresh flag
        // changed.
        return buildState(state.javaClass, idleStatePayload)
    }

    override fun handleClickToolbarWavButton(state: State<*>, event: ClickToolbarWavButtonEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        // The current state is saved under a fixed key before the dialog state is built, so the
        // dialog's outcome can return to it; the key string must match wherever the saved state is
        // read back.
        stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY", state)
        // The dialog state reuses the current idle payload, so origin, destination and passenger
        // data survive the confirmation step.
        return buildState(WavToggleConfirmationDialogState::class.java, idleStatePayload)
    }
}
