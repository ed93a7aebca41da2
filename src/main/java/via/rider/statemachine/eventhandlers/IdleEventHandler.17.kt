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
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Only event classes listed here are routed to this handler. A handle method added for an event
 * missing from this list is never called, and removing an entry silently stops its handling.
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
                PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
        ]
)
/**
 * This handles events while the rider is in the idle flow. Most events rely on defaults from
 * AbstractEventHandler or RiderEventHandler. Only the overrides below change behaviour.
 */
class IdleEventHandler : AbstractEventHandler(), RiderEventHandler {

    // Variables are read from the incoming state before delegation, so PaymentViewEventHandler
    // works on this state's payload. The state it returns becomes the next state.
    override fun handlePaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> {
        val vars = fromState(state)
        return PaymentViewEventHandler(stateMachine, state, vars).onPaymentMethodClicked(event)
    }

    // This uses the same delegation as the payment click: a new PaymentViewEventHandler per event,
    // built from the current state and its payload.
    override fun handleProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        val vars = fromState(state)
        return PaymentViewEventHandler(stateMachine, state, vars).onProfileSwitcherClicked(event)
    }

    // Restores the state saved on the map marker click, or goes back to setting the origin or destination
    override fun handleClickDismissPoiSelectionAnimationFinished(state: State<*>,
           event: ClickDismissPoiSelectionAnimationFinishedEvent):
            State<*> {

        // Pop from the key value store
        val typeAndPayload = stateMachine.popSavedPreviousStateByKey(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY")
        // A null result means no entry was saved under the key, or it was already popped. Because
        // the pop removes the entry, a second dismiss finish falls through to the marker-state
        // checks below.
        if (typeAndPayload != null) {
            // Only an IdleStatePayload carries the origin fields copied below. Any other payload
            // type takes the else branch, which builds from the saved entry without merging
            // anything into the current payload.
            if (typeAndPayload.payload is IdleStatePayload) {
                val payload = fromState(state)
                // The current state's payload is the base, and only the origin fields are
                // overwritten from the saved one. Destination and every other field keep their
                // current values. A null saved value overwrites the current value with null.
                payload.setOriginLatLng((typeAndPayload.payload as? IdleStatePayload)?.originLatLng)
                payload.setOriginAddress((typeAndPayload.payload as? IdleStatePayload)?.originAddress)
                payload.setOriginFavorite((typeAndPayload.payload as? IdleStatePayload)?.originFavorite)
                payload.setOriginPoiEntity((typeAndPayload.payload as? IdleStatePayload)?.originPoiEntity)
                (typeAndPayload.payload as? IdleStatePayload)?.originManuallySelectedPolygon
                        ?.let(payload::setOriginSelectedPolygon)

                // The merged current payload is passed in, so the built state carries the restored
                // origin together with the current destination. The third argument is false here
                // but true in the non-payload branch.
                return buildState(typeAndPayload.javaClass, payload, false)
            } else {
                // No payload is merged here. The boolean passed is the opposite of the one in the
                // payload branch.
                return buildState(typeAndPayload.javaClass, true)
            }
        }

        // This is reached only when nothing was saved under the key. Origin marker states, both
        // plain and on-map, return to SetOriginState with setReuseLastState(true), so the last
        // SetOriginState is reused rather than built fresh.
        if (state is OriginPoiMarkerSelectedState || state is OriginOnMapPoiMarkerSelectedState) {
            return stateMachine.buildState(State.builder(SetOriginState::class.java).setReuseLastState(true))
        } else if (state is DestinationPoiMarkerSelectedState
                || state is DestinationOnMapPoiMarkerSelectedState) {
            // This is the same fallback for the two destination marker states, which return to a
            // reused SetDestinationState.
            return stateMachine.buildState(State.builder(SetDestinationState::class.java).setReuseLastState(true))
        }

        // Any other state is returned unchanged, so the event is a no-op outside the four POI
        // marker states when no saved entry exists.
        return state

    }
}
