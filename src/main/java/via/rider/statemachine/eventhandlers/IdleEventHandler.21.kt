package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.CameraPosition
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.utils.ObjectUtils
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
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.util.GeoUtils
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
    ],
)
/**
 * Handles every event listed in the annotation for the idle flow. Handlers not overridden here
 * come from BaseIdleEventHandler.
 */
class IdleEventHandler(
    private val poiSuggestionsController: PoiSuggestionsController
) : BaseIdleEventHandler(), RiderEventHandler {
    // Any suggestion result with details leads to SetOriginState, whatever the current idle
    // sub-state is. The event's own contents are not read here.
    override fun onOriginSuggestionsWithDetails(state: State<*>, event: OriginSuggestionsWithDetailsEvent): State<*> {
        // Reuse is turned off so a new SetOriginState is built from the current payload even if
        // one already exists.
        return stateMachine.buildState(
            State.builder(SetOriginState::class.java).setPayload(fromState(state)).setReuseLastState(false),
        )
    }

    // Sets the origin to the point under the map centre, then lets stateAfterOriginSet choose the
    // next state.
    override fun onClickSetOrigin(state: State<*>, event: ClickSetOriginEvent): State<*> {

        val payload = fromState(state)

        event.payload.run {
            // The origin is taken from the map centre at click time, not from any earlier address
            // lookup. The same Google-style value is passed on to stateAfterOriginSet.
            val currentLatLng = currentMapLocation.googleStyleLatLng

            // Stores the frontend LatLng converted from the Google one. Both forms describe the
            // same point.
            payload.originLatLng = GeoUtils.fromGoogleLatLng(currentLatLng)

            // The return inside run exits onClickSetOrigin itself, not just the lambda.
            return stateAfterOriginSet(state, payload, currentLatLng)
        }
    }

    // Adds one passenger, or opens the plus-one type editor when that feature toggle is on.
    override fun onClickIdleAddPassenger(state: State<*>, event: ClickIdleAddPassengerEvent): State<*> {

        val payload = fromState(state)

        // When plus-one types are enabled, the plain counter is skipped and control moves to the
        // type-picking state. The passenger count is left unchanged here.
        return if (repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled) {

            stateMachine.buildState(
                State.builder(IdleChangePlusOneTypesState::class.java).setPayload(payload)
            )
        } else {
            val oldPassengersCount = payload.passengersCount

            // Strictly less than, so the count tops out at exactly the allowed maximum. For
            // example, with a maximum of 4, a count of 3 becomes 4, and a count of 4 stays at 4.
            if (oldPassengersCount < repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount) {

                val newPassengersCount = oldPassengersCount + 1

                payload.passengersCount = newPassengersCount
                // Logged only after the payload holds the new value, with the new count passed
                // first and the old count second.
                logPassengerCountUpdate(newPassengersCount, oldPassengersCount)

                // The current state is rebuilt with reuse turned off, so the updated passenger
                // count goes out through a fresh state of the same class.
                stateMachine.buildState(
                    State.builder(state.javaClass).setPayload(payload).setReuseLastState(false),
                )
            } else {
                // At the limit the same state instance is returned, so no new state is built and
                // no count change is logged.
                state
            }
        }
    }

    override fun onClickIdleEnableLocationServicesDialogNegative(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogNegativeEvent
    ): State<*> {
        // Dismissing the location-services dialog goes back to whatever state came before it, with
        // no change to the payload.
        return stateMachine.previousState
    }

    override fun onClickDestinationWhitelistSelected(state: State<*>, event: ClickDestinationWhitelistSelectedEvent): State<*> {
        // The null third argument is passed to applyDestination as is, and the destination comes
        // from the whitelist entry in the event payload.
        return buildState(
            State.builder(SetDestinationState::class.java).setPayload(applyDestination(state, event.payload, null)),
        )
    }

    // Switches to the map-moving variant of the current origin/destination state.
    override fun onMapMoveStarted(state: State<*>, event: MapMoveStartedEvent): State<*> {

        // The cast assumes every MapMoveStartedEvent carries a CameraPosition. Any other payload
        // type throws ClassCastException before any state is built.
        val mapLocation = LatLng(
            (event.payload as CameraPosition).target.latitude,
            (event.payload as CameraPosition).target.longitude
        )

        // The payload is filled in before the branch is picked, so every branch that builds a
        // state carries the camera target as currentMapLocation.
        val payload = fromState(state)
        payload.currentMapLocation = mapLocation

        return when {

            // Checked by instanceof, not by exact class, so subclasses of this waiting state also
            // stay in it. The state is rebuilt with the updated map location, so the wait keeps
            // going while the camera moves.
            ObjectUtils.isInstanceOfAny(state, WaitingForMapMovingToPreviousOriginLocationState::class.java) -> {
                stateMachine.buildState(
                    State.builder(WaitingForMapMovingToPreviousOriginLocationState::class.java).setReuseLastState(false)
                        .setPayload(payload),
                )
            }

            // The branches below compare exact classes. A subclass of any listed state will not
            // match here and falls through to the else branch, which leaves the state unchanged.
            state.javaClass == SetOriginState::class.java ||
            state.javaClass == EditOriginAddressState::class.java ||
            state.javaClass == RequestingOriginAddressPlaceDetailsState::class.java -> {

                // All three origin states (set, editing the address, and waiting for place
                // details) fall back to the same map-moving state, so a drag cancels the edit or
                // lookup view.
                stateMachine.buildState(
                    State.builder(SetOriginMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            state.javaClass == SetDestinationState::class.java ||
            state.javaClass == EditDestinationAddressState::class.java ||
            state.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java -> {

                // The destination states follow the same rule as the origin states: dragging the
                // map leaves them for SetDestinationMapMovingState.
                stateMachine.buildState(
                    State.builder(SetDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            state.javaClass == SetOnMapDestinationState::class.java ||
            state.javaClass == SetOnMapDestinationAfterOriginSetState::class.java -> {

                // Both set-on-map destination variants, before and after the origin is set, move
                // into one map-moving state.
                stateMachine.buildState(
                    State.builder(SetOnMapDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            state.javaClass == SetOnMapOriginState::class.java ||
            state.javaClass == SetOnMapOriginAfterDestinationSetState::class.java -> {
                // Both set-on-map origin variants, before and after the destination is set, move
                // into one map-moving state.
                stateMachine.buildState(
                    State.builder(SetOnMapOriginMapMovingState::class.java).setReuseLastState(false)
                        .setPayload(payload)
                )
            }

            else -> {
                // Returns the machine's current state, not the state that was passed in. The map
                // location written to the payload above is not used on this path.
                stateMachine.state
            }
        }
    }
}
