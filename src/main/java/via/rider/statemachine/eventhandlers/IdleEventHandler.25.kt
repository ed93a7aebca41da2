package via.rider.statemachine.eventhandlers

import androidx.lifecycle.ProcessLifecycleOwner
import app.viewmodel.dialog.AlertDialogPayload
import via.rider.ViaRiderApplication
import via.rider.callbacks.CorePayloadProvider
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.utils.ListUtils
import via.rider.model.AddressEntity
import via.rider.model.ManualSelectionInactiveDialogDetails
import via.rider.repository.RepositoryManager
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
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.util.GeoUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Handles events related to the IdleState.
 *
 * Selects the payload from either an IdleStatePayload or the CorePayload of a payload that provides one.
 * Otherwise, creates a new default IdleStatePayload.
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
        ],
    )
/**
 * The primary constructor accepts the controller directly so a different instance can be supplied.
 */
class IdleEventHandler(
    stateMachine: StateMachine,
    private val poiSuggestionsController: PoiSuggestionsController,
) : AbstractEventHandler(stateMachine), RiderEventHandler {

    // This secondary constructor lets the state machine build the handler from the StateMachine
    // alone. It creates its own PoiSuggestionsController, tied to the application instance and the
    // process-wide lifecycle owner, so the controller lives as long as the process rather than a
    // single screen.
    constructor(stateMachine: StateMachine) : this(
        stateMachine,
        PoiSuggestionsController(
            ViaRiderApplication.getInstance(),
            RepositoryManager(ViaRiderApplication.getInstance()),
            ProcessLifecycleOwner.get()
        )
    )

    override fun handleClickManualSelectionDestinationListDialogCloseButtonEvent(
        state: State<*>,
        event: ClickManualSelectionDestinationListDialogCloseButtonEvent
    ): State<*> {
        // If there is a previous state, the dialog's close button returns there and reuses its
        // last instance. The event payload is ignored in that case.
        val previousState = getPreviousState()
        return if (previousState != null) {
            buildState(State.builder(previousState.javaClass).setReuseLastState(true))
        } else {
            // With no previous state, the flow goes forward to SetDestinationState instead.
            val idleStatePayload = getIdleStatePayload(state)
            // When the event carries a payload, its label is used for all three AddressEntity
            // fields. No other address data is available from this event.
            if (event.payload != null) {
                val label = event.payload.label
                // This overwrites any destination already held by the payload.
                idleStatePayload.destinationAddress = AddressEntity(label, event.payload.label, event.payload.label)
            }
            buildState(State.builder(SetDestinationState::class.java).setPayload(idleStatePayload))
        }
    }

    override fun handleManualSelectionOriginResponseEvent(
        state: State<*>,
        event: ManualSelectionOriginResponseEvent
    ): State<*> {
        val payload = getIdleStatePayload(state)
        val response: ManualSelectionWhitelistsResponse = event.payload
        // An inactive service short-circuits the flow: the whitelist is ignored and only the
        // server's header and body text are kept for the inactive dialog.
        return if (!response.isServiceActive) {
            payload.manualSelectionInactiveDialogDetails = ManualSelectionInactiveDialogDetails(
                response.serviceInactiveErrorHeader,
                response.serviceInactiveErrorBody
            )
            // The inactive dialog details are written onto the payload before the state is built,
            // because the new state reads them from that payload.
            stateMachine.buildState(State.builder(ManualSelectionInactiveOriginState::class.java).setPayload(payload))
        } else {
            val whitelistLocations = response.locations
            // A list is shown only when the response has two or more locations. An empty or null
            // list and a single location both go to the else branch, so the rider never sees a
            // one-item picker.
            if (!ListUtils.isEmpty(whitelistLocations) && whitelistLocations.size != 1) {
                // The full response is stored, not just the location list, so the picker state can
                // read every field the server returned.
                payload.whitelistResponse = event.payload
                // The map position is taken from the current origin before the picker state is
                // built, so the list opens centred on the existing pickup.
                payload.currentMapLocation = payload.originLatLng
                stateMachine.buildState(State.builder(ShowManualSelectionOriginState::class.java).setPayload(payload))
            } else {
                // No list to choose from: apply the single location (if any) directly
                applySelectedLocation(payload, if (!ListUtils.isEmpty(whitelistLocations)) whitelistLocations[0] else null)
                // This runs after applySelectedLocation so that originLatLng reflects the location
                // just chosen.
                handleOriginLocation(payload, GeoUtils.toLatLng(payload.originLatLng))
            }
        }
    }

    override fun handleIdlePlusOneTypesErrorEvent(state: State<*>, event: IdlePlusOneTypesErrorEvent): State<*> {
        // The error dialog is attached to the payload before the dialog state is built from it.
        val idleStatePayload = applyErrorDialog(state, event)
        return stateMachine.buildState(
            State.builder(IdleChangePlusOneTypesErrorDialogState::class.java).setPayload(idleStatePayload)
        )
    }

    override fun handleClickOriginAddressViewEvent(state: State<*>, event: ClickOriginAddressViewEvent): State<*> {
        // Editing the origin does not open the editor directly. It first goes through a state that
        // updates permitted areas, using an edit payload built from the current state.
        val editIdleAddressStatePayload: EditIdleAddressStatePayload = createEditIdleAddressStatePayload(state)
        return stateMachine.buildState(
            State.builder(UpdatePermittedAreasInClickToEditOriginAddressState::class.java)
                .setPayload(editIdleAddressStatePayload)
        )
    }

    override fun handleKeyboardVisibilityChangeEvent(state: State<*>, event: KeyboardVisibilityChangeEvent): State<*> {
        val isKeyboardOpen = event.payload
        val payload = state.payload
        // Only Idle and Proposal payloads are checked for a CorePayload here. For any other
        // payload the keyboard flag is not recorded, but the state is still rebuilt.
        val corePayload: CorePayload? = if (payload is IdleStatePayload) {
            (state.payload as IdleStatePayload).corePayload
        } else if (payload is ProposalStatePayload) {
            (state.payload as ProposalStatePayload).corePayload
        } else {
            null
        }
        if (corePayload != null) {
            // The CorePayload is changed in place, so the rebuilt state below carries the new flag
            // through the same payload object.
            corePayload.isKeyboardOpen = isKeyboardOpen
        }
        // The state is rebuilt with its own class and payload, so the event never changes which
        // state is active.
        return buildState(state.javaClass, payload)
    }

    // The supported events are the ones listed in the AutoEventHandler annotation on this class. A
    // new handle method has no effect until its event class is added there.
    override fun getHandledEvents(): List<Class<out Event<*>?>?> {
        return getSupportedEvents(this)
    }

    // Dispatch is generated from the annotation. A null result means the event produced no state
    // from this handler.
    override fun handleEvent(state: State<*>, event: Event<*>): State<*>? {
        return dispatchEvent(this, state, event)
    }

    companion object {

        /**
         * The returned payload may be the state's own object. Callers that set fields on it are
         * changing the current state's payload in place, not a copy.
         */
        private fun getIdleStatePayload(state: State<*>): IdleStatePayload {
            val payload: IdleStatePayload = when {
                // The payload is reused only when three things hold: the state is an IdleState, it
                // has a payload, and its declared payload type can hold an IdleStatePayload. Any
                // other state falls through to the branches below.
                IdleState::class.java.isAssignableFrom(state::class.java) && state.getPayload() != null &&
                        state.getPayloadClassType().isAssignableFrom(IdleStatePayload::class.java) ->
                    state.getPayload() as IdleStatePayload

                // States whose payload exposes a CorePayload get a fresh IdleStatePayload wrapped
                // around that same CorePayload. The shared core data (for example the keyboard
                // flag) carries over, while idle-only fields start from their defaults.
                state.getPayload() != null && state.getPayload() is CorePayloadProvider -> {
                    val payloadProvider = state.getPayload() as CorePayloadProvider
                    val corePayload: CorePayload = payloadProvider.corePayload
                    IdleStatePayload(corePayload = corePayload)
                }

                else -> {
                    // This is the last fallback, when there is no payload and no
                    // CorePayloadProvider. It logs an error and still returns a usable payload, so
                    // callers never get null. All core data is reset to a new CorePayload.
                    getLogger().error("getIdleStatePayload() state was not BaseIdleState")
                    val corePayload: CorePayload = CorePayload()
                    IdleStatePayload(corePayload = corePayload)
                }
            }

            return payload
        }

        /**
         * The dialog message is the exception's message. If the event has no exception, or the
         * exception has no message, the dialog is built with a null message.
         */
        fun applyErrorDialog(state: State<*>, event: Event<out Exception?>): IdleStatePayload {
            val statePayload = getIdleStatePayload(state)
            val alertDialogPayloadBuilder =
                AlertDialogPayload.Builder<Any?>()
            alertDialogPayloadBuilder.setMessage(event.payload?.message)
            // This replaces any alert dialog already on the payload. Because getIdleStatePayload
            // may return the live payload, the current state sees the change too.
            statePayload.alertDialogPayload = alertDialogPayloadBuilder.build()
            return statePayload
        }
    }

}
