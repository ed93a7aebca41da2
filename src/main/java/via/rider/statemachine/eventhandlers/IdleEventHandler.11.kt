package via.rider.statemachine.eventhandlers

import via.rider.controllers.PoiSuggestionsController
import via.rider.model.AddressEntity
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler
import via.rider.statemachine.analytics.events.location.SetOriginAnalytics
import via.rider.tracking.MParticleTracker
import app.viewmodel.dialog.AlertDialogPayload
import app.viewmodel.state.StatePayload
import hall.georgia.R
import via.smvvm.payload.IPayloadWithAlertDialog

/**
 * Every event class listed here is routed to this handler. Adding a handler method without listing
 * its event, or the reverse, leaves the event unhandled here.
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

        //Place Details request & response events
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
class IdleEventHandler : BaseIdleEventHandler(), RiderEventHandler {

    // Declared lateinit and not assigned in this class. Reading it before assignment throws
    // UninitializedPropertyAccessException.
    private lateinit var poiSuggestionsController: PoiSuggestionsController

    // Applies a selected POI to whichever end, origin or destination, the current marker selection
    // state refers to.
    override fun handlePoiSelected(originState: State<*>, event: PoiSelectedEvent): State<*> {

        var state = originState
        var payload: IdleStatePayload = originState.fromState()
        val poiEntity = event.payload
        val latLng = poiEntity.latLng
        val geoLocation = GeoUtils.fromGoogleLatLng(latLng)

        // Origin marker states set the origin. Destination marker states set the destination. Any
        // other state is returned as it is, with the POI ignored.
        if (state !is OriginPoiMarkerSelectedState && state !is OriginOnMapPoiMarkerSelectedState) {
            if (state is DestinationPoiMarkerSelectedState || state is DestinationOnMapPoiMarkerSelectedState) {

                // The destination address holds only the POI description. The coordinates are
                // stored separately on the next line.
                payload.destinationAddress = AddressEntity(poiEntity.description)

                payload.destinationLatLng = GeoUtils.fromGoogleLatLng(latLng)

                // The destination came from a POI, not from manual selection, so that flag is
                // cleared and the trip is marked ready for a proposal.
                payload.corePayload.setIsDestinationManuallySelected(false)
                payload.readyForProposal = true
                payload.destinationPoiEntity = poiEntity

                state = getStateMachine().buildState(
                    State.builder(SetDestinationState::class.java).setPayload(payload)
                )
            }
        } else {
            // The payload is taken again from the origin state before origin fields are set. Only
            // the origin fields below are changed on it.
            payload = originState.fromState()

            payload.originLatLng = geoLocation
            payload.originPoiEntity = poiEntity
            // The analytics log is sent before the origin state is built, tagged with the source
            // "poi".
            MParticleTracker.getInstance().trackAnalyticsLog(SetOriginAnalytics().apply {
                addLocationParams(geoLocation, "poi")
            })

            // setOrigin receives the raw Google LatLng, while the payload and analytics use the
            // converted geoLocation.
            state = setOrigin(state, payload, latLng)
        }

        return state
    }

    // Back button handling depends on the current state. Set states open an exit confirmation
    // dialog. Edit states go to their back-pressed states. Set-on-map states return to editing.
    // Any other state is returned unchanged.
    override fun handleClickActivityBackButton(
        state: State<*>,
        event: ClickActivityBackButtonEvent
    ): State<*> {
        var state = state
        // An exact class match is used rather than "is", so subclasses of SetOriginState or
        // SetDestinationState do not open the exit dialog and fall through to the later branches
        // or are returned unchanged.
        if (state.javaClass == SetOriginState::class.java || state.javaClass == SetDestinationState::class.java) {

            // The cast below assumes the payload of these two states implements
            // IPayloadWithAlertDialog. Otherwise it throws ClassCastException.
            val exitAppPayload = state.fromState<StatePayload>()

            (exitAppPayload as IPayloadWithAlertDialog).setAlertDialogPayload(
                AlertDialogPayload.Builder().apply {
                    setMessage(R.string.wish_to_exit)
                    setPositiveButton(R.string.yes)
                    setNegativeButton(R.string.no)
                    // The dialog is not cancelable, so the user must answer yes or no. The answers
                    // arrive as the exit dialog positive and negative events.
                    setCancelable(false)
                }.build()
            )

            state = getStateMachine().buildState(
                State.builder(IdleExitAppDialogState::class.java).setPayload(exitAppPayload)
            )

        } else if (state is EditDestinationAddressState || state is EditOriginAddressState) {

            val settingsManager =
                getRepositoriesContainer().settingsManager

            // With dropoff-first enabled, back from either edit state goes to the destination
            // back-pressed state. Otherwise it goes to the origin back-pressed state, reusing the
            // last state.
            if (settingsManager.isDropoffFirstEnabled()) {
                state = buildState(
                    EditDestinationAddressBackPressedState::class.java,
                    state.fromState(),
                    true
                )
            } else {
                state = getStateMachine().buildState(
                    State.builder(EditOriginAddressBackPressedState::class.java)
                        .setPayload(
                            getEditIdleAddressPayload(state)
                        )
                        .setReuseLastState(true)
                )

            }

        } else if (state is SetOnMapDestinationState) {
            // Returns to the latest EditDestinationAddressState in history when one exists, so its
            // payload is kept. If there is none, a fresh one is built.
            val prevState =
                getStateMachine().getStateInHistoryByClassType(EditDestinationAddressState::class.java)
            // Both branches cast to EditDestinationAddressState. The history lookup is by that
            // class type, so prevState is expected to be of it.
            state = if (prevState != null) {
                // Use the selected origin as the current map location of the previous state's payload
                val prevPayload = getEditIdleAddressPayload(prevState)
                (state.payload)?.let { it.originLatLng?.let { prevPayload.currentMapLocation = it } }
                buildState(
                    prevState.javaClass,
                    getEditIdleAddressPayload(prevState),
                    false
                ) as EditDestinationAddressState
            } else {
                buildState(EditDestinationAddressState::class.java, true) as EditDestinationAddressState
            }
        } else if (state is SetOnMapOriginState) {
            // Back from set-on-map origin always goes to EditOriginAddressState, with the current
            // payload and without reusing the last state.
            state = buildState(
                EditOriginAddressState::class.java,
                state.fromState<IdleStatePayload>(),
                false
            )
        }
        return state
    }

    // Stores the suggestion to be favorited on the payload and moves to the state that requests
    // its place details. That request's response is handled by
    // handleAddDestinationToFavoriteAddressPlaceDetailsResponse.
    override fun handleClickAddDestinationSuggestionToFavorite(
        state: State<*>,
        event: ClickAddDestinationSuggestionToFavoriteEvent
    ): State<*> {

        var payload = getEditIdleAddressPayload(state)

        val serializableSuggestion = event.payload

        // setAddToFavoriteSuggestion returns the payload that is used from here on. Its result is
        // assigned rather than discarded.
        payload = payload.setAddToFavoriteSuggestion(serializableSuggestion)

        val newState = getStateMachine()
            .buildState(
                State.builder(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )


        return newState
    }

    // After the place details for a favorited destination suggestion return, the matching
    // suggestion is marked as favorite and editing of the destination resumes.
    override fun handleAddDestinationToFavoriteAddressPlaceDetailsResponse(
        state: State<*>,
        event: AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {

        val payload = getEditIdleAddressPayload(state)
        val serializableSuggestion = event.payload
        val serializableMainTextSuggestion = serializableSuggestion.serializableFavorite

        val description = serializableMainTextSuggestion.desc

        // The match is made by the favorite's description within the destination suggestions list.
        // Origin suggestions are not touched here.
        markSuggestionAddedToFavorite(description, payload.destinationAddressesSuggestions)

        val newState = getStateMachine().buildState(
            State.builder(EditDestinationAddressState::class.java).setPayload(payload)
        )
        return newState
    }

    // Resetting the origin records a map-pin selection option in the shared analytics context,
    // then returns to SetOriginState with the markers cleared.
    override fun handleResetOrigin(state: State<*>, event: ResetOriginEvent): State<*> {
        // The event is read from the analytics context, updated, and pushed back, so later pickup
        // and dropoff analytics include this option.
        val analyticsEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        analyticsEvent.setDropoffSelectionOption("map", "map pin")
        analyticsEvent.pushToAnalyticsContext()
        // The last SetOriginState is reused, and its payload is replaced by the current payload
        // with the markers cleared.
        return getStateMachine().buildState(
            State.builder(SetOriginState::class.java)
                .setReuseLastState(true)
                .setPayload(state.fromState<IdleStatePayload>().clearMarkers())

        )
    }

}
