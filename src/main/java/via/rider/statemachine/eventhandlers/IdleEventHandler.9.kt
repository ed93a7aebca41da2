package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import via.rider.controllers.PoiSuggestionsController
import via.rider.infra.utils.ListUtils
import via.rider.managers.AppSettings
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
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class,
		OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class,
		ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class,
		ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class,
		MapMoveStartedEvent::class, MapMoveFinishedEvent::class, MapMoveCanceledEvent::class,
		ResetOriginEvent::class, ResetDestinationEvent::class,
		ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class,
		DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class,
		OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class,
		ClickIdleAddPassengerEvent::class, ClickIdleRemovePassengerEvent::class,
		OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class,
		PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class,
		ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class,
		MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class,
		DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class,
		ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class,
		ClickInactiveManualSelectionOriginDialogButtonEvent::class,
		ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
		ClickSetDestinationEvent::class,
		ManualSelectionDestinationResponseEvent::class, ManualSelectionDestinationErrorEvent::class,
		ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
		ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class,
		ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class,
		PoiSelectedEvent::class, DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
		MapMoveToDropoffSuggestionFinishedEvent::class,
		ClickMapMarkerEvent::class, PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
		DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
		ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
		ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
		ClickIdleChangePlusOneTypesDoneEvent::class,  IdlePlusOneTypesErrorEvent::class,
        ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
		OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class, ClickDestinationOutOfZoneButtonEvent::class,
		ClickAddDestinationSuggestionToFavoriteEvent::class, ClickAddOriginSuggestionToFavoriteEvent::class,
		AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
		AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class,
		ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
		ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class,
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
class IdleEventHandler : BaseIdleEventHandler, RiderEventHandler {

    private val poiSuggestionsController: PoiSuggestionsController

	override fun handleClickExitAppDialogPositive(state: State<*>, event: ClickExitAppDialogPositiveEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		return stateMachine.buildState(State.builder(IdleExitAppState::class.java).setPayload(payload))
	}

    override fun handleWavToggleUpdateResponse(state: State<*>, event: WavToggleUpdateResponseEvent): State<*> {
        // Pops rather than peeks, so the saved state is used once and a later response cannot
        // restore it again. The key string must match the one used by the confirmation handler and
        // by whoever saved the state.
        val savedPreviousState = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        if (savedPreviousState != null) {
            // Rebuilds the state that was saved before the toggle, with that state's own payload,
            // not the current payload.
            return buildState(savedPreviousState.javaClass, savedPreviousState.payload)
        }

        // In case we somehow lost the previous state in the meanwhile
        return buildState(WavToggleConfirmationDialogState::class.java, fromState(state))
    }

    override fun handleClickPositiveWavConfirmation(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        val payload: IdleStatePayload = fromState(state)
        // Only peeks at the saved state here, because the response handler still needs it
        // afterwards to return there.
        val savedPreviousState = stateMachine.getSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        // Picks the requesting state that matches where the user came from, so that state can be
        // restored later. Any other saved state, or none, falls through to the origin variant.
        if (savedPreviousState is SetOnMapOriginState) {
            return buildState(RequestingWavToggleInSetOnMapOriginState::class.java, payload)
        } else if (savedPreviousState is SetOnMapDestinationState) {
            return buildState(RequestingWavToggleInSetOnMapDestinationState::class.java, payload)
        } else if (savedPreviousState is SetDestinationState) {
            return buildState(RequestingWavToggleInDestinationState::class.java, payload)
        } else {
            return buildState(RequestingWavToggleInOriginState::class.java, payload)
        }
    }

