package via.rider.statemachine.eventhandlers

import android.location.Address
import app.viewmodel.dialog.AlertDialogPayload
import app.viewmodel.state.StatePayload
import hall.georgia.R
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.frontend.entity.ride.LabeledLocation
import via.rider.model.AddressEntity
import via.rider.model.ProposalDeeplinkWrapper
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
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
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
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,
    ]
)
class IdleEventHandler(
    private val poiSuggestionsController: PoiSuggestionsController,
) :
    AbstractEventHandler(),
    RiderEventHandler {

    private fun handleDeeplink(
        wrapper: ProposalDeeplinkWrapper,
        state: State<*>,
        currentPayload: Any?,
    ): State<*> {

        // Order matters: an invalid link is reported before the ride-phase checks, so a broken
        // link shows the wrong-link message even during pickup or a ride. Only a valid link
        // outside AcceptedState and BoardedState leaves through the early return into
        // ProcessingProposalDeeplinkState.
        val messageResId: Int = if (!wrapper.isValid) {
            R.string.deeplinking_wrong_link_msg
        } else if (state is AcceptedState) {
            R.string.deeplinking_already_in_pickup_msg
        } else if (state is BoardedState) {
            R.string.deeplinking_already_in_ride_msg
        } else {
            // A payload that is already an IdleStatePayload is reused, so edits made earlier in
            // this event are kept. Otherwise one is derived from the state with fromState.
            val idlePayload =
                if (currentPayload is IdleStatePayload) currentPayload else fromState(state)
            return buildState(
                ProcessingProposalDeeplinkState::class.java,
                idlePayload.setProposalDeeplink(wrapper)
            )
        }

        // The dialog payload is attached to currentPayload, while the state is rebuilt from
        // payload, which falls back to the state's own payload when currentPayload is null. With a
        // null currentPayload the dialog is therefore never set, and the state is rebuilt from its
        // existing payload unchanged.
        val payload = currentPayload ?: state.getStatePayload()
        currentPayload.let {
            if (it is StatePayload) {
                it.setAlertDialogPayload(
                    AlertDialogPayload.AlertDialogPayloadBuilder()
                        .messageResId(messageResId)
                        .build()
                )
            }
        }

        // When the map is still loading with a deeplink, the next state comes from
        // getStateAfterMapLoading rather than from rebuilding the same state class. The alert
        // payload set above is still applied to currentPayload in both branches.
        return if (state is MapLoadingWithDeeplinkState) {
            getStateAfterMapLoading(state)
        } else {
            // The same state class is rebuilt with the resolved payload, so the rider stays where
            // they were and the dialog is shown on top.
            stateMachine.buildState(State.builder(state::class.java).setPayload(payload))
        }
    }

    // Chooses the set-on-map variant of the destination polygon request state when the previous
    // state implements SetOnMapInterface, so the flow can return to set-on-map afterwards.
    private val manualSelectionDestinationPolygonStateClass: Class<out IdleState<*>?>
        get() = if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionDestinationPolygonState::class.java
        } else {
            RequestingManualSelectionDestinationPolygonState::class.java
        }

    // Same rule as the destination property, applied to the origin polygon request state.
    private val manualSelectionOriginPolygonStateClass: Class<out IdleState<*>?>
        get() = if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionOriginPolygonState::class.java
        } else {
            RequestingManualSelectionOriginPolygonState::class.java
        }

    // The state saved on a manual selection click wins over the one saved on a map marker click.
    private fun popSavedManualSelectionState(): State<*>? =
        getStateMachine()
            .popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY")
            ?: getStateMachine()
                .popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY")

    private fun applyOriginManualSelection(
        payload: IdleStatePayload,
        selectedLocation: LabeledLocation?,
    ): IdleStatePayload {
        // A null selection leaves the origin latlng and address untouched and only clears the
        // manually-selected flag.
        if (selectedLocation != null) {
            payload.originLatLng = selectedLocation.latlng
            // The polygon must already be set on the payload, because its label is read without a
            // null check. For example, polygon label "Terminal A" and location label "Gate 3" give
            // "Terminal A, Gate 3" as both address lines, with "Terminal A" as the third field.
            val polygon: ServicePolygon = payload.originManuallySelectedPolygon
            val polygonLabel = polygon.label
            val update = "$polygonLabel, ${selectedLocation.label}"
            payload.originAddress = AddressEntity(update, update, polygonLabel)
        }

        // The flag tracks whether a selection was supplied, so a cleared selection always turns it
        // off.
        payload.setIsOriginManuallySelected(selectedLocation != null)

        return payload
    }

    // Returns null when the address has no extras bundle or the bundle has no place id under this
    // key.
    private fun getSuggestedPlaceId(address: Address): String? =
        address.extras?.getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null)

    private fun buildEditOriginAddressState(state: State<*>): State<*> {
        // if state is EditDestination, preserve destination query while switching to
        // EditOrigin.
        val destination = if (state is EditDestinationAddressState) {
            (state.getStatePayload() as EditIdleAddressStatePayload).destinationAddressInputText
        } else {
            null
        }

        // A previous EditOriginAddressState in history is reused so its query and suggestions
        // survive. Only the location, map and zone fields are refreshed from the current state.
        val historyState = stateMachine.getStateInHistoryByClassType(
            EditOriginAddressState::class.java
        ) as EditOriginAddressState?

        val payload = fromState(state)

        return if (historyState != null) {
            val editPayload = historyState.payload as EditIdleAddressStatePayload
            editPayload.originAddress = payload.originAddress
            editPayload.originLatLng = payload.originLatLng
            editPayload.bottomSheetState = payload.bottomSheetState
            editPayload.currentMapLocation = payload.currentMapLocation
            editPayload.isInZone = payload.isInZone
            // Merging happens after originAddress and originLatLng are copied, so the suggestions
            // are computed against the current origin.
            mergeOriginAddressSuggestions(editPayload)
            buildState(historyState.javaClass, editPayload)
        } else {
            // A fresh edit screen opens with the keyboard up and the initial suggestions. Passing
            // false to getInitialSuggestions selects the non-destination list.
            payload.setKeyboardOpen(true)
            val editPayload = EditIdleAddressStatePayload(payload)
            editPayload.setOriginAddressesSuggestions(getInitialSuggestions(false, getCorePayload(state)))
            // The preserved destination text is applied only on the fresh-state path. When the
            // edit state is reused from history, it keeps its own destinationAddressInputText.
            editPayload.destinationAddressInputText = destination
            // setReuseLastState(true) asks the state machine to reuse the last state instance
            // where it can, instead of stacking a new one.
            getStateMachine().buildState(
                State.builder(EditOriginAddressState::class.java)
                    .setPayload(editPayload)
                    .setReuseLastState(true)
            )
        }
    }
}
