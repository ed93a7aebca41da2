package via.rider.statemachine.eventhandlers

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
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Each event class listed here needs a matching handle method in this class or its base. Removing
 * an entry stops this handler from receiving that event even if the method remains.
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
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {

    companion object {
        /**
         * Key shared by whatever saves the state before the WAV confirmation and by the
         * negative-confirmation handler that pops it. Both sides must use this exact string, or
         * the saved state is never found.
         */
        const val WAV_TOGGLE_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"

        /**
         * Always returns a usable IdleStatePayload. The current payload is reused only when it
         * reports itself as idle, so callers mutate and rebuild it in place. Any other payload, or
         * a null one, is replaced by a fresh default, which drops whatever that payload held.
         */
        private fun fromState(state: State<*>): IdleStatePayload {
            return if (state.payload?.isIdleStatePayload() == true) {
                // The non-null assertion and cast rest on the isIdleStatePayload() check just
                // above. If that check returns true for a non-idle payload, the cast throws
                // ClassCastException.
                state.payload!! as IdleStatePayload
            } else {
                IdleStatePayload()
            }
        }
    }

    // Marks the persona change on the payload and rebuilds the same state class, so the current
    // screen stays put but sees the flag. The flag is only ever set to true here.
    override fun handleActivePersonaChanged(
        state: State<*>,
        event: OnActivePersonaChangedEvent
    ): State<*> {
        val idleStatePayload = fromState(state)
        // setActivePersonaChanged is called for its side effect on the payload object; its return
        // value is not used.
        idleStatePayload.setActivePersonaChanged(true)
        return buildState(state.javaClass, idleStatePayload)
    }

    // Maps the camera zone status onto the idle payload while keeping the current state class.
    // InZone and OutOfZone both clear the out-of-zone text and differ only in the in-zone flag.
    // OutOfPermitted also stores its button text. Any other status, including null, returns the
    // state unchanged and rebuilds nothing.
    override fun handleCameraInZoneChanged(state: State<*>, event: CameraInZoneChangedEvent): State<*> {
        val inZoneStatus = event.payload
        if (inZoneStatus is InZone) {
            val idleStatePayload = fromState(state)
                .setOutOfZoneText(null)
                .setInZone(true)
            return stateMachine
                .buildState(State.builder(state.javaClass).setPayload(idleStatePayload))
        } else if (inZoneStatus is OutOfZone) {
            val idleStatePayload = fromState(state)
                .setOutOfZoneText(null)
                .setInZone(false)
            return stateMachine
                .buildState(State.builder(state.javaClass).setPayload(idleStatePayload))
        } else if (inZoneStatus is OutOfPermitted) {
            // OutOfPermitted is the only branch that sets a non-null out-of-zone text, so the UI
            // can tell it apart from a plain OutOfZone status.
            val idleStatePayload = fromState(state)
                .setOutOfZoneText(inZoneStatus.buttonText)
                .setInZone(false)
            return stateMachine
                .buildState(State.builder(state.javaClass).setPayload(idleStatePayload))
        }
        // Statuses matching none of the three types fall through here, so no new state is emitted
        // for them.
        return state
    }

    // Accepting the location-services dialog returns to whatever state the machine recorded as
    // previous, rather than building a new one.
    override fun handleClickIdleEnableLocationServicesDialogPositive(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogPositiveEvent
    ): State<*> {
        return stateMachine.previousState
    }

    // Arriving destination suggestions always move the flow to SetDestinationState and carry the
    // current idle payload over. setReuseLastState(false) makes the carried payload win over any
    // payload SetDestinationState last held.
    override fun handleDestinationSuggestionsWithDetails(
        state: State<*>,
        event: DestinationSuggestionsWithDetailsEvent
    ): State<*> {
        return stateMachine.buildState(
            State.builder(SetDestinationState::class.java)
                .setPayload(fromState(state))
                .setReuseLastState(false)
        )
    }

    // Declining the WAV confirmation restores whatever state was saved under
    // WAV_TOGGLE_SAVED_STATE_KEY, keeping that state's own class and payload. The pop removes the
    // entry, so a second decline without a fresh save reaches the fallback branch.
    override fun handleClickNegativeWavConfirmation(
        state: State<*>,
        event: ClickNegativeWavConfirmationEvent
    ): State<*> {
        // Without a saved state the confirmation dialog is shown again
        return stateMachine.popSavedPreviousStateByKey(WAV_TOGGLE_SAVED_STATE_KEY)
            ?.let {
                // The restored state is rebuilt from the saved class and payload instead of the
                // current state. Any idle payload changes made while the dialog was open are
                // dropped.
                buildState(it.javaClass, it.payload)
            } ?: buildState(WavToggleConfirmationDialogState::class.java, fromState(state))
    }

    override fun handleClickInactiveManualSelectionDestinationDialogButton(
        state: State<*>,
        event: ClickInactiveManualSelectionDestinationDialogButtonEvent,
    ): State<*> {
        // The inner `return` inside `let` exits the method directly, so the Elvis fallback never
        // runs when a saved manual-selection state exists. Without a saved state, the flow falls
        // back to SetDestinationState, reusing its last payload.
        return popSavedManualSelectionState()
            ?.let {
                return buildState(
                    State.builder(it.javaClass).setReuseLastState(true),
                )
            } ?: stateMachine.buildState(
            State.builder(SetDestinationState::class.java)
                .setReuseLastState(true),
        )
    }

    // A canceled marker animation rebuilds the current state class with setReuseLastState(true)
    // and sets no payload, relying on the last stored state for that class.
    override fun handleClickMapMarkerAnimationCanceled(
        state: State<*>,
        event: ClickMapMarkerAnimationCanceledEvent,
    ): State<*> {
        return stateMachine.buildState(
            State.builder(state.javaClass).setReuseLastState(true),
        )
    }
}