	// Moves the idle flow to match a bottom-sheet change. Prescheduling and proposal states are
	// returned unchanged. When the sheet state equals the event's state, the same state class is
	// rebuilt with the current payload. Otherwise the new sheet state is stored first, and the
	// result depends on whether the sheet is dragging, collapsed or in another state.
	override fun handlePickupDropoffBottomStateChanged(state: State<*>, event: PickupDropoffBottomStateChangedEvent): State<*> {
		val newState: State<*>
		// Keeps the current concrete class so the unchanged-flow branches rebuild the same state
		// type with an updated payload.
		val newStateClass = state.javaClass as Class<out IdleState<*>?>
		val payload: IdleStatePayload = fromState(state)
		if (state is PrescheduleState || state is ProposalState) {
			newState = state
		} else {
			// The comparison is done before setBottomSheetState, so that a repeated event with the
			// same value takes the no-op branch below.
			val corePayload: CorePayload = payload.corePayload
			val bottomSheetState = corePayload.bottomSheetState
			if (bottomSheetState != event.payload) {
				payload.setBottomSheetState(event.payload)
				// While dragging, the state class is not changed. Edit states get their edit
				// payload, so edit-specific fields survive the rebuild.
				if (payload.isBottomSheetDragging()) {
					var newStatePayload: IdleStatePayload = payload
					if (state is EditIdleAddressStateInterface) {
						newStatePayload = getEditIdleAddressPayload(state)
					}
					newState = stateMachine.buildState(State.builder(newStateClass).setPayload(newStatePayload))
				} else {
					val settingsManager: AppSettings = repositoriesContainer.settingsManager
					// Dropoff-first mode reverses the default field order, and it decides which
					// edit state opens when the sheet expands.
					val isPickupFirst = !settingsManager.isDropoffFirstEnabled()
					if (payload.isBottomSheetCollapsed()) {
						// Collapsing inside a set-on-map flow must not leave that flow.
						if (state is SetOnMapInterface) { // keep user in set on map flows
							newState = stateMachine.buildState(State.builder(newStateClass).setPayload(payload))
						} else {
							var stateToClear: Class<out IdleState<*>>? = null
							// Without an origin there is nothing to fall back to, so the origin is
							// reset to the default location and the destination is cleared. Saved
							// edit states are removed from history so an old edit screen is not
							// restored. The last-known-location state is passed so buildIdleState
							// can clear it.
							if (payload.getOriginLatLng() == null) {
								payload.setOriginLatLng(getDefaultLocation())
								payload.setDestinationLatLng(null)
								payload.setDestinationAddress(null)
								stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
								stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
								stateToClear = SetOriginLastKnownLocationState::class.java
							}
							newState = buildIdleState(payload, isPickupFirst, stateToClear, false)
						}
					} else {
						if (state is SetOnMapInterface) {
							newState = stateMachine.buildState(State.builder(newStateClass).setPayload(payload))
						} else {
							// Expanding outside set-on-map opens an edit-address state. The core
							// payload and in-zone flag are read now because the payload may be
							// replaced by a saved one below.
							var editIdleAddressStatePayload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
							val previousCorePayload = editIdleAddressStatePayload.getCorePayload()
							val initialInZoneStatus = editIdleAddressStatePayload.isInZone()
							val editAddressStateClass: Class<out IdleState<*>?>
							// An edit state that is already open keeps its own class. Otherwise
							// the destination editor opens only in dropoff-first mode while in
							// zone, and every other case opens the origin editor.
							if (state is EditDestinationAddressState ||
									state is EditOriginAddressState) {
								editAddressStateClass = newStateClass
							} else {
								if (!isPickupFirst && initialInZoneStatus) {
									editAddressStateClass = EditDestinationAddressState::class.java
								} else {
									editAddressStateClass = EditOriginAddressState::class.java
								}
							}
							// Reuses a saved edit state of the chosen class to keep the typed text
							// and suggestions. Its core payload is replaced with the current one
							// so map and trip data are not stale.
							val savedEditDestinationAddressState =
									stateMachine.getStateInHistoryByClassType(editAddressStateClass) as EditIdleAddressStateInterface?
							if (savedEditDestinationAddressState != null) {
								editIdleAddressStatePayload = savedEditDestinationAddressState.statePayload as EditIdleAddressStatePayload
								editIdleAddressStatePayload.setCorePayload(previousCorePayload)
							}
							// These are set after a saved payload may have been swapped in, so
							// they always reflect the current expand event and the initial zone
							// status.
							editIdleAddressStatePayload.setKeyboardOpen(true)
							editIdleAddressStatePayload.setBottomSheetState(event.payload)
							editIdleAddressStatePayload.setInZone(initialInZoneStatus)
							// An empty suggestion list or empty input text refills the list with
							// initial suggestions. The boolean passed to getInitialSuggestions
							// selects destination (true) or origin (false).
							if (editAddressStateClass == EditDestinationAddressState::class.java &&
									(ListUtils.isEmpty(editIdleAddressStatePayload.getDestinationAddressesSuggestions()) ||
											TextUtils.isEmpty(editIdleAddressStatePayload.getDestinationAddressInputText()))) {
									//Show the initial suggestions list until they start writing.
									editIdleAddressStatePayload.setDestinationAddressesSuggestions(getInitialSuggestions(true,
											getCorePayload(state)))
							} else {
								// This else also covers the destination-state case where the
								// destination list and text are both filled. In that case the
								// origin suggestions can be refilled instead.
								if (ListUtils.isEmpty(editIdleAddressStatePayload.getOriginAddressesSuggestions()) ||
										TextUtils.isEmpty(editIdleAddressStatePayload.getOriginAddressInputText())) {
										editIdleAddressStatePayload.setOriginAddressesSuggestions(getInitialSuggestions(false,
												getCorePayload(state)))
								}
							}
							newState = stateMachine.buildState(State.builder(editAddressStateClass).setPayload(editIdleAddressStatePayload))
						}
					}
				}
			} else {
				// The sheet state is unchanged, so the same class is rebuilt with the state's
				// existing payload, and setBottomSheetState was never called.
				newState = stateMachine.buildState(State.builder(newStateClass).setPayload(state.payload))
			}
		}
		return newState
	}
}
