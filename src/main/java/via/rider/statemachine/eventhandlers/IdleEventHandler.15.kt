package via.rider.statemachine.eventhandlers

import java.util.Arrays
import via.rider.controllers.PoiSuggestionsController
import via.rider.model.RequestedPickupDropoffEvent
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
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.annotations.AutoEventHandler

/*
 * Handles idle-state events such as origin and destination selection, persona changes
 * and location-button clicks, and builds the resulting idle or destination-edit states.
 */
@AutoEventHandler(
    events = [
        KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class,
        OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class,
        ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class,
        ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class,
        MapMoveStartedEvent::class, MapMoveFinishedEvent::class, MapMoveCanceledEvent::class,
        ResetOriginEvent::class, ResetDestinationEvent::class,
        ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class,
        DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class,
        OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class,
        ClickIdleAddPassengerEvent::class, ClickIdleRemovePassengerEvent::class,
        OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class,
        PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class,
        ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class, MapReadyEvent::class,
        ClickIdleCurrentLocationButtonEvent::class, DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class,
        ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class,
        ClickInactiveManualSelectionOriginDialogButtonEvent::class,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
        ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class,
        ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class,
        ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class,
        DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
        MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class,
        PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
        DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
        ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
        ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
        ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class,
        ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
        OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class,
        ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class,
        ClickAddOriginSuggestionToFavoriteEvent::class,
        AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddedFavoriteFinishedEvent::class, ClickToolbarWavButtonEvent::class,
        ClickPositiveWavConfirmationEvent::class, ClickNegativeWavConfirmationEvent::class,
        WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class, ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
        ClickIdleEnableLocationServicesDialogPositiveEvent::class, ClickIdleEnableLocationServicesDialogNegativeEvent::class,
        PickupDropoffBottomStateInitEvent::class, ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
        ShowOriginManualSelectionBeforeProposalEvent::class, UpdatedPermittedAreasInEditOriginAddressEvent::class, UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class, UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
        ClickRefreshEmailVerificationEvent::class, ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class,
        RefreshViewModelsFromLegacyEvent::class,
        PlusOneTypesLoadingInTheBackgroundEvent::class, PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
    ]
)
class IdleEventHandler(private val poiSuggestionsController: PoiSuggestionsController) : AbstractEventHandler(),
    RiderEventHandler {

    companion object {
    }


    // Handles picking an entry from the origin whitelist list: applies it as the origin, records
    // the pickup type for analytics and returns the destination-edit state.
    override fun handleClickOriginWhitelistSelected(
        state: State<*>,
        event: ClickOriginWhitelistSelectedEvent
    ): State<*> {

        val payload = stateFromState(state)

        // The chosen whitelist entry is copied into the payload before anything reads
        // payload.originLatLng below; the polygon lookup, the analytics tag and the
        // destination-edit camera target all depend on this order.
        applyOriginManualSelection(payload, event.payload)
        // The lookup uses the origin after applyOriginManualSelection has run, so it reflects the
        // whitelisted point just chosen; moving this line above that call would classify the
        // previous origin instead.
        val originServicePolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(payload.originLatLng.googleStyleLatLng)
        // The pickup type is "airport" only when the polygon at the origin exists and is flagged
        // as an airport; a null polygon (origin outside every manual-selection polygon) falls
        // through to "manual_selection". It is written into the shared analytics context, so it
        // tags whatever pickup/dropoff request is reported later, not just this transition.
        RequestedPickupDropoffEvent.getFromAnalyticsContext().setPickupTypeInType(if (originServicePolygon?.isAirport == true) "airport" else "manual_selection")
        // After a whitelist origin is picked the flow moves straight on to editing the
        // destination, centred on the new origin converted to a Google-style LatLng.
        return buildDestinationEditState(payload, GeoUtils.toGoogleLatLngFromLatLng(payload.originLatLng))
    }

    // Persona-change failures are not resolved here; they are passed to a PaymentViewEventHandler
    // built for this state and payload, and whatever state it returns becomes the next state.
    override fun handleChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        // Copied into a local so the helper receives the current machine reference at the moment
        // of the call.
        val stateMachine = stateMachine
        val payload = stateFromState(state)
        val paymentViewEventHandler = PaymentViewEventHandler(stateMachine, state, payload)
        return paymentViewEventHandler.onChangePersonaError(event)
    }

    // Rebuilds the idle state when the pickup/dropoff bottom sheet is first set up, including when
    // arriving from PrescheduleState.
    override fun handlePickupDropoffBottomStateInit(state: State<*>, event: PickupDropoffBottomStateInitEvent): State<*> {

        var payload = stateFromState(state)
        // The bottom sheet state is forced to 4 on every init, whatever the previous state's
        // payload held.
        payload.setBottomSheetState(4)
        // Origin-first ordering is the inverse of the dropoff-first setting, so turning that
        // setting on makes the idle state open with the destination step first.
        val isOriginPickupFirst = !repositoriesContainer.settingsManager.isDropoffFirstEnabled
        // An existing map location is kept; only a missing one is filled in. When it is missing
        // and the previous state is not PrescheduleState, it stays null and buildIdleState
        // receives it as null.
        if (payload.currentMapLocation == null) {
            if (state is PrescheduleState) {
                // The cast assumes every PrescheduleState carries a PrescheduleStatePayload; any
                // other payload type would throw ClassCastException here.
                payload.currentMapLocation = (state.getPayload() as PrescheduleStatePayload).currentMapLocation
            }
        }
        // The null and true arguments are passed unchanged to buildIdleState; their effect is
        // defined there.
        return buildIdleState(payload, isOriginPickupFirst, null, true)
    }

    // These pairs are the IdleState cases, map movement, back button, payment and persona changes,
    // that this handler claims directly. Most events listed in the annotation are absent from this
    // list, so adding a handler method alone does not register its pair here.
    override fun getHandledStateEventPairs(): List<StateEventPair> {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove pairs from the
        // result.
        return Arrays.asList(
            StateEventPair(IdleState::class.java, MapMoveStartedEvent::class.java),
            StateEventPair(IdleState::class.java, MapMoveCanceledEvent::class.java),
            StateEventPair(IdleState::class.java, MapMoveFinishedEvent::class.java),
            StateEventPair(IdleState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(IdleState::class.java, PaymentMethodClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ProfileSwitcherClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaRequestSent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaErrorEvent::class.java),
            StateEventPair(IdleState::class.java, PersonaChangeResponseEvent::class.java)
        )
    }
}
