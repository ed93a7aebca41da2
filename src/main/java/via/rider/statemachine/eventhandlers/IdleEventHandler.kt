/*
 * Handles the rider's idle-screen events for the state machine: each handle method takes the
 * current State and an event, gets an IdleStatePayload (or its address-editing form,
 * EditIdleAddressStatePayload) through fromState or getEditIdleAddressPayload, changes it, and
 * asks the StateMachine to build the next state. handleEvent passes every event to EventRouter,
 * which calls the matching method; the annotation below lists the event classes and
 * getHandledStateEventPairs pairs some of them with IdleState. Handlers share data through the
 * machine's store of saved previous states: a click saves the current state under a string key,
 * and a later finish, close or error event pops it, so the save has to come first. Suggestion
 * lists are built from favorites, POIs, history, airport entries and geocoded addresses, then
 * filtered by permitted area and by distance from the origin.
 */
package via.rider.statemachine.eventhandlers

import android.location.Address
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.model.LatLng
import com.mparticle.MParticle
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import via.rider.controllers.PoiSuggestionsController
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.FeatureToggleRepository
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
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.util.GeoUtils
import via.rider.util.address.AddressFormatter
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import com.google.maps.android.SphericalUtil
import via.rider.callbacks.CorePayloadProvider
import via.rider.model.MarkerType
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.callbacks.ServiceAreaChecker
import via.rider.repository.FavoritesAddressRepository
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.util.AddressUtils
import via.rider.util.address.AirportSuggestions
import app.viewmodel.dialog.AlertDialogPayload
import app.viewmodel.state.StatePayload
import hall.georgia.R
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.frontend.entity.ride.LabeledLocation
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
import via.rider.infra.utils.Supplier
import via.rider.statemachine.payload.DeeplinkPayload
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.loading.MapLoadingState
import via.statemachine.StateInterface
import via.statemachine.TypeAndPayload
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import app.viewmodel.dialog.AlertDialogPayload.AlertDialogPayloadBuilder
import via.rider.statemachine.analytics.proposal.ProposalAnalyticsLog
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.statemachine.analytics.AnalyticsContext
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionManualLocationState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.managers.AppSettings
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.managers.PlusOneManager
import via.rider.managers.SettingsManager
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.analytics.events.location.SetOriginAnalytics
import via.rider.tracking.MParticleTracker
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.repository.PoiDataRepository
import via.rider.repository.PolygonsRepository
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.util.EntityUtils
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOnMapDestinationState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOnMapOriginState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOriginState
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import java.util.Arrays
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.statemachine.StateEventPair
import com.google.android.gms.maps.model.CameraPosition
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.statemachine.Event
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.model.ManualSelectionInactiveDialogDetails
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.util.address.finder.AddressResult
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.statemachine.exceptions.IllegalEventInStateException
import androidx.lifecycle.ProcessLifecycleOwner
import via.rider.ViaRiderApplication
import via.rider.repository.RepositoryManager
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState

/**
 * Key under which handleClickRefreshEmailVerification saves the current state before the refresh
 * screen opens. handleClickRefreshEmailVerificationFinished pops the same key, but through a
 * string literal with the same text rather than through this constant, so any change to the text
 * must be made in both places or the pop finds nothing.
 */
private const val CLICK_REFRESH_MAIL_STATE_KEY = "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY"

/**
 * Names the event classes this handler takes. getHandledEvents and handleEvent pass this handler
 * to EventRouter, which turns an incoming event into a call to the handle method of the same name
 * below. The blank lines group related events: suggestions, map moves, passengers, manual
 * selection, markers, exit dialog, swapping, favorites, WAV toggle and location services.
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
/**
 * Needs a StateMachine and a PoiSuggestionsController. The primary constructor is internal and
 * marked visible for testing so that a test can pass its own controller; the secondary constructor
 * at the end of the class builds the controller from the application instance. The stateMachine,
 * repositoriesContainer and buildState members used throughout come from BaseIdleEventHandler or
 * RiderEventHandler.
 */
class IdleEventHandler @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE) internal constructor(
    stateMachine: StateMachine,
    private val poiSuggestionsController: PoiSuggestionsController
) :
    BaseIdleEventHandler(stateMachine), RiderEventHandler {

    // Companion members need no handler instance. fromState is how nearly every handler below gets
    // its idle payload, and applyDestination and applyOrigin are also called from inside this
    // class.
    companion object {
        /**
         * Only getIdleStatePayload writes to this logger, when a state holds no usable idle data
         * and an empty CorePayload has to be used.
         */
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

        /** StateMachine String key for saving the state before a suggestion is clicked. */
        const val CLICK_MANUAL_SELECTION_SAVED_STATE_KEY: String = "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"

        /**
         * handleClickToolbarWavButton saves the current state under this key.
         * handleClickPositiveWavConfirmation reads it with getSavedPreviousStateByKey, and the
         * response, error and negative-click handlers pop it to go back. Some of those handlers
         * use a string literal with the same text instead of this constant.
         */
        const val WAV_TOGGLE_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"


        /**
         * Gets the idle payload in one of three ways, tried in order. If the state's payload
         * already is an IdleStatePayload, that object is returned. If the state is a map-moving
         * state, a new IdleStatePayload is built from the state itself. If the state declares
         * IdleStatePayload as its payload class but holds some other object, that object is
         * converted and the result is stored back on the state. Any other state throws
         * IllegalStateException, so handlers may only call this on states that carry idle data.
         */
        private fun fromState(state: State<*>): IdleStatePayload {
            return if (state.statePayload is IdleStatePayload) {
                state.statePayload as IdleStatePayload
            } else if (state is MapMovingStateInterface<*>) {
                // This payload is not stored on the state. Changes to it reach the machine only
                // through the state that the caller builds with it.
                IdleStatePayload(state)
            } else if (state.payloadClassType == IdleStatePayload::class.java) {
                val result = IdleStatePayload(state.statePayload)
                // Storing the converted payload makes the conversion happen once. Later fromState
                // calls on the same state then take the first branch and return this object, so
                // all callers edit the same payload instead of separate copies.
                state.setStatePayload(result)
                result
            } else {
                // Reached for any state that is not map-moving and that neither holds nor declares
                // an IdleStatePayload. Proposal or loading states whose payload is of another type
                // end up here.
                throw IllegalStateException(
                    "IdleStatePayload should already be present at that time.")
            }
        }


        /**
         * Never throws, unlike fromState. An IdleState whose declared payload class accepts an
         * IdleStatePayload gives its payload by cast. Any payload that implements
         * CorePayloadProvider is wrapped around its core payload. Anything else is logged and
         * replaced by a payload around a new CorePayload, and then the origin, destination and
         * counts of the state are not carried over.
         */
        private fun getIdleStatePayload(state: State<*>): IdleStatePayload {
            val payload: IdleStatePayload = when {
                IdleState::class.java.isAssignableFrom(state::class.java) && state.getPayload() != null &&
                        state.getPayloadClassType().isAssignableFrom(IdleStatePayload::class.java) ->
                    state.getPayload() as IdleStatePayload

                // Covers non-idle payloads that still carry core data, so the dialog and
                // manual-selection handlers can build an idle payload from them.
                state.getPayload() != null && state.getPayload() is CorePayloadProvider -> {
                    val payloadProvider = state.getPayload() as CorePayloadProvider
                    val corePayload: CorePayload = payloadProvider.corePayload
                    IdleStatePayload(corePayload)
                }

                else -> {
                    // Logs instead of throwing, so the caller still gets a payload and can build
                    // its next state. The new CorePayload starts from its own defaults.
                    logger.error("getIdleStatePayload() state was not BaseIdleState")
                    val corePayload: CorePayload = CorePayload()
                    IdleStatePayload(corePayload)
                }
            }

            return payload
        }


        /**
         * Attaches an alert dialog with the exception's message to the state's idle payload and
         * returns that payload. The caller chooses which state shows the dialog;
         * handleIdlePlusOneTypesError uses the plus-one types error dialog state. When the event
         * carries no exception, a null message is passed to the builder.
         */
        fun applyErrorDialog(state: State<*>, event: Event<out Exception?>): IdleStatePayload {
            val statePayload = getIdleStatePayload(state)
            val alertDialogPayloadBuilder =
                AlertDialogPayload.Builder()
            // The safe call passes null instead of throwing when the event payload is null.
            alertDialogPayloadBuilder.setMessage(event.payload?.message)
            statePayload.alertDialogPayload = alertDialogPayloadBuilder.build()
            return statePayload
        }

    // The two helpers are in the companion so that code holding only a State can write origin or
    // destination selections without an IdleEventHandler instance.
        // Puts a manually selected destination, or else a plain location, into the idle payload.
        fun applyDestination(
            state: State<*>,
            destination: LabeledLocation?,
            latLng: via.rider.frontend.entity.location.LatLng?,
        ): IdleStatePayload {
            // Works on the payload that fromState returns. For a state that stores an
            // IdleStatePayload this is the live payload, so the changes below are also visible
            // through the state itself. Callers pass either a whitelist location from manual
            // selection, with latLng null, or a plain coordinate with destination null.
            val payload = fromState(state)

            if (destination != null) {
                // The polygon label is read from destinationSelectedPolygon, and it becomes the
                // third argument of the AddressEntity built below.
                val polygonLabel = payload.destinationSelectedPolygon.label
                // Example: a polygon labelled "Terminal 1" and a location labelled "Door 4" give
                // "Terminal 1, Door 4" as the name and short address, and "Terminal 1" as the
                // description.
                val destinationString = "$polygonLabel, ${destination.label}"
                payload.corePayload.destinationAddress =
                    AddressEntity(
                        destinationString,
                        destinationString,
                        polygonLabel,
                    )
                // The whitelist location's own coordinate becomes the destination, and the latLng
                // argument is ignored whenever a labeled location is given.
                payload.destinationLatLng = destination.latlng
            } else if (latLng != null) {
                payload.destinationLatLng = latLng
            }

            // The flag is true only when a labeled location was applied. A call with just a
            // coordinate therefore clears a flag set by an earlier manual selection.
            payload.corePayload.setIsDestinationManuallySelected(destination != null)

            // Proposal readiness is false for set-on-map destination states and their subclasses,
            // and true for every other state. This also holds when both arguments are null and
            // nothing else was changed.
            payload.setReadyForProposal(state !is SetOnMapDestinationState)

            return payload
        }


        // Puts the origin location into the idle payload and marks whether it was manually selected.
        fun applyOrigin(
            state: State<*>,
            destination: LabeledLocation?,
            latLng: via.rider.frontend.entity.location.LatLng?,
        ): IdleStatePayload {
            // Unlike applyDestination, this sets no address and never reads the labeled location's
            // coordinate. Only latLng moves the origin, and destination only decides the
            // manual-selection flag. handleAddressPlaceDetailsResponse calls it with a null
            // location, which clears that flag.
            val payload = fromState(state)
            // A null latLng keeps the earlier origin, so a call with two nulls changes only the
            // manual flag.
            if (latLng != null) payload.originLatLng = latLng
            payload.corePayload.setIsOriginManuallySelected(destination != null)
            return payload
        }
    }

    // Picks one of the two GeoUtils area checks. The default, false, tests the permitted area;
    // true tests the service area. Only getSuggestionsWithinArea and the destination branch of
    // handleAddressPlaceDetailsResponse pass true. Both checks read their polygons from
    // repositoriesContainer.
    private fun isWithinPermittedArea(
        latitude: Double,
        longitude: Double,
        inServiceArea: Boolean = false
    ): Boolean {
        return if (inServiceArea) {
            GeoUtils.isInServiceArea(
                repositoriesContainer,
                LatLng(latitude, longitude)
            )
        } else {
            GeoUtils.isInPermittedArea(
                repositoriesContainer,
                LatLng(latitude, longitude)
            )
        }
    }

    // Turns geocoder addresses into suggestion rows. The result is a suggestion header followed by
    // one row for each address whose place id, read from the address extras, is not empty. An
    // empty input gives an empty list with no header. A non-empty input in which no address has a
    // place id still gives a list that holds only the header.
    private fun buildAddressSuggestions(addresses: List<out Address>): List<SerializableSuggestion> {
        return if (ListUtils.isEmpty(addresses)) {
            emptyList()
        } else {
            // concat keeps the header before the address rows. blockingGet runs the whole chain on
            // the caller's thread, and onErrorReturnItem turns any error in it into an empty list.
            Observable.concat(
                    Observable.just(SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION)),
                    Observable.fromIterable(addresses)
                            .map { address ->
                                SerializableSuggestion(
                                        address,
                                        getSuggestedPlaceId(address)
                                )
                            }
                            .filter { suggestion -> !TextUtils.isEmpty(suggestion.placeId) }
            ).toList()
                    .onErrorReturnItem(emptyList())
                    .blockingGet()
        }
    }

    // Builds the favorites section. Each favorite is kept if its coordinate is in the permitted
    // area, or if it is of type 1 or 2 with an empty name. The given suggestions, which are the
    // airport rows from getSuggestionsForQuery, are then appended, and a favorites header goes to
    // index 0 only if anything was added. Either argument may be null.
    private fun mergeFavoriteSuggestions(
            favorites: List<SerializableFavorite>?,
            addressSuggestions: List<SerializableSuggestion>?
    ): List<SerializableSuggestion> {
        val suggestionsWithType = ArrayList<SerializableSuggestion>()
        favorites?.forEach { fav ->
            val favLatLng = GeoUtils.toGoogleLatLngFromLatLng(fav.latLng)
            val polygon =
                    favLatLng != null && GeoUtils.isInPermittedArea(repositoriesContainer, favLatLng)
            // Type 1 and type 2 favorites with an empty name are kept even without a coordinate or
            // outside the permitted area. For example, an unnamed type 2 favorite always stays,
            // while a type 0 favorite outside the area is dropped.
            val isAdded =
                    (2 == fav.type && TextUtils.isEmpty(fav.name)) ||
                            (1 == fav.type && TextUtils.isEmpty(fav.name))
            // A favorite with no convertible coordinate counts as outside the area, so only the
            // name rule above can keep it.
            if (polygon || isAdded) {
                suggestionsWithType.add(SerializableSuggestion(fav))
            }
        }
        // Airport rows are appended after the favorites and end up under the same favorites
        // header.
        addressSuggestions?.let {
            suggestionsWithType.addAll(it)
        }
        // An empty merged list gets no header, so the favorites section disappears entirely
        // instead of showing a bare heading.
        if (suggestionsWithType.size > 0) {
            suggestionsWithType.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE))/*Add Header to Suggestion only if there is a valid suggestion*/
        }
        return suggestionsWithType
    }

    // Keeps only history entries that lie inside the permitted area, in their history order, and
    // puts a history header in front only when at least one entry survived. A null list, or one in
    // which every entry is filtered out, gives an empty list.
    private fun buildHistorySuggestions(histories: List<out SerializableAddress>?): List<SerializableSuggestion> {
        val histSuggestionsWithType = ArrayList<SerializableSuggestion>()
        // Each entry is tested with the default permitted-area check, not the service-area check.
        histories?.forEach { history ->
            val historyPolygon = isWithinPermittedArea(history.latitude, history.longitude)
            if (historyPolygon) histSuggestionsWithType.add(SerializableSuggestion(history))
        }
        if (histSuggestionsWithType.size > 0) {
            histSuggestionsWithType.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY))/*Add Header to Suggestion only if there is a valid suggestion*/
        }
        return histSuggestionsWithType
    }

    // Marks the first suggestion whose place id equals newPlaceId as added to favorites. The
    // suggestion object is changed in place, so the payload list that holds it shows the mark
    // without being set again. Both callers pass the favorite's desc as newPlaceId.
    private fun markSuggestionAddedToFavorite(
        newPlaceId: String?,
        currentSuggestions: List<SerializableSuggestion>?
    ) {
        // A null or empty list, or an empty id, changes nothing.
        if (!ListUtils.isEmpty(currentSuggestions) && !TextUtils.isEmpty(newPlaceId)) {
            currentSuggestions?.forEach { s ->
                if (newPlaceId == ObjectUtils.resolveOrNull { s.placeId }) {
                s.isAddedToFavorite = true
                // The return stops at the first match, so later rows with the same id stay
                // unmarked.
                return
                }
            }
        }
    }

    // Sends a passenger_update_method transaction event with the method bubble_selector and the
    // old and new counts. Example: adding one passenger to 2 logs from_passenger_count "2" and
    // to_passenger_count "3". Both callers reach this only when plus-one types are disabled, so
    // the toggle check here repeats theirs.
    private fun logPassengerCountUpdate(
        toPassengerCount: Int,
        fromPassengerCount: Int
    ) {
        val featureToggleRepository: FeatureToggleRepository =
            repositoriesContainer.featureToggleRepository
        // Nothing is logged while plus-one types are enabled; the types dialog handles passenger
        // changes in that case.
        if (!featureToggleRepository.isPlusOneTypesEnabled) {
            val eventAttributesMap =
                HashMap<String, String>()
            eventAttributesMap["method"] = "bubble_selector"
            eventAttributesMap["from_passenger_count"] =
                fromPassengerCount.toString()
            eventAttributesMap["to_passenger_count"] = toPassengerCount.toString()
            AnalyticsLogger.logCustomProperty(
                "passenger_update_method",
                MParticle.EventType.Transaction,
                eventAttributesMap
            )
        }
    }

    // Records in the requested pickup/dropoff analytics context which favorite type was picked
    // from the map, and whether it counts as pickup or dropoff.
    private fun selectFavoriteFromMap(favorite: SerializableFavorite, state: State<*>) {
        val aCtx = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // Set-origin states, and the drop-off-first move to an origin favorite, count as pickup.
        // Every other state counts as dropoff, including set-destination states that pass through
        // here.
        val selectionState = if (state is SetOriginState<*>
                || state is SetDestinationMovingToOriginFavoriteMarkerState) {
            LocationSelectionState.PICKUP
        } else {
            LocationSelectionState.DROPOFF
        }
        // The context object is changed and then pushed back to the analytics context.
        aCtx.selectFavoriteFromMap(favorite.type, selectionState)
        aCtx.pushToAnalyticsContext()
    }

    // Moves the destination to the given map point and stores the manual selection polygon that
    // covers it. When no polygon covers the point, null is stored, which clears an earlier
    // polygon.
    private fun setDestinationFromManualSelection(
            destination: via.rider.frontend.entity.location.LatLng,
            payload: IdleStatePayload
    ) {
        payload.destinationLatLng = destination
        // The repository lookup uses the Google form of the coordinate.
        val manualSelectionDropoffPoi =
                repositoriesContainer.polygonsRepository
                        .getManualSelectionPolygonByLocation(destination.googleStyleLatLng)
        payload.corePayload.destinationManuallySelectedPolygon = manualSelectionDropoffPoi
        // The address is replaced only when a polygon is found, and then all three address fields
        // take the polygon label. Otherwise the earlier destination address stays until something
        // else sets it.
        manualSelectionDropoffPoi?.let {
            payload.destinationAddress = AddressEntity(
                it.label,
                it.label,
                it.label
            )
        }
    }

    // The origin twin of setDestinationFromManualSelection. handleMapMoveFinished uses it after
    // origin drags and current-location moves, and also after some destination-side moves.
    private fun setOriginFromManualSelection(
            origin: via.rider.frontend.entity.location.LatLng,
            payload: IdleStatePayload
    ) {
        payload.originLatLng = origin
        val manualSelectionPickupZone =
                repositoriesContainer.polygonsRepository
                        .getManualSelectionPolygonByLocation(origin.googleStyleLatLng)
        // Stores the polygon, or null, so a drag out of a polygon clears the earlier origin
        // polygon.
        payload.setOriginSelectedPolygon(manualSelectionPickupZone)
        manualSelectionPickupZone?.let {
            payload.originAddress =
                    AddressEntity(it.label, it.label, it.label)
        }
    }

    // Refreshes the favorite rows inside an origin suggestion list that is being restored from
    // history. It collects the favorite rows now in the list, builds a new favorites list for the
    // current origin input, and replaces the old rows with the new ones at the position of the
    // first old row. The list is changed in place.
    private fun mergeOriginAddressSuggestions(payload: EditIdleAddressStatePayload) {
        // A payload without an origin suggestion list is left as it is.
        val originAddressesSuggestions = payload.originAddressesSuggestions ?: return
        val addressesSuggestion = filterFavoriteSuggestions(originAddressesSuggestions)
        val favoriteList = buildFavoriteList(
            repositoriesContainer.favoritesAddressRepository,
            payload.originAddressInputText ?: "",
        )
        // Uses the general suggestion builder with no addresses, no history and no airport rows,
        // then keeps only favorite element rows. The radius of 300 has no effect here: with a null
        // source coordinate, filterSuggestionsByDistance returns its input unchanged.
        val favoriteSuggestions: List<SerializableSuggestion> =
            filterFavoriteSuggestions(emptyList<Address>().getAddressAndPredefinedSuggestionsList(
                favoriteList,
                emptyList(),
                emptyList(),
                null,
                300
            ))

        // Nothing is replaced unless the list has old favorite rows and there are fresh ones to
        // put in.
        if (addressesSuggestion.isEmpty() || favoriteSuggestions.isEmpty()) {
            return
        }

        // Position of the first current favorite entry within the full origin list
        val firstFavoriteSuggestion = if (addressesSuggestion.isNotEmpty()) {
            // Rows are matched by their toString output, ignoring case. Example: if the old
            // favorite rows are at indexes 2 and 3, both are removed and the fresh favorites are
            // inserted starting at index 2, before the rows that followed them.
            originAddressesSuggestions.indexOfFirst {
                it.toString().equals(addressesSuggestion.firstOrNull().toString(), ignoreCase = true)
            }
        } else {
            Int.MIN_VALUE
        }

        // A negative index means no row matched, and the list is left untouched.
        if (firstFavoriteSuggestion >= 0) {
            originAddressesSuggestions.removeAll(addressesSuggestion)
            originAddressesSuggestions.addAll(
                firstFavoriteSuggestion,
                favoriteSuggestions
            )
        }
    }

    // Builds the plain origin or destination state used when the bottom sheet collapses or is
    // initialised. forceStateClass overrides the choice based on isOrigin, and
    // forceNotifyListeners is passed to the builder.
    private fun buildIdleState(
        idleStatePayload: IdleStatePayload,
        isOrigin: Boolean,
        forceStateClass: Class<out IdleState<*>>?,
        forceNotifyListeners: Boolean
    ): State<*> {
        val stateClass = forceStateClass ?: if (isOrigin) {
            SetOriginState::class.java
        } else {
            SetDestinationState::class.java
        }

        // Both endpoint markers are removed on either path.
        idleStatePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        idleStatePayload.removeMarker(MarkerType.DESTINATION_MARKER)

        // On the destination side the initial suggestions are loaded, and the origin is kept.
        if (!isOrigin) {
            var initialSuggestions = getInitialSuggestions(
                withinArea = true,
                provider = idleStatePayload.corePayload
            )

            // Keeps at most the first three rows that are not headers, in their order.
            val destinationSuggestions = mutableListOf<SerializableSuggestion>()
            if (!ListUtils.isEmpty(initialSuggestions)) {
                for (suggestion in initialSuggestions) {
                    val nonSuggestionTypes = listOf(
                        SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                        SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                        SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION,
                    )
                    if (!nonSuggestionTypes.contains(suggestion.suggestionType)) {
                        destinationSuggestions.add(suggestion)
                    }
                    // Example: rows [favorites header, Home, Work, history header, Gym, Park] give
                    // [Home, Work, Gym]. An empty initial list skips the loop and is stored as it
                    // is.
                    if (destinationSuggestions.size >= 3) {
                        break
                    }
                }
                initialSuggestions = destinationSuggestions
            }
            // The trimmed list becomes the destination list even when the side being built is
            // destination-first.
            idleStatePayload.destinationAddressesSuggestions = initialSuggestions
        } else {
            // On the origin side the whole destination is cleared: address, coordinate, favorite,
            // POI and manual polygon, and the ride is no longer ready for a proposal.
            idleStatePayload.destinationAddress = null
            idleStatePayload.destinationLatLng = null
            idleStatePayload.destinationFavorite = null
            idleStatePayload.destinationPoiEntity = null
            idleStatePayload.isReadyForProposal = false
            idleStatePayload.setDestinationManuallySelectedPolygon(null)
        }

        // The built state carries this payload; whether the last instance is reused is left to the
        // builder's default.
        return stateMachine.buildState(
            State.builder(stateClass)
                .setPayload(idleStatePayload)
                .setForceNotifyListeners(forceNotifyListeners)
        )
    }

    // Extension on the geocoder address list. Favorites merged with the given airport rows, and
    // history, are each filtered by distance from sourceLatLng. The receiver addresses become the
    // suggestion section. The three sections are passed to AddressAndPredefinedSuggestionsList,
    // whose result is returned.
    private fun List<Address>.getAddressAndPredefinedSuggestionsList(
        favorites: List<SerializableFavorite>,
        addresses: List<SerializableAddress>,
        suggestions: List<SerializableSuggestion>,
        sourceLatLng: via.rider.frontend.entity.location.LatLng?,
        areaRadiusMeters: Int?
    ): List<SerializableSuggestion> {
        // See filterSuggestionsByDistance: rows whose favorite lies closer than areaRadiusMeters
        // to the source are dropped.
        val favoriteSuggestion = filterSuggestionsByDistance(mergeFavoriteSuggestions(favorites, suggestions),
            sourceLatLng, areaRadiusMeters)
        val recentPlaces = filterSuggestionsByDistance(buildHistorySuggestions(addresses),
            sourceLatLng, areaRadiusMeters)
        // Geocoded addresses are never filtered by distance, only by whether they have a place id.
        val addressSuggestions = buildAddressSuggestions(this)
        // The favorite and history sections may be null here when the distance filter was given a
        // null list; the header rules above apply to each section on its own.
        return AddressAndPredefinedSuggestionsList(
            favoriteSuggestion,
            addressSuggestions,
            recentPlaces
        )
    }

    // Builds the full suggestion list for a query. It combines favorites and POIs that match the
    // query, history entries that match it, airport rows for the state's core payload that match
    // it, and the geocoded addresses. Destination searches pass the origin and a radius of 300, so
    // favorites and history within 300 meters of the origin are dropped; origin searches pass null
    // for both, so nothing is dropped by distance.
    private fun getSuggestionsForQuery(
        state: State<*>,
        query: String,
        addresses: List<Address>,
        areaSourceLocation: via.rider.frontend.entity.location.LatLng?,
        areaRadiusMeters: Int?
    ): List<SerializableSuggestion> {
        // An empty query lets every favorite through and adds the home and work placeholders; see
        // buildFavoriteList.
        val favorites = buildFavoriteList(repositoriesContainer.favoritesAddressRepository, query)
        // The receiver is the geocoder's address list, so an empty list gives no address section
        // at all, not even a header.
        return addresses.getAddressAndPredefinedSuggestionsList(
            favorites = favorites,
            addresses = filterAddresses(repositoriesContainer.addressHistoryRepository.history, query),
            suggestions = filterSuggestions(getSuggestionsWithinArea(
                true,
                state.getCorePayload()
            ).orEmpty(), query),
            sourceLatLng = areaSourceLocation,
            areaRadiusMeters = areaRadiusMeters
        )
    }

    // Maps a favorite to an address. The name falls back to desc, the short address falls back to
    // that name, and the description falls back to that name as well. Example: a favorite that
    // gives no name or short address and has desc "12 Main St" yields "12 Main St" in all three
    // fields.
    private fun SerializableFavorite.toAddressEntity(): AddressEntity {
        val addressDescription = this.desc
        // The supplier classes read the favorite's fields; resolveOrElse uses the second argument
        // when the supplier gives no value.
        val addressName = ObjectUtils.resolveOrElse(FavoriteNameSupplier(this), addressDescription)
        val shortAddress = ObjectUtils.resolveOrElse(
            FavoriteShortAddressSupplier(this),
            addressName
        )
        // The description falls back to the name already chosen, not to desc, although the two are
        // equal when the name itself fell back.
        return AddressEntity(
            addressName,
            shortAddress,
            ObjectUtils.resolveOrElse(
                FavoriteDescSupplier(this),
                addressName
            )
        )
    }

    // Gives the empty-query suggestion list. The current state and its payload are taken from the
    // state machine itself. The origin is the distance reference only in a set-destination state
    // or in one of the two permitted-area update states; there, favorites and history within 300
    // meters of the origin are left out.
    private fun getInitialSuggestions(
        withinArea: Boolean,
        provider: CorePayload?
    ): List<SerializableSuggestion> {

        // Stays null in every other state, which turns the distance filter off.
        var fixedPointLatLng: via.rider.frontend.entity.location.LatLng? = null

        // The checks test the machine's current state, not any state passed by the caller.
        if (stateMachine.isStateInstanceOf(SetDestinationState::class.java) ||
            stateMachine.isStateInstanceOf(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java) ||
            stateMachine.isStateInstanceOf(UpdatePermittedAreasInEditOriginAddressState::class.java)
        ) {
            // The cast throws ClassCastException if the current payload is not an
            // IdleStatePayload.
            fixedPointLatLng = (stateMachine.state.payload as IdleStatePayload).originLatLng
        }

        // An empty query and an empty address list: favorites with the home and work placeholders,
        // history and airport rows, with no geocoded addresses.
        return getSuggestionsForQuery(
            stateMachine.state,
            "",
            ArrayList(),
            fixedPointLatLng,
            300
        )
    }

    // Gives the core payload for payloads that implement CorePayloadProvider, and null for any
    // other payload. getSuggestionsForQuery passes the result to the airport suggestion builder.
    private fun State<*>.getCorePayload(): CorePayload? {
        val payload = this.payload
        return if (payload is CorePayloadProvider) {
            payload.corePayload
        } else {
            null
        }
    }

    // Great-circle distance in meters between two app coordinates. SphericalUtil from the Google
    // Maps utility library computes it after both are converted to Google LatLng.
    private fun computeDistance(lng1: via.rider.frontend.entity.location.LatLng, lng2: via.rider.frontend.entity.location.LatLng): Double {
        return SphericalUtil.computeDistanceBetween(lng1.googleStyleLatLng, lng2.googleStyleLatLng)
    }

    // Reuses the payload of an address-editing state when it already is an
    // EditIdleAddressStatePayload. Otherwise the idle payload from fromState is wrapped in a new
    // EditIdleAddressStatePayload, so this throws in the same cases as fromState.
    private fun getEditIdleAddressPayload(state: State<*>): EditIdleAddressStatePayload =
        if (state is EditIdleAddressStateInterface<*> && state.payload != null && state.payload is EditIdleAddressStatePayload) {
            state.payload as EditIdleAddressStatePayload
        } else {
            // The new edit payload is not stored on the state; it takes effect only through the
            // state the caller builds with it.
            EditIdleAddressStatePayload(fromState(state))
        }

    // Lazy filter: nothing runs until the caller subscribes, here always through blockingGet.
    private fun filterAddressStream(stream: List<SerializableAddress>, input: String): Observable<out SerializableAddress> {
        return Observable.fromIterable(stream).filter(AddressMatchesPredicate(input))
    }

    // Runs the filter on the caller's thread and copies the result into a new ArrayList, so
    // callers may add to the list.
    private fun filterAddresses(stream: List<SerializableAddress>, input: String): List<SerializableAddress> {
        return ArrayList(filterAddressStream(stream, input).toList().blockingGet())
    }

    // Keeps rows whose favorite lies at least minDistance meters from center, and always keeps
    // rows without a favorite or without a favorite coordinate. Example: with the origin as center
    // and 300, a favorite 120 m from the origin is dropped and one 450 m away stays.
    private fun filterSuggestionsByDistance(stream: List<SerializableSuggestion>?, center: via.rider.frontend.entity.location.LatLng?, minDistance: Int?): List<SerializableSuggestion>? {
        // A null list, null center, null radius or a radius of 0 or less returns the input
        // unchanged, and the input may be null.
        return if (stream != null && center != null && minDistance != null && minDistance > 0) {
            Observable.fromIterable(stream)
                .filter {
                    // A distance exactly equal to the radius keeps the row.
                    it.serializableFavorite == null || it.serializableFavorite.latLng == null || computeDistance(center, it.serializableFavorite.latLng) >= minDistance
                }
                .toList()
                .blockingGet()
        } else {
            stream
        }
    }

    // Keeps only favorite element rows whose favorite is of type 0, 1 or 2. Headers, address rows,
    // rows without a favorite and type 3 favorites, which are POIs, are dropped.
    // mergeOriginAddressSuggestions uses it to find the favorite rows to replace.
    private fun filterFavoriteSuggestions(stream: List<SerializableSuggestion>): List<SerializableSuggestion> {
        val filteredStream = ArrayList<SerializableSuggestion>()
        for (item in stream) {
            // A row of any other suggestion type is never valid, whatever its favorite holds.
            val isValid = if (item.suggestionType != SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT || item.serializableFavorite == null) {
                false
            } else {
                val favType = item.serializableFavorite.type
                favType == 0 ||
                        favType == 1 ||
                        favType == 2
            }

            if (isValid) {
                filteredStream.add(item)
            }
        }

        return filteredStream
    }

    // Gathers the saved favorites together with the POI favorites, filters them by the search text
    // and maps the matches to favorites. For an empty search it also adds the home and work
    // entries. Example: with matches A and B and both home and work unnamed, the result is [home,
    // work, A, B].
    private fun buildFavoriteList(repository: FavoritesAddressRepository, searchText: String): List<SerializableFavorite> {
        // The list returned here is added to on the next line, so it has to be mutable.
        val recentAddresses = AddressUtils.getFavoriteSuggestions(getRepositoriesContainer(), Int.MIN_VALUE)
        // POI favorites come after the saved ones, sorted by name.
        recentAddresses.addAll(favoritePoiSuggestions)

        val favoritesAddresses = filterAddressStream(recentAddresses, searchText)
            .map(AddressToFavoriteMapper)
            .toList()
            .blockingGet()

        // The home and work placeholders appear only with an empty search and only when their
        // names are empty.
        if (TextUtils.isEmpty(searchText)) {
            val homeFavorite = repository.getHomeFavorite(AddressUtils.getHomeAddressLabel(getRepositoriesContainer()))
            if (TextUtils.isEmpty(homeFavorite.name)) {
                favoritesAddresses.add(0, homeFavorite)
            }

            // Work goes to index 1 when the list already has entries, so it follows home when home
            // was inserted; with an empty list it goes to index 0.
            val workFavorite = repository.getWorkFavorite(AddressUtils.getWorkAddressLabel(getRepositoriesContainer()))
            if (TextUtils.isEmpty(workFavorite.name)) {
                // Example: with no matches and an unnamed home, home is added at 0 and work then
                // goes to index 1.
                var index = 0
                if (favoritesAddresses.size > 0) {
                    index = 1
                }

                favoritesAddresses.add(index, workFavorite)
            }
        }

        return favoritesAddresses
    }

    // Lazy filter over suggestions with SuggestionMatchesPredicate for the input.
    private fun filterSuggestionStream(stream: List<SerializableSuggestion>, input: String): Observable<out SerializableSuggestion> {
        return Observable.fromIterable(stream).filter(SuggestionMatchesPredicate(input))
    }

    // An empty list returns an immutable empty list; otherwise the matches are copied into a new
    // ArrayList.
    private fun filterSuggestions(stream: List<SerializableSuggestion>, input: String): List<SerializableSuggestion> {
        return if (!ListUtils.isEmpty(stream)) {
            ArrayList(filterSuggestionStream(stream, input).toList().blockingGet())
        } else {
            emptyList()
        }
    }

    // Builds airport suggestions with AirportSuggestions, handing it a checker that accepts only
    // coordinates inside the service area. With shouldShowAirport false it returns null;
    // getSuggestionsForQuery, its only caller, passes true and treats a null result as an empty
    // list.
    private fun getSuggestionsWithinArea(shouldShowAirport: Boolean, statePayload: CorePayload?): ArrayList<SerializableSuggestion>? {
        return if (shouldShowAirport) {
            // The checker rejects a null coordinate and otherwise calls isWithinPermittedArea with
            // the service-area flag.
            val serviceAreaPredicate = object : ServiceAreaChecker {
                override fun isWithinServiceArea(latLng: LatLng?): Boolean {
                    // true selects the service-area check instead of the permitted area
                    return latLng?.let {
                        isWithinPermittedArea(it.latitude, it.longitude, true)
                    } ?: false
                }
            }

            // The second argument is passed as null and the core payload may be null as well.
            AirportSuggestions.buildSuggestions(serviceAreaPredicate, null, statePayload, getRepositoriesContainer())
        } else {
            null
        }
    }

    // Computed again on every read: each POI held by poiSuggestionsController is turned into a
    // favorite, and the list is sorted with FavoriteNameComparator.
    private val favoritePoiSuggestions: List<SerializableFavorite>
        get() {
            val pois = poiSuggestionsController.pois
            val favoritePoiSuggestions = ArrayList<SerializableFavorite>(pois.size)

            for (poi in pois) {
                favoritePoiSuggestions.add(poiSuggestionsController.toSerializableFavorite(poi))
            }

            // The sort runs after conversion, so favorites are ordered by the name the controller
            // gave them.
            return favoritePoiSuggestions.sortedWith(FavoriteNameComparator)
        }

    // Decides where a proposal deeplink leads. An invalid link, or a link that arrives while the
    // ride is accepted or boarded, gets an alert with the matching message. A valid link in any
    // other state goes to ProcessingProposalDeeplinkState with the link stored in the idle
    // payload. handleMapReady passes the payload it has just prepared as currentPayload;
    // handleDeeplinkReceived passes null.
    private fun handleDeeplink(
        wrapper: ProposalDeeplinkWrapper,
        state: State<*>,
        currentPayload: Any?,
    ): State<*> {

        // The checks run in order, so an invalid link shows the wrong-link message even in an
        // accepted or boarded state.
        val messageResId: Int = if (!wrapper.isValid()) {
            R.string.deeplinking_wrong_link_msg
        } else if (state is AcceptedState) {
            R.string.deeplinking_already_in_pickup_msg
        } else if (state is BoardedState) {
            R.string.deeplinking_already_in_ride_msg
        } else {
            // A payload from the caller is used when it already is an IdleStatePayload; otherwise
            // fromState is called, which throws for states without idle data.
            val idlePayload =
                if (currentPayload is IdleStatePayload) currentPayload else fromState(state)
            // setProposalDeeplink is used as an expression, so it is expected to return the
            // payload it changed.
            return buildState(
                ProcessingProposalDeeplinkState::class.java,
                idlePayload.setProposalDeeplink(wrapper)
            )
        }

        // The dialog payload is attached to payload, which falls back to the state's own payload
        // when currentPayload is null, and the state is rebuilt from that same payload.
        val payload = currentPayload ?: state.getStatePayload()
        // Payloads that are not a StatePayload get no dialog, but the state is still rebuilt
        // below.
        payload.let {
            if (it is StatePayload) {
                it.setAlertDialogPayload(
                    AlertDialogPayload.AlertDialogPayloadBuilder()
                        .setMessageRes(messageResId)
                        .build()
                )
            }
        }

        // When the map is still loading with a deeplink, the next state comes from
        // getStateAfterMapLoading rather than from rebuilding the same state class. The alert
        // payload set above is carried by payload in both branches.
        return if (state is MapLoadingWithDeeplinkState) {
            getStateAfterMapLoading(payload)
        } else {
            stateMachine.buildState(State.builder(state::class.java).setPayload(payload))
        }
    }

    // Chosen from the machine's previous state, not the current one. A previous set-on-map state
    // gives the set-on-map variant of the destination polygon request. handleClickSetDestination
    // and handleMapMoveToDropoffSuggestionFinished use it.
    private val manualSelectionDestinationPolygonStateClass: Class<out IdleState<*>?>
        get() = if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionDestinationPolygonState::class.java
        } else {
            RequestingManualSelectionDestinationPolygonState::class.java
        }

    // Same choice for the origin polygon request. handleShowOriginManualSelectionBeforeProposal
    // uses it.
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

    // Goes back to the state saved when manual selection began, or else to set-origin. The last
    // state of that class is reused.
    private fun buildOriginMapState(state: State<*>): State<*> {
        // The first key is the same text as CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, and the second
        // is the key handleClickMapMarker saves under. When the first key holds a state, the
        // map-marker entry is not popped and stays for
        // handleClickDismissPoiSelectionAnimationFinished. No payload is passed to the builder.
        val savedPreviousState: State<*>? = popSavedManualSelectionState()
        return stateMachine.buildState(
            State.builder(savedPreviousState?.javaClass ?: SetOriginState::class.java).setReuseLastState(true)
        )
    }

    // Once the map has loaded, the flow starts at the origin map state, or at the destination map
    // state when the destination is set first.
    private fun getStateAfterMapLoading(payload: Any?): State<*> =
        stateMachine.buildState(
            State.builder(
                if (!repositoriesContainer.settingsManager.shouldShowDestinationFirst()) {
                    // Uses the same setting and the same two states as the end of handleMapReady,
                    // but passes the payload on unchanged.
                    OriginMapReadyAndMovingState::class.java
                } else {
                    DestinationMapReadyAndMovingState::class.java
                }
            ).setPayload(payload)
        )

    // Applies a whitelist location picked for the origin. It moves the origin to the location and
    // names it "<polygon label>, <location label>", keeping the polygon label as the description.
    // Example: polygon "Campus" and location "Gate B" give "Campus, Gate B". The change is made on
    // the given payload, which is also returned.
    private fun applyOriginManualSelection(
        payload: IdleStatePayload,
        selectedLocation: LabeledLocation?,
    ): IdleStatePayload {
        if (selectedLocation != null) {
            payload.originLatLng = selectedLocation.latlng
            // The polygon must already be stored in the payload; a null there throws at this
            // assignment.
            val polygon: ServicePolygon = payload.originManuallySelectedPolygon
            val polygonLabel = polygon.label
            val update = "$polygonLabel, ${selectedLocation.label}"
            payload.originAddress = AddressEntity(update, update, polygonLabel)
        }

        // A null location keeps the earlier origin and address and only clears the manual flag.
        payload.setIsOriginManuallySelected(selectedLocation != null)

        return payload
    }

    // Reads the place id kept in the address extras under this bundle key. An address without
    // extras or without the key gives null, and buildAddressSuggestions then drops it.
    private fun getSuggestedPlaceId(address: Address): String? =
        address.extras?.getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null)

    // Opens origin editing. If an EditOriginAddressState is still in history, it is rebuilt with
    // its own edit payload, updated with the current origin, map and zone values and with fresh
    // favorite rows. Otherwise a new edit payload is made with the keyboard open, the initial
    // origin suggestions, and any destination query carried over from destination editing.
    private fun buildEditOriginAddressState(state: State<*>): State<*> {
        // if state is EditDestination, preserve destination query while switching to
        // EditOrigin.
        val destination = if (state is EditDestinationAddressState) {
            (state.getStatePayload() as EditIdleAddressStatePayload).destinationAddressInputText
        } else {
            null
        }

        // The cast to a nullable type accepts a missing history entry.
        val historyState = stateMachine.getStateInHistoryByClassType(
            EditOriginAddressState::class.java
        ) as EditOriginAddressState?

        val payload = fromState(state)

        // The earlier edit payload keeps its typed text and suggestions; only the fields copied
        // below are brought up to date.
        return if (historyState != null) {
            val editPayload = historyState.payload as EditIdleAddressStatePayload
            editPayload.originAddress = payload.originAddress
            editPayload.originLatLng = payload.originLatLng
            editPayload.bottomSheetState = payload.bottomSheetState
            editPayload.currentMapLocation = payload.currentMapLocation
            editPayload.isInZone = payload.isInZone
            // Favorite rows are refreshed because favorites may have been added or removed since
            // that editor was saved.
            mergeOriginAddressSuggestions(editPayload)
            buildState(historyState.javaClass, editPayload)
        } else {
            // The flag is set on the idle payload before it is wrapped, so the new edit payload
            // starts with the keyboard open.
            payload.setKeyboardOpen(true)
            val editPayload = EditIdleAddressStatePayload(payload)
            // The initial list depends on the machine's current state; see getInitialSuggestions.
            editPayload.setOriginAddressesSuggestions(getInitialSuggestions(false, state.getCorePayload()))
            editPayload.destinationAddressInputText = destination
            getStateMachine().buildState(
                State.builder(EditOriginAddressState::class.java)
                    .setPayload(editPayload)
                    .setReuseLastState(true)
            )
        }
    }

    // Origin inside a manual selection polygon goes to polygon selection, otherwise on to the destination step
    private fun buildStateForOriginLocation(state: State<*>, payload: IdleStatePayload, latLng: LatLng?): State<*> {
        // Both branches write a pickup polygon into the analytics event and push it, so the
        // tracked pickup polygon follows the last origin decided here.
        val pickupDropoffEvent: RequestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val manualSelectionPolygon: ServicePolygon? = repositoriesContainer.polygonsRepository
            .getManualSelectionPolygonByLocation(latLng)
        val newState: State<*>
        // A manual selection polygon at the location takes priority over all other checks,
        // including whether a destination already exists.
        if (manualSelectionPolygon != null) {
            // Map-moving states are not saved. popSavedManualSelectionState later returns the
            // saved state, or the map-marker entry, or nothing, in which case the caller falls
            // back to SetOriginState.
            if (state !is MapMovingStateInterface<*>) {
                getStateMachine().savePreviousState(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                    state
                )
            }
            pickupDropoffEvent.setOriginPolygon(manualSelectionPolygon)
            pickupDropoffEvent.pushToAnalyticsContext()
            payload.setOriginSelectedPolygon(manualSelectionPolygon)
            // The camera target is set to the origin already stored in the payload, not to latLng;
            // callers set the two to the same point before calling.
            payload.setCurrentMapLocation(payload.originLatLng)
            newState = getStateMachine().buildState(
                State.builder(RequestingManualSelectionOriginPolygonState::class.java).setPayload(payload)
            )
        } else {
            // The polygon found through ObjectUtils.resolveOrNull may be null, and only the
            // analytics event uses it.
            val polygon: ServicePolygon? = ObjectUtils.resolveOrNull(Supplier<ServicePolygon> {
                repositoriesContainer.polygonsRepository.getPolygonByLocation(latLng, true)
            })
            pickupDropoffEvent.setOriginPolygon(polygon)
            pickupDropoffEvent.pushToAnalyticsContext()
            newState = buildStateAfterOriginSet(payload, latLng)
        }
        return newState
    }

    // With a valid destination the ride is ready for a proposal, otherwise the destination still has to be edited
    private fun buildStateAfterOriginSet(payload: IdleStatePayload, lng: LatLng?): State<*> {
        // The destination is checked against the permitted area, not the service area. Example: a
        // destination outside it sends the rider to destination editing even though a coordinate
        // exists.
        val destinationLatLng = payload.destinationLatLng
        val state: State<*>
        // A null destination coordinate counts as not valid and also leads to destination editing.
        if (destinationLatLng != null && isWithinPermittedArea(destinationLatLng.lat, destinationLatLng.lng)) {
            val corePayload: CorePayload = payload.corePayload
            corePayload.setKeyboardOpen(false)
            payload.setReadyForProposal(true)
            state = getStateMachine().buildState(State.builder(SetOriginState::class.java).setPayload(payload))
        } else {
            // Wraps the idle payload so that typed text and suggestion lists can be kept for
            // destination editing.
            val editPayload = EditIdleAddressStatePayload(payload)
            val corePayload: CorePayload = editPayload.corePayload
            corePayload.setKeyboardOpen(true)
            editPayload.setDestinationAddressesSuggestions(getInitialSuggestions(true, payload.corePayload))
            val type = MarkerType.ORIGIN_MARKER
            // lng must not be null on this path; the !! throws otherwise. The origin marker is
            // placed at that point.
            editPayload.setMarker(type, lng!!)
            // A destination query typed earlier is restored from a destination editor that is
            // still in history.
            val stateInHistory: StateInterface<*>? = getStateMachine()
                .getStateInHistoryByClassType(EditDestinationAddressState::class.java) as EditIdleAddressStateInterface<*>?
            if (stateInHistory != null) {
                val statePayload = stateInHistory.getStatePayload() as EditIdleAddressStatePayload
                editPayload.setDestinationAddressInputText(statePayload.destinationAddressInputText)
            }
            state = getStateMachine().buildState(State.builder(EditDestinationAddressState::class.java).setPayload(editPayload))
        }
        return state
    }

    // Rebuilds the current state class with its last instance reused; the current payload is not
    // passed.
    override fun handleClickDismissPoiSelectionAnimationCanceled(
        state: State<*>,
        event: ClickDismissPoiSelectionAnimationCanceledEvent
    ): State<*> {
        return getStateMachine().buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    // States that are not IdleState count as in zone. For idle states the payload's zone flag
    // decides, and handleClickSearchDestinationAddressView uses the result.
    fun isStateInZone(state: State<*>): Boolean {
        val inZone: Boolean
        if (state is IdleState) {
            val payload: IdleStatePayload = state.payload
            inZone = payload.isInZone
        } else {
            // Example: in a loading or proposal state, a search click is treated as in zone and
            // goes to destination editing.
            inZone = true
        }
        return inZone
    }

    // Stores the suggestion in the edit payload and moves to the state that requests its place
    // details. AddOriginToFavoriteAddressPlaceDetailsResponseEvent later marks the row.
    override fun handleClickAddOriginSuggestionToFavorite(
        state: State<*>,
        event: ClickAddOriginSuggestionToFavoriteEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
        val suggestion: SerializableSuggestion = event.payload
        return getStateMachine().buildState(
            State.builder(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                .setPayload(payload.setAddToFavoriteSuggestion(suggestion))
                .setReuseLastState(false)
        )
    }

    // Pops the entry saved under the WAV key; the literal has the same text as
    // WAV_TOGGLE_SAVED_STATE_KEY.
    override fun handleWavToggleUpdateError(state: State<*>, event: WavToggleUpdateErrorEvent): State<*> {
        val previousState: TypeAndPayload? = getStateMachine()
            .popSavedPreviousStateByKey<State<*>>("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        val newState: State<*>
        if (previousState != null) {
            // Builds a state from the popped entry's class and its payload.
            newState = buildState(previousState.javaClass, previousState.payload)
        } else {
            // With no saved entry, the confirmation dialog state is rebuilt around the current
            // idle payload, as in handleWavToggleUpdateResponse and
            // handleClickNegativeWavConfirmation.
            newState = buildState(WavToggleConfirmationDialogState::class.java, getIdleStatePayload(state))
        }
        return newState
    }

    // While the map is still loading, the deeplink payload is kept in MapLoadingWithDeeplinkState
    // and handleMapReady processes it once the map is ready. In any other state the deeplink is
    // handled at once.
    override fun handleDeeplinkReceived(state: State<*>, event: DeeplinkReceivedEvent): State<*> {
        if (state is MapLoadingState) {
            return getStateMachine().buildState(
                State.builder(MapLoadingWithDeeplinkState::class.java).setPayload(event.payload)
            )
        }
        // The current state is saved under a deeplink key before handleDeeplink runs.
        getStateMachine().savePreviousState(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY",
            state
        )
        val payload: DeeplinkPayload = event.payload
        val proposalDeeplink: ProposalDeeplinkWrapper = payload.proposalDeeplink
        return handleDeeplink(proposalDeeplink, state, null)
    }

    // Handles place details for a chosen address suggestion: the origin flow when the state is a
    // set-origin state, and the destination flow otherwise. A null response rebuilds the plain
    // set-origin or set-destination state. A place outside the permitted area only moves the
    // camera there. Inside it, a manual selection polygon sends the map to that polygon; otherwise
    // the other endpoint decides between proposal readiness and editing that other endpoint.
    override fun handleAddressPlaceDetailsResponse(state: State<*>, event: AddressPlaceDetailsResponseEvent): State<*> {
        val payload = fromState(state)
        val originFlow = state is SetOriginState<*>
        return when {
            event.payload != null -> {
                // The suggestion's favorite must be present; its latitude and longitude become a
                // Google coordinate for the area check.
                val latLng = event.payload.serializableFavorite.run {
                    LatLng(latitude, longitude)
                }

                // This check uses the permitted area in both flows.
                if (GeoUtils.isInPermittedArea(repositoriesContainer,
                      latLng)) {
                    val locationLatLng = event.payload.serializableFavorite.latLng
                    val googleLatLng = GeoUtils.toGoogleLatLngFromLatLng(locationLatLng)
                    // Looks up the manual selection polygon that covers the place.
                    val manualSelectionPolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(googleLatLng)
                    when {
                        manualSelectionPolygon != null -> {
                            // The keyboard closes and the camera moves to the place at zoom 17,
                            // the same level the click handlers below use for polygons and
                            // markers.
                            payload.corePayload.isKeyboardOpen = false
                            payload.currentMapLocation = locationLatLng
                            payload.cameraZoomLevel = 17f
                            if (originFlow) {
                                payload.setOriginSelectedPolygon(manualSelectionPolygon)
                                payload.removeMarker(MarkerType.ORIGIN_MARKER)
                            } else {
                                payload.setDestinationManuallySelectedPolygon(manualSelectionPolygon)
                                payload.removeMarker(MarkerType.DESTINATION_MARKER)
                                // In the destination flow the origin marker is placed at the
                                // origin, if one exists, while the destination marker is removed.
                                payload.originLatLng?.let { latLng ->
                                    GeoUtils.toGoogleLatLngFromLatLng(latLng)?.let { locationLatLng ->
                                        payload.setMarker(MarkerType.ORIGIN_MARKER, locationLatLng)
                                    }
                                }
                            }
                            // A new state is built rather than a reused one, so the payload
                            // changes above are used.
                            stateMachine.buildState(State.builder(if (originFlow) SetOnMapOriginMovingToManualSelectionState::
                                  class.java else SetOnMapDestinationMovingToManualSelectionState::class.java)
                              .setPayload(payload).setReuseLastState(false))
                        }
                        else -> {
                            // The place is an ordinary location, so the state saved when the
                            // suggestion was clicked is discarded. The suggestion click handlers
                            // save it under this key.
                            stateMachine.removeSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY")
                            val previousPoint = if (originFlow) payload.destinationLatLng else payload.originLatLng
                            // The third argument is !originFlow. In the origin flow the
                            // destination is checked against the permitted area; in the
                            // destination flow the origin is checked against the service area.
                            if (previousPoint != null && isWithinPermittedArea(previousPoint.lat, previousPoint.lng, !originFlow)) {
                                payload.corePayload.isKeyboardOpen = false
                                // applyOrigin and applyDestination call fromState again. For a
                                // state that stores an IdleStatePayload they get this same object,
                                // so these flags carry through, and applyDestination then sets
                                // proposal readiness again.
                                payload.isReadyForProposal = true
                                if (originFlow) {
                                    // applyOrigin is given a null location, so the origin is
                                    // marked as not manually selected.
                                    stateMachine.buildState(State.builder(SetOriginState::class.java)
                                          .setPayload(applyOrigin(state, null, locationLatLng)))
                                } else {
                                    stateMachine.buildState(State.builder(SetDestinationState::class.java)
                                          .setPayload(applyDestination(state, null, locationLatLng)))
                                }
                            } else {
                                // The other endpoint is missing or not valid, so the editor for
                                // that other side opens: destination editing in the origin flow,
                                // origin editing in the destination flow.
                                val stateBuilder = State.builder(if (originFlow) EditDestinationAddressState::class.java else
                                      EditOriginAddressState::class.java)
                                // Shadows the outer payload. getEditIdleAddressPayload may wrap a
                                // new fromState result, so the flags set above on the outer
                                // payload are not used here.
                                val payload = getEditIdleAddressPayload(state)
                                if (originFlow) {
                                    payload.originLatLng = locationLatLng
                                } else {
                                    payload.destinationLatLng = locationLatLng
                                }
                                // The destination list is reset to the initial suggestions in both
                                // flows.
                                payload.destinationAddressesSuggestions =
                                      getInitialSuggestions(true, state.getCorePayload())
                                stateMachine.buildState(stateBuilder.setPayload(payload))
                            }
                        }
                    }
                } else {
                    // Outside the permitted area only the camera target is set; the place is not
                    // stored as origin or destination here.
                    payload.currentMapLocation = event.payload.serializableFavorite.run {
                        via.rider.frontend.entity.location.LatLng(latitude, longitude)
                    }
                    if (originFlow) {
                        stateMachine.buildState(State.builder(MapMovingToSelectedOriginAddressSuggestionState::class.java)
                              .setPayload(payload))
                    } else {
                        stateMachine.buildState(State.builder(MapMovingToSelectedDestinationAddressSuggestionState::class.java)
                              .setPayload(payload))
                    }
                }
            }
            // Without place details, the plain state of the current flow is rebuilt through the
            // buildState overload that takes a class and a flag.
            originFlow -> buildState(SetOriginState::class.java, true)
            else -> buildState(SetDestinationState::class.java, true)
        }
    }

    override fun handleUpdatedPermittedAreasAfterClickToEditOriginAddress(
            state: State<*>,
            event: UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
    ): State<*> {
        return buildEditOriginAddressState(state)
    }

    // Only the coordinate is taken from the suggestion here; the map then moves to it.
    override fun handleDropoffSuggestionClick(state: State<*>, event: DropoffSuggestionClickEvent): State<*> {
        val payload = fromState(state)
        payload.destinationLatLng = event.payload.serializableFavorite.latLng
        return stateMachine.buildState(State.builder(SetDestinationMovingToDropoffSuggestionLocationState::class.java).setPayload(payload))
    }

    override fun handleDestinationAddressInputEdited(
            state: State<*>,
            event: DestinationAddressInputEditedEvent
    ): State<*> {
        // The typed text is stored before the branch, so both paths carry it.
        val payload = getEditIdleAddressPayload(state).also { payload ->
            payload.destinationAddressInputText = event.payload
        }
        return when {
            // Empty text rebuilds the current state with the cleared text and starts no
            // autocomplete request; any other text goes to the autocomplete request state.
            TextUtils.isEmpty(event.payload) -> {
                stateMachine.buildState(State.builder(state::class.java).setPayload(payload)
                      .setReuseLastState(false))
            }
            else -> {
                stateMachine.buildState(State.builder(RequestingDestinationAddressAutoCompleteState::class.java).setPayload(payload)
                      .setReuseLastState(false))
            }
        }
    }

    //region event handlers
    override fun handleClickDestinationOutOfZoneButton(
            state: State<*>,
            event: ClickDestinationOutOfZoneButtonEvent
    ): State<*> = handleClickDestinationAddressView(state, event)

    // An out-of-zone origin goes straight to origin editing, without the permitted-area refresh
    // that handleClickOriginAddressView starts.
    override fun handleClickOriginOutOfZoneButton(
            state: State<*>,
            event: ClickOriginOutOfZoneButtonEvent
    ): State<*> = buildEditOriginAddressState(state)

    // Clearing sets the text to "" and loads the empty-query list instead of keeping the old
    // matches.
    override fun handleClickClearOriginAddressInput(
            state: State<*>,
            event: ClickClearOriginAddressInputEvent
    ): State<*> {
        // The edit payload is reused from the state when it is already one, so the other origin
        // and destination values stay.
        val payload = getEditIdleAddressPayload(state)
        payload.setOriginAddressInputText("")
        payload.setOriginAddressesSuggestions(getInitialSuggestions(false, state.getCorePayload()))

        return stateMachine.buildState(State.builder(EditOriginAddressState::class.java)
                .setPayload(payload)
                .setReuseLastState(false))
    }

    // Destination twin of the origin clear handler; always goes to EditDestinationAddressState
    // whatever the current class.
    override fun handleClickClearDestinationAddressInput(
            state: State<*>,
            event: ClickClearDestinationAddressInputEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)
        payload.setDestinationAddressInputText("")
        payload.setDestinationAddressesSuggestions(getInitialSuggestions(true, state.getCorePayload()))

        return stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload)
                .setReuseLastState(false))
    }

    // The literal has the same text as CLICK_REFRESH_MAIL_STATE_KEY, so this pops what
    // handleClickRefreshEmailVerification saved.
    override fun handleClickRefreshEmailVerificationFinished(
            state: State<*>,
            event: ClickRefreshEmailVerificationFinishedEvent
    ): State<*> {
        return stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY")
    }

    // Rebuilds the same state class with its own payload, passing true as the buildState flag.
    override fun handleRefreshViewModelsFromLegacy(
            state: State<*>,
            event: RefreshViewModelsFromLegacyEvent
    ): State<*> =
            buildState(state.javaClass, state.payload, true)

    // Outside idle states the event is ignored and the state is returned as it is.
    override fun handlePlusOneTypesStoppedLoadingInTheBackground(
            state: State<*>,
            event: PlusOneTypesStoppedLoadingInTheBackgroundEvent
    ): State<*> = if (state is IdleState) {
        val payload = fromState(state)
        payload.setPlusOneTypesLoadingInTheBackground(false)
        // A null event payload clears only the loading flag and keeps both counts.
        event.payload?.let {
            payload.setPassengersCount(it.passengersCount)
            // A missing item count becomes 0.
            payload.setPlusOneTypesItemsCount(it.itemsCount ?: 0)
        }
        buildState(state.javaClass, payload)
    } else state

    // First handler after the map is ready. It gets the idle payload, seeds the origin with the
    // map's location when none is set, copies the plus-one loading progress from MapLoadingState,
    // sets the camera target, preloads destination suggestions when the destination comes first,
    // and restarts booking analytics. It then either processes a waiting deeplink or enters the
    // origin or destination map-ready state.
    override fun handleMapReady(
            state: State<*>,
            event: MapReadyEvent
    ): State<*> {
        val statePayload = if (state is IdleState) {
            // An IdleState's payload is used directly, so an existing origin survives; any other
            // state starts from a new CorePayload.
            state.statePayload as IdleStatePayload
        } else {
            IdleStatePayload(CorePayload())
        }
        // The map location is used as the origin only when there is no origin yet.
        if (statePayload.originLatLng == null) {
            statePayload.setOriginLatLng(event.payload)
        }
        if (state is MapLoadingState) {
            // carry the plus-one types loading progress over from the loading state
            state.payload.let {
                // Without this copy, the progress and counts loaded during map loading would be
                // lost in the new payload.
                statePayload.setPlusOneTypesLoadingInTheBackground(it.isPlusOneTypesLoadingInTheBackground)
                statePayload.setPassengersCount(it.passengersCount)
                statePayload.setPlusOneTypesItemsCount(it.plusOneTypesItemsCount)
            }
        }
        statePayload.setCurrentMapLocation(event.payload)
        // Suggestions are prepared ahead only when the destination screen comes first.
        if (repositoriesContainer.settingsManager.shouldShowDestinationFirst()) {
            statePayload.setDestinationAddressesSuggestions(getInitialSuggestions(true, state.getCorePayload()))
        }
        // Proposal analytics from an earlier flow are cleared and the flow start time is reset, as
        // handleResetDestination also does.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(ProposalAnalyticsLog::class.java)
        val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        fromAnalyticsContext.setFlowStartTs(System.currentTimeMillis())
        fromAnalyticsContext.pushToAnalyticsContext()

        // For a waiting deeplink, the prepared payload is handed to handleDeeplink, which uses it
        // when it is an IdleStatePayload.
        return if (state is MapLoadingWithDeeplinkState) {
            val deeplinkPayload = state.statePayload
            handleDeeplink(deeplinkPayload.proposalDeeplink, state, statePayload)
        } else {
            // Same choice as getStateAfterMapLoading, here with the payload prepared above.
            if (!repositoriesContainer.settingsManager.shouldShowDestinationFirst()) {
                stateMachine.buildState(State.builder(OriginMapReadyAndMovingState::class.java)
                        .setPayload(statePayload))
            } else {
                stateMachine.buildState(State.builder(DestinationMapReadyAndMovingState::class.java)
                        .setPayload(statePayload))
            }
        }
    }


    //region MANUAL SELECTION
    override fun handleManualSelectionDestinationError(
            state: State<*>,
            event: ManualSelectionDestinationErrorEvent): State<*> {

        // Undoes the destination polygon pick: removes the destination marker and polygon, shows
        // the error message in a dialog, and stays in the current state class.
        val payload = fromState(state)
        payload.removeMarker(MarkerType.DESTINATION_MARKER)
        payload.setDestinationManuallySelectedPolygon(null)
        val dialogPayloadBuilder = AlertDialogPayloadBuilder()
        dialogPayloadBuilder.setMessage(event.payload.message)
        payload.setAlertDialogPayload(
                dialogPayloadBuilder.build())

        return stateMachine.buildState(State.builder(state.javaClass)
                .setPayload(payload))
    }

    // Goes back through buildOriginMapState to the state saved before origin manual selection, or
    // to SetOriginState.
    override fun handleClickManualSelectionOriginListDialogClose(
            state: State<*>,
            event: ClickManualSelectionOriginListDialogCloseButtonEvent): State<*> =
            buildOriginMapState(state)

	/**
	 * Handle destination geocode address response event.
	 *
	 * @param event the geocode address response event
	 * @return the next state
	 */
	override fun handleDestinationGeocodeAddressResponse(state: State<*>, event: DestinationGeocodeAddressResponseEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		val addressResult = event.payload
		// The geocoded address replaces the destination address, and the ride is marked ready for
		// a proposal at once.
		payload.setDestinationAddress(addressResult.address)
		payload.setReadyForProposal(true)

		// Only the set-on-map selected destination state moves on to SetDestinationState; every
		// other state stays in its class.
		var destinationClass: Class<out State<*>> = state.javaClass
		if (state is SetOnMapDestinationSelectedState) {
			destinationClass = SetDestinationState::class.java
		}
		return stateMachine.buildState(
				State.builder(destinationClass).setPayload(payload).setReuseLastState(false)
		)
	}

	// Same path as the out-of-zone origin button.
	override fun handleClickOriginAddressBubbleView(state: State<*>, event: ClickOriginAddressBubbleViewEvent): State<*> {
		return buildEditOriginAddressState(state)
	}

	// Unlike the destination error handler, this always returns to SetOriginState, whatever the
	// current state is.
	override fun handleManualSelectionOriginError(state: State<*>, event: ManualSelectionOriginErrorEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		payload.removeMarker(MarkerType.ORIGIN_MARKER)
		payload.setOriginSelectedPolygon(null)
		val builder = AlertDialogPayload.AlertDialogPayloadBuilder()
		builder.setMessage(event.payload.message)
		payload.setAlertDialogPayload(builder.build())
		return stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(payload))
	}

	// For a suggestion inside a manual selection polygon, the destination becomes the center of
	// the polygon's bounding box instead of the suggestion point.
	override fun handleDropoffSuggestionManualSelectionClick(state: State<*>, event: DropoffSuggestionManualSelectionClickEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		payload.setDestinationLatLng(event.payload.serializableFavorite.latLng)
		val manualSelectionPolygon: ServicePolygon? = repositoriesContainer.polygonsRepository
				.getManualSelectionPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(event.payload.serializableFavorite.latLng))

		if (manualSelectionPolygon != null) {
			val builder = LatLngBounds.builder()
			// Every vertex widens the bounds, so the center is that of the bounding rectangle, not
			// the polygon's centroid.
			for (point: LatLng in manualSelectionPolygon.googleTypLatLngList) {
				builder.include(point)
			}
			val bounds = builder.build()
			// Example: a polygon spanning latitudes 10.0 to 10.2 and longitudes 20.0 to 20.4 is
			// centred at 10.1, 20.2.
			payload.setDestinationLatLng(GeoUtils.fromGoogleLatLng(bounds.center))
		}

		return stateMachine.buildState(
				State.builder(SetDestinationMovingToDropoffSuggestionManualLocationState::class.java).setPayload(payload)
		)
	}

	// Enters set-on-map mode for the side being edited. Set-origin states go to origin mode and
	// every other state to destination mode. The side's own marker is removed, and when the other
	// endpoint exists its marker is drawn and the 'after' variant is chosen. The keyboard closes
	// in every case.
	override fun handleClickSetOnMap(state: State<*>, event: ClickSetOnMapEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		payload.corePayload.setKeyboardOpen(false)
		var set: Class<*>
		if (state is SetOriginState<*>) {
			payload.removeMarker(MarkerType.ORIGIN_MARKER)
			set = SetOnMapOriginState::class.java
			// The !! throws if an existing destination cannot be converted.
			if (payload.destinationLatLng != null) {
				payload.setMarker(MarkerType.DESTINATION_MARKER,
						GeoUtils.toGoogleLatLngFromLatLng(payload.destinationLatLng)!!)
				set = SetOnMapOriginAfterDestinationSetState::class.java
			}
			// For the origin, the zone flag is recomputed from the current camera target against
			// the permitted area.
			if (payload.currentMapLocation != null) {
				payload.setInZone(isWithinPermittedArea(payload.currentMapLocation.lat, payload.currentMapLocation.lng))
			}
		} else {
			set = SetOnMapDestinationState::class.java
			payload.removeMarker(MarkerType.DESTINATION_MARKER)
			if (payload.originLatLng != null) {
				payload.setMarker(MarkerType.ORIGIN_MARKER,
						GeoUtils.toGoogleLatLngFromLatLng(payload.originLatLng)!!)
				set = SetOnMapDestinationAfterOriginSetState::class.java
			}
		}
		return stateMachine.buildState(
				State.builder(set)
						.setPayload(payload)
						.setReuseLastState(false)
		)
	}

	// Origin twin of the destination input handler: empty text keeps the current state, and other
	// text requests autocomplete.
	override fun handleOriginAddressInputEdited(state: State<*>, event: OriginAddressInputEditedEvent): State<*> {
		val editIdleAddressStatePayload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
		val input: String? = event.payload
		editIdleAddressStatePayload.setOriginAddressInputText(input)
		if (TextUtils.isEmpty(input)) {
			return stateMachine.buildState(
					State.builder(state.javaClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false)
			)
		}
		return stateMachine.buildState(
				State.builder(RequestingOriginAddressAutoCompleteState::class.java).setPayload(editIdleAddressStatePayload).setReuseLastState(false)
		)
	}

	// If user is in zone move him back to destination otherwise start editing origin
	override fun handleClickSearchDestinationAddressView(state: State<*>, event: ClickSearchDestinationAddressViewEvent): State<*> {
		// When in zone, it delegates with a new ClickDestinationAddressViewEvent; that handler
		// does not read its event.
		if (isStateInZone(state)) {
			return handleClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
		}

		return buildEditOriginAddressState(state)

	}

	// Moves to the exit state with the current idle payload; the exit dialog was shown by the back
	// button handler.
	override fun handleClickExitAppDialogPositive(state: State<*>, event: ClickExitAppDialogPositiveEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		return stateMachine.buildState(State.builder(IdleExitAppState::class.java).setPayload(payload))
	}

    // Pops the state saved by handleClickToolbarWavButton, so after a successful toggle the WAV
    // flow ends where it started.
    override fun handleWavToggleUpdateResponse(state: State<*>, event: WavToggleUpdateResponseEvent): State<*> {
        val savedPreviousState = stateMachine.popSavedPreviousStateByKey<State<*>>("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        if (savedPreviousState != null) {
            return buildState(savedPreviousState.javaClass, savedPreviousState.payload)
        }

        // In case we somehow lost the previous state in the meanwhile
        return buildState(WavToggleConfirmationDialogState::class.java, fromState(state))
    }

    // Chooses the request state that matches the screen the toggle was opened from. The set-on-map
    // checks come first, any other set-destination state is next, and anything else, including no
    // saved entry, counts as origin.
    override fun handleClickPositiveWavConfirmation(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        val payload: IdleStatePayload = fromState(state)
        // Reads the WAV entry with getSavedPreviousStateByKey, while the response, error and
        // negative-click handlers pop it.
        val savedPreviousState = stateMachine.getSavedPreviousStateByKey<State<*>>("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")
        if (savedPreviousState is SetOnMapOriginState) {
            return buildState(RequestingWavToggleInSetOnMapOriginState::class.java, payload)
        } else if (savedPreviousState is SetOnMapDestinationState) {
            return buildState(RequestingWavToggleInSetOnMapDestinationState::class.java, payload)
        } else if (savedPreviousState is SetDestinationState<*>) {
            return buildState(RequestingWavToggleInDestinationState::class.java, payload)
        } else {
            return buildState(RequestingWavToggleInOriginState::class.java, payload)
        }
    }

	// Reacts to the bottom sheet moving. Proposal and preschedule states are left unchanged, and
	// an unchanged sheet value rebuilds the current state. While dragging, the state is rebuilt
	// with the new value. On collapse, set-on-map states stay and other states go back to the
	// plain origin or destination state. On any other value, set-on-map states stay and other
	// states move to origin or destination editing, restoring a saved editor from history.
	override fun handlePickupDropoffBottomStateChanged(state: State<*>, event: PickupDropoffBottomStateChangedEvent): State<*> {
		val newState: State<*>
		// Unchecked cast: the class is not verified at runtime and is used as the builder class
		// below.
		val newStateClass = state.javaClass as Class<out IdleState<*>?>
		val payload: IdleStatePayload = fromState(state)
		// Proposal and preschedule screens ignore the sheet here.
		if (state is PrescheduleState || state is ProposalState) {
			newState = state
		} else {
			val corePayload: CorePayload = payload.corePayload
			val bottomSheetState = corePayload.bottomSheetState
			// An unchanged sheet value skips to the last branch.
			if (bottomSheetState != event.payload) {
				payload.setBottomSheetState(event.payload)
				// Editing states keep their edit payload during a drag, so typed text and
				// suggestions survive.
				if (payload.isBottomSheetDragging()) {
					var newStatePayload: IdleStatePayload = payload
					if (state is EditIdleAddressStateInterface<*>) {
						newStatePayload = getEditIdleAddressPayload(state)
					}
					newState = stateMachine.buildState(State.builder(newStateClass).setPayload(newStatePayload))
				} else {
					val settingsManager: AppSettings = repositoriesContainer.settingsManager
					// True unless drop-off first is enabled; buildIdleState uses it to choose the
					// plain origin or destination state.
					val isPickupFirst = !settingsManager.isDropoffFirstEnabled()
					if (payload.isBottomSheetCollapsed()) {
						// On collapse, set-on-map flows keep their state class with the updated
						// payload.
						if (state is SetOnMapInterface<*>) { // keep user in set on map flows
							newState = stateMachine.buildState(State.builder(newStateClass).setPayload(payload))
						} else {
							var stateToClear: Class<out IdleState<*>>? = null
							// With no origin yet, the default location becomes the origin and the
							// destination is cleared. Both editing states are removed from history
							// so they are not restored, and SetOriginLastKnownLocationState is
							// forced; handleMapMoveFinished later moves that state on to
							// set-origin or set-destination.
							if (payload.getOriginLatLng() == null) {
								payload.setOriginLatLng(getDefaultLocation())
								payload.setDestinationLatLng(null)
								payload.setDestinationAddress(null)
								stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
								stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
								stateToClear = SetOriginLastKnownLocationState::class.java
							}
							// stateToClear stays null when an origin exists, so isPickupFirst
							// alone picks the class.
							newState = buildIdleState(payload, isPickupFirst, stateToClear, false)
						}
					} else {
						if (state is SetOnMapInterface<*>) {
							newState = stateMachine.buildState(State.builder(newStateClass).setPayload(payload))
						} else {
							var editIdleAddressStatePayload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
							val previousCorePayload = editIdleAddressStatePayload.getCorePayload()
							// The zone status is read before a saved editor may replace the
							// payload, then written back so the restored editor shows the current
							// zone.
							val initialInZoneStatus = editIdleAddressStatePayload.isInZone()
							val editAddressStateClass: Class<out IdleState<*>?>
							// Already in an editor: the same editor class is kept.
							if (state is EditDestinationAddressState ||
									state is EditOriginAddressState) {
								editAddressStateClass = newStateClass
							} else {
								// Destination editing opens only when drop-off comes first and the
								// rider is in zone. Example: drop-off first with the camera out of
								// zone opens origin editing.
								if (!isPickupFirst && initialInZoneStatus) {
									editAddressStateClass = EditDestinationAddressState::class.java
								} else {
									editAddressStateClass = EditOriginAddressState::class.java
								}
							}
							// A saved editor of the chosen class brings back its typed text and
							// suggestions.
							val savedEditDestinationAddressState =
									stateMachine.getStateInHistoryByClassType(editAddressStateClass) as EditIdleAddressStateInterface<*>?
							if (savedEditDestinationAddressState != null) {
								editIdleAddressStatePayload = savedEditDestinationAddressState.statePayload as EditIdleAddressStatePayload
								// It gets the current core payload, so origin, destination and
								// counts are up to date.
								editIdleAddressStatePayload.setCorePayload(previousCorePayload)
							}
							// The keyboard opens, and the new sheet value is stored on the
							// editor's payload.
							editIdleAddressStatePayload.setKeyboardOpen(true)
							editIdleAddressStatePayload.setBottomSheetState(event.payload)
							editIdleAddressStatePayload.setInZone(initialInZoneStatus)
							// Suggestions are refreshed for the side being edited only when its
							// list is empty or its input is empty, so a typed query keeps its
							// results. Any class other than destination editing falls to the
							// origin branch.
							if (editAddressStateClass == EditDestinationAddressState::class.java &&
									(ListUtils.isEmpty(editIdleAddressStatePayload.getDestinationAddressesSuggestions()) ||
											TextUtils.isEmpty(editIdleAddressStatePayload.getDestinationAddressInputText()))) {
									//Show the initial suggestions list until they start writing.
									editIdleAddressStatePayload.setDestinationAddressesSuggestions(getInitialSuggestions(true,
											state.getCorePayload()))
							} else {
								// Origin side: the same rule for the origin list and origin input.
								if (ListUtils.isEmpty(editIdleAddressStatePayload.getOriginAddressesSuggestions()) ||
										TextUtils.isEmpty(editIdleAddressStatePayload.getOriginAddressInputText())) {
										editIdleAddressStatePayload.setOriginAddressesSuggestions(getInitialSuggestions(false,
												state.getCorePayload()))
								}
							}
							newState = stateMachine.buildState(State.builder(editAddressStateClass).setPayload(editIdleAddressStatePayload))
						}
					}
				}
			} else {
				// The sheet value is unchanged, so the state is rebuilt with its own payload.
				newState = stateMachine.buildState(State.builder(newStateClass).setPayload(state.payload))
			}
		}
		return newState
	}

    // In exactly SetDestinationState, not its subclasses, the results go onto the plain idle
    // payload. In any other state they go onto the edit payload and the state class is kept. Both
    // use the origin with a 300 meter radius, so favorites and history within 300 m of the origin
    // are left out of destination results.
    override fun handleDestinationAddressSuggestionsResponse(state: State<*>, event: DestinationAddressSuggestionsResponseEvent): State<*> {
        val payload = event.payload
        // An exact class comparison, so set-on-map destination states and other subclasses take
        // the edit-payload path below.
        if (state.javaClass == SetDestinationState::class.java) {
            val newIdleStatePayload = fromState(state)
            newIdleStatePayload.setDestinationAddressesSuggestions(getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, newIdleStatePayload.originLatLng, 300))
            return stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(newIdleStatePayload).setReuseLastState(false))
        }
        // EditDestinationAddressState and its subclasses are rebuilt as that class; other states
        // keep their own class.
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        val destinationStateClass =
                if (state is EditDestinationAddressState) EditDestinationAddressState::class.java else state.javaClass
        editIdleAddressStatePayload.setDestinationAddressesSuggestions(getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, editIdleAddressStatePayload.originLatLng, 300))
        return stateMachine.buildState(State.builder(destinationStateClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false))
    }

    // Origin results use no distance filter, and the editing class is chosen as on the destination
    // side.
    override fun handleOriginAddressSuggestionsResponse(state: State<*>, event: OriginAddressSuggestionsResponseEvent): State<*> {
        val payload = event.payload
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        // Null source and radius turn the distance filter off.
        val poiSuggestions = getSuggestionsForQuery(state, payload.searchTerm, payload.addresses, null, null)
        editIdleAddressStatePayload.setOriginAddressesSuggestions(poiSuggestions)
        val originStateClass = if (state is EditOriginAddressState) EditOriginAddressState::class.java else state.javaClass
        return stateMachine.buildState(State.builder(originStateClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false))
    }

    // Cancelling the exit dialog returns the machine's previous state object as it is.
    override fun handleClickExitAppDialogNegative(state: State<*>, event: ClickExitAppDialogNegativeEvent): State<*> {
        return stateMachine.getPreviousState()
    }

    // Takes the counts that PlusOneManager cached after the types dialog.
    override fun handleClickIdleChangePlusOneTypesDone(state: State<*>, event: ClickIdleChangePlusOneTypesDoneEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        val plusOneManager: PlusOneManager = repositoriesContainer.plusOneManager
        idleStatePayload.setPassengersCount(plusOneManager.getCachedPassengerCount())
        idleStatePayload.setPlusOneTypesItemsCount(plusOneManager.getCachedItemCount())
        val settings: SettingsManager = repositoriesContainer.settingsManager
        // Returns to set-destination when WAV is enabled, and to set-origin otherwise.
        val toClass = if (settings.isWavEnabled()) SetDestinationState::class.java else SetOriginState::class.java
        return stateMachine.buildState(State.builder(toClass).setPayload(idleStatePayload))
    }

    // Destination editing starts through the permitted-area update state. The out-of-zone
    // destination button, the destination bubble and the search field handlers also call this with
    // their own event objects.
    override fun handleClickDestinationAddressView(state: State<*>, event: ClickDestinationAddressViewEvent): State<*> {
        val editIdleAddressStatePayload = getEditIdleAddressPayload(state)
        return stateMachine.buildState(State.builder(UpdatePermittedAreasInEditOriginAddressState::class.java).setPayload(editIdleAddressStatePayload))
    }

    // Sets the refresh-favorites flag and reloads the initial suggestions so the new favorite
    // shows. Set-destination states get them on the idle payload; set-origin states get them on
    // their edit payload if they hold one; any other state is rebuilt with the flag only.
    override fun handleAddedFavoriteFinished(state: State<*>, event: AddedFavoriteFinishedEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        idleStatePayload.setShouldRefreshFavorites(true)
        val suggestions = getInitialSuggestions(true, state.getCorePayload())
        if (state is SetDestinationState<*>) {
            idleStatePayload.setDestinationAddressesSuggestions(suggestions)
            return buildState(state.javaClass, idleStatePayload)
        } else if (state is SetOriginState<*>) {
            // A set-origin state without an edit payload falls through to the generic rebuild
            // below.
            if (state.getPayload() is EditIdleAddressStatePayload) {
                val editIdleAddressStatePayload: EditIdleAddressStatePayload =
                        state.getPayload() as EditIdleAddressStatePayload
                editIdleAddressStatePayload.setOriginAddressesSuggestions(getInitialSuggestions(false, state.getCorePayload()))
                return buildState(state.javaClass, editIdleAddressStatePayload)
            }
        }
        return buildState(state.javaClass, idleStatePayload)
    }

    // Saves the current state under the WAV key before the confirmation dialog; the positive,
    // negative, response and error handlers read it back.
    override fun handleClickToolbarWavButton(state: State<*>, event: ClickToolbarWavButtonEvent): State<*> {
        val idleStatePayload: IdleStatePayload = fromState(state)
        stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY", state)
        return buildState(WavToggleConfirmationDialogState::class.java, idleStatePayload)
    }

    // Applies a POI the rider confirmed after selecting its marker. In a destination marker state
    // it becomes the destination, not manually selected and ready for a proposal, and
    // set-destination follows. In an origin marker state it becomes the origin, and
    // buildStateForOriginLocation decides the next step. In any other state the original state is
    // returned.
    override fun handlePoiSelected(originState: State<*>, event: PoiSelectedEvent): State<*> {

        var state = originState
        var payload: IdleStatePayload = fromState(originState)
        val poiEntity = event.payload
        val latLng = poiEntity.latLng
        val geoLocation = GeoUtils.fromGoogleLatLng(latLng)

        // An origin marker state takes the else branch; a state of neither kind leaves state
        // unchanged.
        if (state !is OriginPoiMarkerSelectedState && state !is OriginOnMapPoiMarkerSelectedState) {
            if (state is DestinationPoiMarkerSelectedState || state is DestinationOnMapPoiMarkerSelectedState) {

                // The POI description becomes the whole address.
                payload.destinationAddress = AddressEntity(poiEntity.description)

                payload.destinationLatLng = GeoUtils.fromGoogleLatLng(latLng)

                payload.corePayload.setIsDestinationManuallySelected(false)
                payload.isReadyForProposal = true
                payload.destinationPoiEntity = poiEntity

                state = getStateMachine().buildState(
                    State.builder(SetDestinationState::class.java).setPayload(payload)
                )
            }
        } else {
            payload = fromState(originState)

            payload.originLatLng = geoLocation
            payload.originPoiEntity = poiEntity
            // Origin analytics record the POI coordinate with the method "poi".
            MParticleTracker.getInstance().trackAnalyticsLog(SetOriginAnalytics().apply {
                addLocationParams(geoLocation, "poi")
            })

            // A POI inside a manual selection polygon still leads to polygon selection.
            state = buildStateForOriginLocation(state, payload, latLng)
        }

        return state
    }

    // From exactly set-origin or set-destination, back asks whether to exit the app. From an
    // editor it goes to a back-pressed state. From set-on-map it returns to editing. Other states
    // are returned unchanged.
    override fun handleClickActivityBackButton(
        state: State<*>,
        event: ClickActivityBackButtonEvent
    ): State<*> {
        var state = state
        // Exact class checks, so subclasses such as set-on-map states are handled by the later
        // branches.
        if (state.javaClass == SetOriginState::class.java || state.javaClass == SetDestinationState::class.java) {

            // The cast below assumes the payload of these two states implements
            // StatePayload. Otherwise it throws ClassCastException.
            val exitAppPayload = fromState(state)

            (exitAppPayload as StatePayload).setAlertDialogPayload(
                AlertDialogPayload.Builder().apply {
                    setMessage(R.string.wish_to_exit)
                    setPositiveButton(R.string.yes)
                    setNegativeButton(R.string.no)
                    setCancelable(false)
                }.build()
            )

            state = getStateMachine().buildState(
                State.builder(IdleExitAppDialogState::class.java).setPayload(exitAppPayload)
            )

        } else if (state is EditDestinationAddressState || state is EditOriginAddressState) {

            val settingsManager =
                getRepositoriesContainer().settingsManager

            // With drop-off first, the destination back-pressed state follows whichever side is
            // being edited.
            if (settingsManager.isDropoffFirstEnabled()) {
                state = buildState(
                    EditDestinationAddressBackPressedState::class.java,
                    fromState(state),
                    true
                )
            } else {
                // Otherwise origin back-pressed, with the edit payload and the last instance
                // reused.
                state = getStateMachine().buildState(
                    State.builder(EditOriginAddressBackPressedState::class.java)
                        .setPayload(
                            getEditIdleAddressPayload(state)
                        )
                        .setReuseLastState(true)
                )

            }

        } else if (state is SetOnMapDestinationState) {
            // The earlier destination editor is rebuilt when one is in history; otherwise a new
            // destination editor is built. When the set-on-map payload has an origin, it becomes
            // the editor's map location.
            val prevState =
                getStateMachine().getStateInHistoryByClassType(EditDestinationAddressState::class.java)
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
            // Set-on-map origin returns to origin editing with its edit payload and without reuse.
            state = buildState(
                EditOriginAddressState::class.java,
                getEditIdleAddressPayload(state),
                false
            )
        }
        return state
    }

    // Destination twin of handleClickAddOriginSuggestionToFavorite; the place details response is
    // handled by handleAddDestinationToFavoriteAddressPlaceDetailsResponse.
    override fun handleClickAddDestinationSuggestionToFavorite(
        state: State<*>,
        event: ClickAddDestinationSuggestionToFavoriteEvent
    ): State<*> {

        var payload = getEditIdleAddressPayload(state)

        val serializableSuggestion = event.payload

        payload = payload.setAddToFavoriteSuggestion(serializableSuggestion)

        val newState = getStateMachine()
            .buildState(
                State.builder(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )


        return newState
    }

    // Marks the matching row as added and returns to destination editing with the same payload.
    override fun handleAddDestinationToFavoriteAddressPlaceDetailsResponse(
        state: State<*>,
        event: AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {

        val payload = getEditIdleAddressPayload(state)
        val serializableSuggestion = event.payload
        val serializableMainTextSuggestion = serializableSuggestion.serializableFavorite

        val description = serializableMainTextSuggestion.desc

        // The favorite's desc is compared with each row's place id.
        markSuggestionAddedToFavorite(description, payload.destinationAddressesSuggestions)

        val newState = getStateMachine().buildState(
            State.builder(EditDestinationAddressState::class.java).setPayload(payload)
        )
        return newState
    }

    // Records a map-pin drop-off selection, then returns to the last SetOriginState with all
    // markers cleared from the current payload.
    override fun handleResetOrigin(state: State<*>, event: ResetOriginEvent): State<*> {
        val analyticsEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        analyticsEvent.setDropoffSelectionOption("map", "map pin")
        analyticsEvent.pushToAnalyticsContext()
        return getStateMachine().buildState(
            State.builder(SetOriginState::class.java)
                .setReuseLastState(true)
                .setPayload(fromState(state).clearMarkers())

        )
    }


    // Persona changes are delegated to PaymentViewEventHandler, built from this machine, the state
    // and its idle payload. The persona response, persona error, payment method and profile
    // switcher events use the same pattern.
    override fun handleChangePersonaRequest(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        return PaymentViewEventHandler(
                stateMachine,
                state,
                fromState(state)
        ).onChangePersonaRequestSent(event)
    }


    // Applies a destination picked from the list. A suggestion without a coordinate saves the
    // state and requests place details. One inside a manual selection polygon saves the state and
    // moves the map to the polygon. Otherwise the address and coordinate are stored, and a transit
    // POI opens its timetable state. Then, if the origin is missing or not valid, origin editing
    // opens; otherwise the map moves to the destination.
    override fun handleClickDestinationSuggestion(state: State<*>, event: ClickDestinationSuggestionEvent): State<*> {
        val payload = getEditIdleAddressPayload(state)
        val suggestion = event.payload

        payload.setSelectedDestinationSuggestion(suggestion)
        // isTransitLine is computed, but the POI path below tests the favorite's type instead.
        val isFavoriteSuggestion = (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType)
        val isTransitLine = (SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == suggestion.suggestionType)

        // The flag is true only when resolveOrElse finds a non-null coordinate on the suggestion's
        // favorite.
        val hasValidLocation = ObjectUtils.resolveOrElse<Boolean>(
                { suggestion.serializableFavorite.latLng != null },
                false
            )!!
        // First check if the suggestion has a valid location
        val resultState: State<*> = if (!hasValidLocation) {
            // Saved so that handleAddressPlaceDetailsResponse can discard it, or
            // popSavedManualSelectionState can return to it.
            stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
            return stateMachine.buildState(
                    State.builder<RequestingDestinationAddressPlaceDetailsState>(RequestingDestinationAddressPlaceDetailsState::class.java)
                            .setPayload(getEditIdleAddressPayload(state)
                                    .setSelectedDestinationSuggestion(suggestion))
                            .setReuseLastState(false)
            )
        } else {
            // Stores the favorite, so the chosen suggestion is kept on the payload whatever path
            // follows.
            val serializedFavorite = suggestion.serializableFavorite
            payload.destinationFavorite = serializedFavorite

            val destinationLatLng = serializedFavorite.latLng
            val destinationGoogleLatLng = GeoUtils.toGoogleLatLngFromLatLng(destinationLatLng)

            // Check whether the destination lies in a manual selection polygon
            val manualSelectionPolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(destinationGoogleLatLng)
            // The polygon, or null, is stored before branching, so a non-polygon pick clears an
            // earlier polygon.
            payload.setDestinationManuallySelectedPolygon(manualSelectionPolygon)
            payload.cameraZoomLevel = 17f
            payload.corePayload.setIsDestinationManuallySelected(manualSelectionPolygon != null)

            val originLatLng = payload.originLatLng
            // A polygon takes priority over POI and origin checks.
            if (manualSelectionPolygon != null) {
                payload.destinationAddress = AddressEntity(
                        manualSelectionPolygon.label,
                        manualSelectionPolygon.label,
                        manualSelectionPolygon.label
                )
                // The destination marker is removed while the origin marker, if any, stays on the
                // map.
                payload.removeMarker(MarkerType.DESTINATION_MARKER)

                if (originLatLng != null) {
                    val originLatLngGoogle = GeoUtils.toGoogleLatLngFromLatLng(originLatLng)
                    if (originLatLngGoogle != null) {
                        payload.setMarker(MarkerType.ORIGIN_MARKER, originLatLngGoogle)
                    }
                }

                payload.currentMapLocation = destinationLatLng
                // Saved so that the manual-selection close and inactive handlers can return here.
                stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)

                return stateMachine.buildState(State.builder<SetOnMapDestinationMovingToManualSelectionState>(
                        SetOnMapDestinationMovingToManualSelectionState::class.java)
                        .setPayload(payload)
                )
            } else {
                val latLngText = serializedFavorite.name
                // Favorite rows, and rows with an empty name, show the description; other rows
                // show the name. Example: a place row named "Central Library" shows that name,
                // while a favorite row always shows its desc.
                val destination = if (isFavoriteSuggestion || TextUtils.isEmpty(latLngText)) {
                    serializedFavorite.desc
                } else {
                    latLngText
                }

                payload.destinationAddress = AddressEntity(destination)
                payload.destinationLatLng = destinationLatLng

                // If a POI suggestion was clicked on
                if (3 == serializedFavorite.type && destinationGoogleLatLng != null) {

                    RequestedPickupDropoffEvent.getFromAnalyticsContext().setDropoffSelectionOption("from_list", "poi")
                    // The POI entity is looked up by coordinate. Only transit POIs, checked with
                    // false here and true in the origin handler, divert to the timetable state;
                    // other POIs continue as ordinary destinations.
                    val poiEntity = PoiDataRepository.PoiBitmapFactory().getPoiEntity(destinationGoogleLatLng)

                    // A set-on-map screen gets the on-map timetable variant.
                    if (EntityUtils.isTransitAction(poiEntity, false)) {
                        payload.destinationPoiEntity = poiEntity

                        return if (state is SetOnMapInterface<*>) {
                            buildState(DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            buildState(DestinationPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        }
                    }
                }

                // If the origin is set and inside a permitted area, move to the destination; otherwise ask for the origin.
                val polygonsRepository: PolygonsRepository = repositoriesContainer.polygonsRepository
                // The merged polygons from the service area response are used when there is one;
                // otherwise the repository's permitted areas are used.
                val serviceAreaResponse: ServiceAreaResponse? = polygonsRepository.serviceAreaResponse
                // An origin inside an excluded area counts as not valid even when a permitted
                // polygon also covers it.
                val permittedPolygons = serviceAreaResponse?.mergedPolygons ?: polygonsRepository.permittedAreas
                val originCoordinate = originLatLng?.let{LatLng(it.lat, it.lng)}
                // A missing origin address is enough to open origin editing, even when a
                // coordinate exists.
                if ((payload.originAddress == null || originCoordinate == null
                                || GeoUtils.isInExcludedArea(repositoriesContainer, originCoordinate)
                                || !GeoUtils.isInAnyPolygon(permittedPolygons, originCoordinate))) {
                    payload.corePayload.setKeyboardOpen(true)

                    // Without any origin yet, reuse the destination suggestions for the origin list
                    if ((payload.originAddressesSuggestions == null) && (payload.originAddress == null)
                            && (originLatLng == null)) {
                        // Example: with no origin at all, the destination suggestions just shown
                        // become the origin list, and the destination list is reset to the initial
                        // suggestions.
                        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
                    }

                    // The destination list is reset whether or not it was copied to the origin
                    // list.
                    payload.destinationAddressesSuggestions = getInitialSuggestions(true, state.getCorePayload())
                    stateMachine.buildState(State.builder<EditOriginAddressState<*>>(EditOriginAddressState::class.java).setPayload(payload))
                } else {
                    // Only the exact SetDestinationState class gets the plain moving state; every
                    // other state, including subclasses, uses the set-on-map moving variant.
                    val destinationSuggestionsState = if (state::class.java == SetDestinationState::class.java)
                        SetDestinationMovingToSuggestionLocationState::class.java
                        else SetOnMapDestinationMovingToSuggestionLocationState::class.java

                    stateMachine.buildState(State.builder(destinationSuggestionsState).setPayload(payload))
                }
            }
        }
        return resultState
    }


    // Same delegation as handleChangePersonaRequest, for the persona change response.
    override fun handlePersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        return PaymentViewEventHandler(
                stateMachine,
                state,
                fromState(state)
        ).onPersonaChangeResponse(event)
    }

    // Saves the current state for handleClickRefreshEmailVerificationFinished and picks the
    // refresh state that matches the current screen.
    override fun handleClickRefreshEmailVerification(state: State<*>, event: ClickRefreshEmailVerificationEvent): State<*> {
        val lastStateClass: Class<out State<*>>
        // Saved under the constant, and popped later through a literal with the same text.
        stateMachine.savePreviousState(CLICK_REFRESH_MAIL_STATE_KEY, state)

        // The set-on-map checks come first, so they take priority if those classes also match the
        // broader set-origin check; anything else counts as destination.
        if (state is SetOnMapOriginState) {
            lastStateClass = RefreshEmailVerificationSetOnMapOriginState::class.java
        } else if (state is SetOnMapDestinationState) {
            lastStateClass = RefreshEmailVerificationSetOnMapDestinationState::class.java
        } else if (state is SetOriginState<*>) {
            lastStateClass = RefreshEmailVerificationSetOriginState::class.java
        } else {
            lastStateClass = RefreshEmailVerificationSetDestinationState::class.java
        }

        return stateMachine.buildState(State.builder(lastStateClass).setPayload(state.payload))
    }

    // With plus-one types enabled, the types dialog opens instead. Otherwise the count goes down
    // by one but never below 1: 2 becomes 1, and at 1 the state is returned unchanged.
    override fun handleClickIdleRemovePassenger(state: State<*>, event: ClickIdleRemovePassengerEvent): State<*> {
        val payload: IdleStatePayload = fromState(state)
        val featureToggleRepository: FeatureToggleRepository = repositoriesContainer.featureToggleRepository
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            return stateMachine.buildState(State.builder(IdleChangePlusOneTypesState::class.java).setPayload(payload))
        } else if (payload.passengersCount > 1) {
            val passengersCount = payload.passengersCount
            val newPassengersCount = passengersCount - 1
            payload.passengersCount = newPassengersCount

            logPassengerCountUpdate(newPassengersCount, passengersCount)

            return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload).setReuseLastState(false))
        }
        return state
    }

    // After a swap, the editor for the other side opens: coming from origin editing gives
    // destination editing, and any other previous state gives origin editing.
    override fun handleSwapOriginAndDestinationFinished(state: State<*>, event: SwapOriginAndDestinationFinishedEvent): State<*> {
        val editAddressStateClass: Class<out State<*>> = if (stateMachine.previousState is EditOriginAddressState) EditDestinationAddressState::class.java else EditOriginAddressState::class.java
        val payload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)

        return stateMachine.buildState(State.builder(editAddressStateClass).setPayload(payload))
    }

    // Returns to the state saved before origin manual selection, reusing its last instance, or to
    // SetOriginState when nothing was saved.
    override fun handleClickInactiveManualSelectionOriginDialogButton(state: State<*>, event: ClickInactiveManualSelectionOriginDialogButtonEvent): State<*> {
        val newState: State<*>
        val savedPreviousState: State<*>? = popSavedManualSelectionState()

        if (savedPreviousState != null) {
            newState = stateMachine.buildState(State.builder(savedPreviousState.javaClass).setReuseLastState(true))
        } else {
            newState = stateMachine.buildState(State.builder(SetOriginState::class.java).setReuseLastState(true))
        }

        return newState
    }

    // Applies an origin picked from the list. A suggestion without coordinates requests place
    // details. One inside a manual selection polygon moves the map to that polygon. A transit POI
    // opens its timetable state. Otherwise the origin is stored, and a valid destination makes the
    // ride ready for a proposal; without one, the permitted-area update state follows.
    override fun handleClickOriginSuggestion(
        state: State<*>,
        event: ClickOriginSuggestionEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditIdleAddressPayload(
            state = state
        )
        payload.selectedOriginSuggestion = event.payload
        val serializableSuggestion: SerializableSuggestion = event.payload

        // without coordinates the place details have to be requested first
        val favorite: SerializableFavorite = serializableSuggestion.serializableFavorite
        // A latitude or longitude of exactly 0.0 is treated as no coordinate.
        if (favorite.latitude == 0.0 || favorite.longitude == 0.0) {
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                state
            )
            // The suggestion's name is shown as the origin address while the details load.
            payload.originAddress = AddressEntity(favorite.getName())

            return stateMachine.buildState(
                State
                    .builder(RequestingOriginAddressPlaceDetailsState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
        val latLng: via.rider.frontend.entity.location.LatLng = favorite.latLng
        val googleLatLng: com.google.android.gms.maps.model.LatLng? =
            GeoUtils.toGoogleLatLngFromLatLng(latLng)

        // The polygon is looked up in manualSelectionRepository here, while the other handlers use
        // polygonsRepository.
        val selectionPolygon: ServicePolygon? =
            repositoriesContainer.manualSelectionRepository
                .getManualSelectionPolygonByLocation(googleLatLng)

        payload.setOriginSelectedPolygon(selectionPolygon)
        payload.cameraZoomLevel = 17f

        val isManualSelectionAddress = selectionPolygon != null
        payload.corePayload.setIsOriginManuallySelected(isManualSelectionAddress)
        // The zone flag is computed against the permitted area for every suggestion, polygon or
        // not.
        payload.isInZone = isWithinPermittedArea(
            latitude = latLng.lat,
            longitude = latLng.lng
        )

        // For a polygon, the polygon label fills all three address fields, the state is saved and
        // the map moves to the polygon.
        if (selectionPolygon != null) {
            payload.originAddress =
                AddressEntity(selectionPolygon.label, selectionPolygon.label, selectionPolygon.label)

            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                state,
            )

            payload.removeMarker(MarkerType.ORIGIN_MARKER)
            payload.setCurrentMapLocation(latLng)
            return stateMachine.buildState(
                State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                    .setPayload(payload)
            )
        }

        // Set before the POI check, so every path below has the new origin.
        payload.originLatLng = latLng
        // type 3 is a point of interest
        if (favorite.type == 3 && googleLatLng != null) {
            payload.originAddress =
                AddressEntity(
                    ObjectUtils.resolveOrElse(
                        { favorite.name },
                        favorite.desc
                    )
                )
            // Analytics record the origin as a POI picked from the list.
            RequestedPickupDropoffEvent.getFromAnalyticsContext()
                .setPickupSelectionOption(
                    "from_list",
                    "poi"
                )

            val poiEntity = PoiDataRepository.PoiBitmapFactory().getPoiEntity(googleLatLng)
            // Only transit POIs, checked with true, open the timetable state; other POIs keep the
            // name set above and continue.
            if (EntityUtils.isTransitAction(poiEntity, true)) {
                payload.originPoiEntity = poiEntity
                return buildState(
                    if (state is SetOnMapInterface<*>) {
                        OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                    } else {
                        OriginPoiPublicTransportWithTimetableSelectedState::class.java
                    },
                    payload
                )
            }
        } else {
            // Non-POI suggestions use the name and desc fallbacks of toAddressEntity.
            payload.originAddress = favorite.toAddressEntity()
        }

        val destinationLatLng: via.rider.frontend.entity.location.LatLng? = payload.destinationLatLng
        // The destination needs both an address and a coordinate in the permitted area before the
        // ride is ready.
        return if (payload.destinationAddress != null &&
            destinationLatLng != null && isWithinPermittedArea(
                latitude = destinationLatLng.lat,
                longitude = destinationLatLng.lng
            )
        ) {
            payload.corePayload.isKeyboardOpen = false
            payload.isReadyForProposal = true
            // Drop-off first then picks which plain state shows the ready ride.
            val stateClass = if (!repositoriesContainer.settingsManager.isDropoffFirstEnabled) {
                    SetOriginState::class.java
                } else {
                    SetDestinationState::class.java
                }

            stateMachine.buildState(
                State
                    .builder(stateClass)
                    .setPayload(payload)
            )
        } else {
            // The permitted-area update state follows, built with the state's own payload.
            stateMachine.buildState(
                State.builder(
                    UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java,
                ).setPayload(state.getPayload())
            )
        }
    }

    // Acts only in the destination place details request state: the picked name becomes the
    // destination address. Origin editing opens when no origin address exists, and destination
    // editing otherwise. Any other state is returned unchanged.
    override fun handleDestinationAddressPlaceDetailsRequestSent(
        state: State<*>,
        event: DestinationAddressPlaceDetailsRequestSentEvent
    ): State<*> {
        var resultState = state
        val resultPayload = fromState(state)
        // Reads the selected suggestion from the request state's edit payload; the cast throws if
        // that payload is not an edit payload.
        if (resultState is RequestingDestinationAddressPlaceDetailsState) {
            val editIdleAddressStatePayload = resultState.getStatePayload() as EditIdleAddressStatePayload
            val selectedDestSuggestion = editIdleAddressStatePayload.getSelectedDestinationSuggestion()
            val favorite = selectedDestSuggestion
                .getSerializableFavorite()
            (resultPayload.corePayload).destinationAddress = AddressEntity(favorite.getName())

            // The check reads the origin address from the core payload, where the destination was
            // just written.
            resultState = if ((resultPayload.corePayload).originAddress == null) {
                buildState(EditOriginAddressState::class.java, resultPayload)
            } else {
                buildState(EditDestinationAddressState::class.java, resultPayload)
            }
        }
        return resultState
    }


    // Applies the whitelist location chosen for the origin, records its pickup type in analytics,
    // and continues like any origin that has just been set.
    override fun handleClickOriginWhitelistSelected(
        state: State<*>,
        event: ClickOriginWhitelistSelectedEvent
    ): State<*> {

        val payload = fromState(state)

        applyOriginManualSelection(payload, event.payload)
        // The polygon is looked up again at the new origin; the lookup fails if the origin is
        // null.
        val originServicePolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(payload.originLatLng.googleStyleLatLng)
        // An airport polygon is recorded as "airport", and any other polygon, or none, as
        // "manual_selection".
        RequestedPickupDropoffEvent.getFromAnalyticsContext().setPickupTypeInType(if (originServicePolygon?.isAirport == true) "airport" else "manual_selection")
        return buildStateAfterOriginSet(payload, GeoUtils.toGoogleLatLngFromLatLng(payload.originLatLng))
    }

    // Same delegation as the other persona handlers, for the persona change error.
    override fun handleChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        val stateMachine = stateMachine
        val payload = fromState(state)
        val paymentViewEventHandler = PaymentViewEventHandler(stateMachine, state, payload)
        return paymentViewEventHandler.onChangePersonaError(event)
    }

    // Init sets the sheet value to 4 and builds the plain state with listener notification forced.
    override fun handlePickupDropoffBottomStateInit(state: State<*>, event: PickupDropoffBottomStateInitEvent): State<*> {

        var payload = fromState(state)
        // The value is set before the plain state is built, whatever the current sheet value.
        payload.setBottomSheetState(4)
        val isOriginPickupFirst = !repositoriesContainer.settingsManager.isDropoffFirstEnabled
        // A preschedule state's map location fills in a missing camera target.
        if (payload.currentMapLocation == null) {
            if (state is PrescheduleState) {
                payload.currentMapLocation = (state.getPayload() as PrescheduleStatePayload).currentMapLocation
            }
        }
        return buildIdleState(payload, isOriginPickupFirst, null, true)
    }

    // Pairs IdleState with nine events: the three map move events, back, payment method, profile
    // switcher and the three persona events.
    override fun getHandledStateEventPairs(): List<StateEventPair> {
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

    // Picks the idle state that follows once the map camera has stopped moving.
    override fun handleMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {
        // Runs when the map camera stops. The branches are tried in order, and the first matching
        // one decides the next state.
        var state = state
        val destinationState: Class<out State<*>> = SetDestinationState::class.java
        val originState: Class<out State<*>> = SetOriginState::class.java
        val onMapDestinationState: Class<out State<*>> = SetOnMapDestinationState::class.java
        // The payload is cast to CameraPosition; each branch below uses its target.
        var currentMapLocation = via.rider.frontend.entity.location.LatLng(
            (event.getPayload() as CameraPosition).target.latitude,
            (event.getPayload() as CameraPosition).target.longitude
        )

        val payload = fromState(state)

        // The target and zoom are written before any branch runs, so they are kept even in states
        // no branch matches.
        payload.currentMapLocation = currentMapLocation
        payload.cameraZoomLevel = (event.getPayload() as CameraPosition).zoom

        // Exact class checks come first, so plain set-on-map states are matched before the broader
        // instance checks below.
        if (state.javaClass == SetOnMapOriginState::class.java) {
            payload.originLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder(
                    state
                        .javaClass as Class<out State<*>>
                ).setPayload(payload)
            )
        } else if (state.javaClass == SetOnMapDestinationState::class.java) {
            payload.destinationLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder(
                    state
                        .javaClass as Class<out State<*>>
                ).setPayload(payload)
            )
        } else if (state.javaClass == SetOriginMovingToSuggestionLocationState::class.java) {
            // After moving to an origin suggestion, drop-off first decides between set-destination
            // and set-origin.
            state = stateMachine.buildState(
                State
                    .builder((if (repositoriesContainer.getSettingsManager().isDropoffFirstEnabled()) destinationState else originState))
                    .setPayload(payload)
            )
        } else if (state.javaClass == SetDestinationMovingToSuggestionLocationState::class.java || state.javaClass == SetOnMapDestinationMovingToSuggestionLocationState::class.java) {
            // A move to a destination suggestion ends with the ride ready for a proposal.
            payload.setReadyForProposal(true)

            state = stateMachine.buildState(
                State.builder(destinationState).setPayload(
                    payload
                )
            )
        } else if (state is SetDestinationMovingToOriginCurrentLocationState) {
            // With drop-off first, a current-location move from set-destination sets the origin,
            // not the destination.
            payload.originLatLng = currentMapLocation
            state = stateMachine.buildState(
                State.builder(destinationState).setPayload(
                    payload
                )
            )
        } else if (state is MapMovingToManualSelectionStateInterface) {
            // Manual selection moves: origin ones finish through buildStateForOriginLocation at
            // the camera target, and destination ones are replayed as a ClickSetDestinationEvent
            // at that point.
            var moveToLocation = (event.getPayload() as CameraPosition).target

            // These two states are the origin-side manual selection moves, including the
            // drop-off-first move from set-destination.
            if (state is SetOnMapOriginMovingToManualSelectionState ||
                state is SetOnMapDestinationMovingToOriginManualSelectionState
            ) {
                payload.originLatLng = currentMapLocation
                state = this.buildStateForOriginLocation(
                    state, payload,
                    moveToLocation
                )
            } else {
                // The event is built here instead of coming from the UI, so
                // handleClickSetDestination runs its polygon check at the camera target.
                val clickSetDestinationEvent =
                    Event.Builder(ClickSetDestinationEvent::class.java)
                        .setPayload(currentMapLocation)
                        .build() as ClickSetDestinationEvent

                state = this.handleClickSetDestination(state, clickSetDestinationEvent)
            }
        } else if (ObjectUtils.isInstanceOfAny(
                state, SetOriginMapMovingState::class.java,
                SetOriginMovingToCurrentLocationState::class.java,
                MovingToPreviousOriginLocationState::class.java
            )
        ) {
            // Origin drag or current-location move: the camera target becomes the origin, and its
            // polygon label becomes the address when it lies in a manual selection polygon.
            setOriginFromManualSelection(currentMapLocation, payload)

            // The set-on-map current-location move stays in set-on-map origin; the others go to
            // set-origin.
            state = stateMachine.buildState(
                State.builder(if (state is SetOnMapOriginMovingToCurrentLocationState) SetOnMapOriginState::class.java else originState)
                    .setPayload(
                        payload
                    )
            )
        } else if (state is SetDestinationMapMovingState && (stateMachine.isPreviousStateClassEquals(
                SetDestinationState::class.java
            ) ||
                    stateMachine.isPreviousStateClassEquals(
                        SetDestinationMapMovingState::class
                            .java
                    ))
        ) {
            // A destination-side move that started from set-destination, or from another such
            // move, updates the origin. This branch is tried before the destination branch below,
            // which otherwise handles SetDestinationMapMovingState.
            setOriginFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder(destinationState).setPayload(
                    payload
                )
            )
        } else if (ObjectUtils.isInstanceOfAny(
                state, SetDestinationMovingToCurrentLocationState::class.java,
                SetDestinationMapMovingState::class.java,
                SetDestinationMovingToDropoffSuggestionLocationState::class.java
            )
        ) {
            // The camera target becomes the destination, with the polygon label as address inside
            // a manual selection polygon.
            setDestinationFromManualSelection(currentMapLocation, payload)

            // The set-on-map current-location move returns to set-on-map destination.
            state = stateMachine.buildState(
                State.builder(if (state is SetOnMapDestinationMovingToCurrentLocationState) onMapDestinationState else destinationState)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedOriginAddressSuggestionState) {
            // A move to a selected origin suggestion ends in set-on-map origin.
            state = stateMachine.buildState(
                State.builder(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapOriginMapMovingState) {
            // A set-on-map origin drag updates the origin and stays in set-on-map.
            setOriginFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedDestinationAddressSuggestionState) {
            // A move to a selected destination suggestion ends in set-on-map destination.
            state = stateMachine.buildState(
                State.builder(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOriginAfterProposalState) {
            // Returning after a proposal builds a new set-origin state.
            state = stateMachine.buildState(
                State.builder(originState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetDestinationAfterProposalState) {
            // After a proposal, destination suggestions are reloaded before set-destination is
            // built.
            payload.destinationAddressesSuggestions = this.getInitialSuggestions(
                true,
                state.getCorePayload()
            )

            state = stateMachine.buildState(
                State.builder(destinationState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
            // A set-on-map favorite move ends in set-on-map destination without changing the
            // destination.
            state = stateMachine.buildState(
                State.builder(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapDestinationMapMovingState) {
            // A set-on-map destination drag updates the destination and stays in set-on-map.
            setDestinationFromManualSelection(currentMapLocation, payload)

            state = stateMachine.buildState(
                State.builder(onMapDestinationState)
                    .setPayload(payload)
            )
        } else if (state is SetOriginLastKnownLocationState) {
            // The last-known-location start picks origin or destination by drop-off first, with a
            // new instance.
            state = stateMachine.buildState(
                State.builder(if (repositoriesContainer.getSettingsManager().isDropoffFirstEnabled()) destinationState else originState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
        // States that no branch matched are returned as they are.
        return state
    }

    // Payment clicks are delegated to PaymentViewEventHandler.
    override fun handlePaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> {
        val vars = fromState(state)
        return PaymentViewEventHandler(stateMachine, state, vars).onPaymentMethodClicked(event)
    }

    // The profile switcher is delegated in the same way.
    override fun handleProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        val vars = fromState(state)
        return PaymentViewEventHandler(stateMachine, state, vars).onProfileSwitcherClicked(event)
    }

    // Restores the state saved on the map marker click, or goes back to setting the origin or destination
    override fun handleClickDismissPoiSelectionAnimationFinished(state: State<*>,
           event: ClickDismissPoiSelectionAnimationFinishedEvent):
            State<*> {

        // Pop from the key value store
        val typeAndPayload = stateMachine.popSavedPreviousStateByKey<State<*>>(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY")
        // A saved idle payload gives only its origin fields to the current payload, so destination
        // changes made in between stay. The polygon is copied only when it is present.
        if (typeAndPayload != null) {
            // A saved entry without an idle payload is rebuilt through the flag overload without
            // the current payload.
            if (typeAndPayload.payload is IdleStatePayload) {
                val payload = fromState(state)
                // The safe casts repeat the type check above; after it they always succeed.
                payload.setOriginLatLng((typeAndPayload.payload as? IdleStatePayload)?.originLatLng)
                payload.setOriginAddress((typeAndPayload.payload as? IdleStatePayload)?.originAddress)
                payload.setOriginFavorite((typeAndPayload.payload as? IdleStatePayload)?.originFavorite)
                payload.setOriginPoiEntity((typeAndPayload.payload as? IdleStatePayload)?.originPoiEntity)
                (typeAndPayload.payload as? IdleStatePayload)?.originManuallySelectedPolygon
                        ?.let(payload::setOriginSelectedPolygon)

                // The state is rebuilt from the popped entry's class with the merged current
                // payload.
                return buildState(typeAndPayload.javaClass, payload, false)
            } else {
                // Uses the popped entry's class with true as the flag.
                return buildState(typeAndPayload.javaClass, true)
            }
        }

        // With nothing saved, origin marker states return to the last set-origin and destination
        // marker states to the last set-destination.
        if (state is OriginPoiMarkerSelectedState || state is OriginOnMapPoiMarkerSelectedState) {
            return stateMachine.buildState(State.builder(SetOriginState::class.java).setReuseLastState(true))
        } else if (state is DestinationPoiMarkerSelectedState
                || state is DestinationOnMapPoiMarkerSelectedState) {
            return stateMachine.buildState(State.builder(SetDestinationState::class.java).setReuseLastState(true))
        }

        // Any other state stays as it is.
        return state

    }

    // Completes the selection of the POI or favorite marker the map camera has moved to.
    override fun handleClickMapMarkerAnimationFinished(state: State<*>, event: ClickMapMarkerAnimationFinishedEvent): State<*> {
        var state = state
        // Each branch below writes into this payload and builds the next state from it.
        val payload: IdleStatePayload = fromState(state)
        // Only POI and favorite markers are handled; other types leave the state as it is.
        val marker: MapMarkerType = event.getPayload().markerType
        when (marker) {
            MapMarkerType.POI -> {
                val poi: PoiEntity? = event.getPayload().poi
                // A POI event without a POI entity changes nothing.
                if (poi != null) {
                    val latLng = GeoUtils.fromGoogleLatLng(poi.getLatLng())
                    // The drop-off-first move to an origin POI sets the origin and its address
                    // from the POI's short description.
                    if (state is SetDestinationMovingToOriginPoiMarkerState) {
                        payload.setOriginPoiEntity(poi)
                        payload.setOriginAddress(AddressEntity(poi.getShortDescription()))
                        payload.setCurrentMapLocation(latLng)

                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setPickupSelectionOption("map", "poi")

                        // Origin POIs are split with isPickupTransitTimetableReadOnly, while the
                        // destination branch uses isDropoffTransitTimetable or isDropoffTransitTimetableReadOnly. A POI can
                        // therefore lead to the timetable state on one side and the plain marker
                        // state on the other.
                        state = if (EntityUtils.isPickupTransitTimetableReadOnly(poi))
                            buildState(if (state is SetOnMapInterface<*>) OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java else OriginPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        else
                            buildState(if (state is SetOnMapInterface<*>) OriginOnMapPoiMarkerSelectedState::class.java else OriginPoiMarkerSelectedState::class.java, payload)
                    } else if (state is SetDestinationState<*>) {
                        // In set-destination the camera target moves to the POI, and analytics
                        // record a map POI drop-off.
                        payload.setCurrentMapLocation(latLng)
                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setDropoffSelectionOption("map", "poi")
                        bookingProgressTrackerEvent.pushToAnalyticsContext()

                        // Either check leads to the timetable state; both branches store the same
                        // address and POI.
                        val isPublicTransport = EntityUtils.isDropoffTransitTimetable(poi)
                        val hasTimetable = EntityUtils.isDropoffTransitTimetableReadOnly(poi)
                        // Both paths set the destination address and POI, and set-on-map screens
                        // get their on-map variants.
                        if (isPublicTransport || hasTimetable) {
                            payload.setDestinationAddress(AddressEntity(poi.getShortDescription()))
                            payload.setDestinationPoiEntity(event.getPayload().poi)
                            state = buildState(if (state is SetOnMapInterface<*>)
                                DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                            else
                                DestinationPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            payload.setDestinationAddress(AddressEntity(poi.getShortDescription()))
                            payload.setDestinationPoiEntity(event.getPayload().poi)
                            state = buildState(if (state is SetOnMapInterface<*>) DestinationOnMapPoiMarkerSelectedState::class.java else DestinationPoiMarkerSelectedState::class.java, payload)
                        }
                    } else if (state is SetOriginState<*>) {
                        // In set-origin the analytics record a map POI pickup and the short
                        // description becomes the origin address.
                        val bookingProgressTrackerEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
                        bookingProgressTrackerEvent.setPickupSelectionOption("map", "poi")
                        bookingProgressTrackerEvent.pushToAnalyticsContext()

                        // The address is set before the timetable check, so both branches carry
                        // it.
                        payload.setOriginAddress(AddressEntity(poi.getShortDescription()))
                        // The timetable branch does not set the camera target.
                        if (EntityUtils.isPickupTransitTimetableReadOnly(poi)) {
                            payload.setOriginPoiEntity(event.getPayload().poi)
                            state = buildState(if (state is SetOnMapInterface<*>) OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java else OriginPoiPublicTransportWithTimetableSelectedState::class.java, payload)
                        } else {
                            payload.setOriginPoiEntity(poi)
                            payload.setCurrentMapLocation(latLng)
                            state = buildState(if (state is SetOnMapInterface<*>) OriginOnMapPoiMarkerSelectedState::class.java else OriginPoiMarkerSelectedState::class.java, payload)
                        }
                    }
                }
            }
            // Favorite markers are handled by the moving state that the marker click chose.
            MapMarkerType.FAVORITE -> {
                // The favorite must be present; the !! throws otherwise.
                if (state is SetOriginMovingToFavoriteMarkerState) {
                    val originFavorite: SerializableFavorite = event.getPayload().favorite!!
                    val favoriteLatLng: via.rider.frontend.entity.location.LatLng = originFavorite.getLatLng()
                    payload.setOriginLatLng(favoriteLatLng)
                    payload.setOriginAddress(originFavorite.toAddressEntity())
                    selectFavoriteFromMap(originFavorite, state)
                    // Goes through buildStateForOriginLocation, so a favorite inside a manual
                    // selection polygon still leads to polygon selection.
                    state = buildStateForOriginLocation(state, payload, favoriteLatLng.getGoogleStyleLatLng())
                } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
                    // The set-on-map destination move applies the favorite as destination and
                    // records the favorite pick in analytics.
                    val favorite: SerializableFavorite = event.getPayload().favorite!!
                    val destinationFavoriteLatLng: via.rider.frontend.entity.location.LatLng = favorite.getLatLng()
                    selectFavoriteFromMap(favorite, state)
                    payload.setDestinationLatLng(destinationFavoriteLatLng)
                    payload.setDestinationAddress(favorite.toAddressEntity())

                    val polygonsRepository: PolygonsRepository = getRepositoriesContainer().getPolygonsRepository()
                    val polygon = polygonsRepository.getManualSelectionPolygonByLocation(destinationFavoriteLatLng.getGoogleStyleLatLng())

                    // A favorite inside a polygon is handled as a set-destination click at its
                    // coordinate; otherwise it is applied directly and the set-on-map selected
                    // destination state follows, ready for a proposal.
                    if (polygon != null) {
                        val clickSetDestinationEvent =
                                Event.Builder(ClickSetDestinationEvent::class.java)
                                        .setPayload(destinationFavoriteLatLng)
                                        .build() as ClickSetDestinationEvent
                        state = handleClickSetDestination(state, clickSetDestinationEvent)
                    } else {
                        // applyDestination runs fromState again and clears the manual flag because
                        // the location argument is null.
                        val destinationPayload = applyDestination(state, null, destinationFavoriteLatLng)
                        destinationPayload.setReadyForProposal(true)
                        state = getStateMachine().buildState(State.builder(SetOnMapDestinationSelectedState::class.java).setPayload(destinationPayload))
                    }
                } else if (state is SetDestinationMovingToOriginFavoriteMarkerState) {
                    // The drop-off-first origin favorite move sets the origin and stays in
                    // set-destination.
                    val favorite: SerializableFavorite? = event.getPayload().favorite
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setOriginLatLng(favorite.getLatLng())
                        payload.setOriginAddress(favorite.toAddressEntity())
                    }
                    // A missing favorite still rebuilds set-destination with the current payload.
                    state = getStateMachine().buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                } else if (state is SetOriginState<*>) {
                    // In set-origin a favorite becomes the origin, and a missing favorite just
                    // rebuilds set-origin.
                    val favorite: SerializableFavorite? = event.getPayload().favorite
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setOriginLatLng(favorite.getLatLng())
                        payload.setOriginAddress(favorite.toAddressEntity())
                    }
                    state = getStateMachine().buildState(State.builder(SetOriginState::class.java).setPayload(payload))
                } else if (state is SetDestinationState<*>) {
                    // In set-destination a favorite becomes the destination in the same way.
                    val favorite: SerializableFavorite? = event.getPayload().favorite
                    if (favorite != null) {
                        selectFavoriteFromMap(favorite, state)
                        payload.setDestinationLatLng(favorite.getLatLng())
                        payload.setDestinationAddress(favorite.toAddressEntity())
                    }
                    state = getStateMachine().buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                }
            }
            else -> {}
        }
        return state
    }

    // Flags the persona change on the payload and rebuilds the current state class.
    override fun handleActivePersonaChanged(
        state: State<*>,
        event: OnActivePersonaChangedEvent
    ): State<*> {
        val idleStatePayload = fromState(state)
        idleStatePayload.setActivePersonaChanged(true)
        return buildState(state.javaClass, idleStatePayload)
    }

    // Each zone status sets the zone flag. Only OutOfPermitted supplies a button text; the other
    // two clear it.
    override fun handleCameraInZoneChanged(state: State<*>, event: CameraInZoneChangedEvent): State<*> {
        val inZoneStatus = event.payload
        // Both InZone and OutOfZone clear the out-of-zone text.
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
            // The button text comes from the status object.
            val idleStatePayload = fromState(state)
                .setOutOfZoneText(inZoneStatus.buttonText)
                .setInZone(false)
            return stateMachine
                .buildState(State.builder(state.javaClass).setPayload(idleStatePayload))
        }
        // An unknown status leaves the state unchanged.
        return state
    }

    // Both location service dialog buttons return the machine's previous state.
    override fun handleClickIdleEnableLocationServicesDialogPositive(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogPositiveEvent
    ): State<*> {
        return stateMachine.previousState
    }

    // Rebuilds set-destination from the current idle payload with a new instance.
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

    override fun handleClickNegativeWavConfirmation(
        state: State<*>,
        event: ClickNegativeWavConfirmationEvent
    ): State<*> {
        // Without a saved state the confirmation dialog is shown again
        return stateMachine.popSavedPreviousStateByKey<State<*>>(WAV_TOGGLE_SAVED_STATE_KEY)
            ?.let {
                buildState(it.javaClass, it.payload)
            } ?: buildState(WavToggleConfirmationDialogState::class.java, fromState(state))
    }

    // Returns to the saved manual-selection or map-marker state, reusing its last instance, or to
    // the last SetDestinationState.
    override fun handleClickInactiveManualSelectionDestinationDialogButton(
        state: State<*>,
        event: ClickInactiveManualSelectionDestinationDialogButtonEvent,
    ): State<*> {
        return popSavedManualSelectionState()
            ?.let {
                return stateMachine.buildState(
                    State.builder(it.javaClass).setReuseLastState(true),
                )
            } ?: stateMachine.buildState(
            State.builder(SetDestinationState::class.java)
                .setReuseLastState(true),
        )
    }

    // A cancelled marker animation returns to the last instance of the current class.
    override fun handleClickMapMarkerAnimationCanceled(
        state: State<*>,
        event: ClickMapMarkerAnimationCanceledEvent,
    ): State<*> {
        return stateMachine.buildState(
            State.builder(state.javaClass).setReuseLastState(true),
        )
    }

    // Turns a click on a map marker into the next state, depending on the marker type and the current state.
    override fun handleClickMapMarker(state: State<*>, event: ClickMapMarkerEvent): State<*> =
        with(fromState(state)) {
            // Saved for every marker type, including unknown ones, so
            // handleClickDismissPoiSelectionAnimationFinished can go back.
            // popSavedManualSelectionState also falls back to this entry.
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY",
                state
            )
            // POI and drop-off suggestion markers share the same handling.
            when (event.payload.markerType) {
                MapMarkerType.POI, MapMarkerType.DROPOFF_SUGGESTION -> {
                    // Inside with, this is the payload fromState returned at the top. The polygon
                    // branch calls fromState again, which gives the same object when the state
                    // stores an IdleStatePayload.
                    if (state is SetOriginState<*>) {
                        // The marker must carry a map marker; the !! throws otherwise.
                        GeoUtils.fromGoogleLatLng(event.payload.marker!!.position).let { markerLocation ->
                            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                                GeoUtils.toGoogleLatLngFromLatLng(markerLocation)
                            )
                                ?.let { polygon ->
                                    fromState(state)
                                        .also {
                                            // A marker inside a manual selection polygon becomes a
                                            // manual origin named after the polygon.
                                            it.setOriginSelectedPolygon(polygon)
                                            it.cameraZoomLevel = 17f
                                            // The origin is marked as manually selected only on
                                            // this path.
                                            it.corePayload.isOriginManuallySelected = true
                                            // The zone flag is computed for the marker location
                                            // against the permitted area.
                                            it.isInZone = isWithinPermittedArea(
                                                markerLocation.lat,
                                                markerLocation.lng
                                            )
                                            it.originAddress = AddressEntity(
                                                polygon.label,
                                                polygon.label,
                                                polygon.label
                                            )
                                            // The camera moves to the marker before the polygon
                                            // state opens.
                                            it.currentMapLocation = markerLocation
                                        }
                                        .let { payload ->
                                            stateMachine.buildState(
                                                State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                                                    .setPayload(payload)
                                            )
                                        }
                                }
                                ?: this.also { payload ->
                                    payload.currentMapLocation =
                                        GeoUtils.fromGoogleLatLng(event.payload.marker!!.position)
                                    // Outside any polygon, the POI is stored and the moving
                                    // variant follows the previous state.
                                    payload.originPoiEntity = event.payload.poi
                                    payload.cameraZoomLevel = 17f
                                }
                                    .let { payload ->
                                        stateMachine.buildState(
                                            State.builder(
                                                when (stateMachine.previousState) {
                                                    is SetOnMapInterface<*> -> SetOnMapOriginMovingToPoiMarkerState::class.java
                                                    else -> SetOriginMovingToPoiMarkerState::class.java
                                                }
                                            ).setPayload(payload)
                                        )
                                    }
                        }
                    } else if (state is SetDestinationState<*>) {
                        // Destination side: the polygon lookup uses the marker position directly.
                        GeoUtils.fromGoogleLatLng(event.payload.marker!!.position).let { markerLocation ->
                            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                                event.payload.marker!!.position
                            )
                                ?.let { polygon ->
                                    fromState(state)
                                        .let {
                                            it.cameraZoomLevel = 17f
                                            it.currentMapLocation = markerLocation
                                            // With drop-off first outside set-on-map, a marker
                                            // tapped in set-destination sets the origin; otherwise
                                            // it sets the destination.
                                            val destinationStateClass =
                                                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled && state !is SetOnMapInterface<*>) {
                                                    it.setOriginSelectedPolygon(polygon)
                                                    it.corePayload.isOriginManuallySelected = true
                                                    it.isInZone = isWithinPermittedArea(
                                                        markerLocation.lat,
                                                        markerLocation.lng
                                                    )
                                                    it.originAddress = AddressEntity(
                                                        polygon.label,
                                                        polygon.label,
                                                        polygon.label
                                                    )
                                                    SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                                                } else {
                                                    // The destination polygon path marks the destination
                                                    // as manually selected and removes the destination
                                                    // marker.
                                                    it.setDestinationManuallySelectedPolygon(polygon)
                                                    it.corePayload.isDestinationManuallySelected =
                                                        true
                                                    it.destinationAddress = AddressEntity(
                                                        polygon.label,
                                                        polygon.label,
                                                        polygon.label
                                                    )
                                                    it.removeMarker(MarkerType.DESTINATION_MARKER)
                                                    // Only this destination polygon path saves the
                                                    // manual-selection key in this handler.
                                                    stateMachine.savePreviousState(
                                                        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                                                        state
                                                    )
                                                    SetOnMapDestinationMovingToManualSelectionState::class.java
                                                }
                                            stateMachine.buildState(
                                                State.builder(
                                                    destinationStateClass
                                                ).setPayload(it)
                                            )
                                        }
                                }
                                ?: this.let { payload ->
                                    payload.cameraZoomLevel = 17f
                                    // Outside any polygon, the POI goes to the origin or the
                                    // destination by the same drop-off-first rule.
                                    payload.currentMapLocation =
                                        GeoUtils.fromGoogleLatLng(event.payload.marker!!.position)
                                    val stateClass =
                                        if (repositoriesContainer.settingsManager.isDropoffFirstEnabled && state !is SetOnMapInterface<*>) {
                                            // The origin POI path always uses the non-on-map
                                            // moving state.
                                            payload.originPoiEntity = event.payload.poi
                                            SetDestinationMovingToOriginPoiMarkerState::class.java
                                        } else {
                                            // The destination path picks its moving state from the
                                            // previous state, not the current one.
                                            payload.destinationPoiEntity = event.payload.poi
                                            when (stateMachine.previousState) {
                                                is SetOnMapInterface<*> -> SetOnMapDestinationMovingToPoiMarkerState::class.java
                                                else -> SetDestinationMovingToPoiMarkerState::class.java
                                            }
                                        }
                                    stateMachine.buildState(
                                        State.builder(stateClass)
                                            .setPayload(payload)
                                    )
                                }
                        }
                    } else {
                        // POI markers in any other state rebuild the last instance of the current
                        // class.
                        stateMachine.buildState(
                            State.builder(state::class.java)
                                .setReuseLastState(true)
                        )
                    }
                }

                // Favorite markers follow the same pattern, storing the favorite instead of a POI.
                MapMarkerType.FAVORITE -> {
                    event.payload.favorite.let { favorite ->
                        if (state is SetOriginState<*>) {
                            // In set-origin the favorite is stored and the moving variant follows
                            // the previous state.
                            this.let { payload ->
                                payload.cameraZoomLevel = 17f
                                payload.currentMapLocation =
                                    GeoUtils.fromGoogleLatLng(event.payload.marker!!.position)
                                // The origin address is set later, when the animation finishes.
                                payload.originFavorite = favorite
                                val stateClass =
                                    when (stateMachine.previousState) {
                                        is SetOnMapInterface<*> -> SetOnMapOriginMovingToFavoriteMarkerState::class.java
                                        else -> SetOriginMovingToFavoriteMarkerState::class.java
                                    }
                                stateMachine.buildState(
                                    State.builder(stateClass)
                                        .setPayload(payload)
                                )
                            }
                        } else if (state is SetDestinationState<*>) {
                            // The moving class is chosen before the drop-off-first check and used
                            // only on the destination path.
                            val stateClass =
                                when (stateMachine.previousState) {
                                    is SetOnMapInterface<*> -> SetOnMapDestinationMovingToFavoriteMarkerState::class.java
                                    else -> SetDestinationMovingToFavoriteMarkerState::class.java
                                }
                            this.let { payload ->
                                payload.cameraZoomLevel = 17f
                                payload.currentMapLocation =
                                    GeoUtils.fromGoogleLatLng(event.payload.marker!!.position)
                                // Same drop-off-first rule as for POI markers.
                                if (
                                    repositoriesContainer.settingsManager.isDropoffFirstEnabled &&
                                    state !is SetOnMapInterface<*>
                                ) {
                                    // The favorite is applied to the origin by the drop-off-first
                                    // move when the animation finishes.
                                    payload.originFavorite = favorite
                                    stateMachine.buildState(
                                        State.builder(SetDestinationMovingToOriginFavoriteMarkerState::class.java)
                                            .setPayload(payload)
                                    )
                                } else {
                                    payload.destinationFavorite = favorite
                                    stateMachine.buildState(
                                        State.builder(stateClass)
                                            .setPayload(payload)
                                    )
                                }
                            }
                        } else {
                            // Favorite markers in any other state rebuild the last instance of the
                            // current class.
                            stateMachine.buildState(
                                State.builder(state::class.java)
                                    .setReuseLastState(true)
                            )
                        }
                    }
                }

                else -> stateMachine.buildState(
                    State.builder(state::class.java)
                        .setReuseLastState(true)
                )
            }
        }
    // Rebuilds set-origin from the current idle payload with a new instance.
    override fun handleOriginSuggestionsWithDetails(state: State<*>, event: OriginSuggestionsWithDetailsEvent): State<*> {
        return stateMachine.buildState(
            State.builder(SetOriginState::class.java).setPayload(fromState(state)).setReuseLastState(false),
        )
    }

    // Takes the map location carried by the event, not the payload's camera target.
    override fun handleClickSetOrigin(state: State<*>, event: ClickSetOriginEvent): State<*> {

        val payload = fromState(state)

        event.payload.run {
            // The event's current map location is converted to Google form for the polygon lookup.
            val currentLatLng = currentMapLocation.googleStyleLatLng

            payload.originLatLng = GeoUtils.fromGoogleLatLng(currentLatLng)

            return buildStateForOriginLocation(state, payload, currentLatLng)
        }
    }

    // With plus-one types enabled, the types dialog opens instead.
    override fun handleClickIdleAddPassenger(state: State<*>, event: ClickIdleAddPassengerEvent): State<*> {

        val payload = fromState(state)

        return if (repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled) {

            stateMachine.buildState(
                State.builder(IdleChangePlusOneTypesState::class.java).setPayload(payload)
            )
        } else {
            val oldPassengersCount = payload.passengersCount

            // The count is capped by maxAllowedPassengersCount. Example: with a cap of 4, 3
            // becomes 4, and at 4 the state is returned unchanged.
            if (oldPassengersCount < repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount) {

                val newPassengersCount = oldPassengersCount + 1

                payload.passengersCount = newPassengersCount
                logPassengerCountUpdate(newPassengersCount, oldPassengersCount)

                stateMachine.buildState(
                    State.builder(state.javaClass).setPayload(payload).setReuseLastState(false),
                )
            } else {
                // At the cap no log entry is sent.
                state
            }
        }
    }

    // Same as the positive button: the previous state is returned.
    override fun handleClickIdleEnableLocationServicesDialogNegative(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogNegativeEvent
    ): State<*> {
        return stateMachine.previousState
    }

    // The chosen location is applied through applyDestination and set-destination follows.
    override fun handleClickDestinationWhitelistSelected(state: State<*>, event: ClickDestinationWhitelistSelectedEvent): State<*> {
        return stateMachine.buildState(
            State.builder(SetDestinationState::class.java).setPayload(applyDestination(state, event.payload, null)),
        )
    }

    // Switches to the map-moving variant of the current origin/destination state.
    override fun handleMapMoveStarted(state: State<*>, event: MapMoveStartedEvent): State<*> {

        // The payload is read as a CameraPosition and only its target is used.
        val mapLocation = via.rider.frontend.entity.location.LatLng(
            (event.payload as CameraPosition).target.latitude,
            (event.payload as CameraPosition).target.longitude
        )

        val payload = fromState(state)
        payload.currentMapLocation = mapLocation

        return when {

            // This state keeps its class with the new payload.
            ObjectUtils.isInstanceOfAny(state, WaitingForMapMovingToPreviousOriginLocationState::class.java) -> {
                stateMachine.buildState(
                    State.builder(WaitingForMapMovingToPreviousOriginLocationState::class.java).setReuseLastState(false)
                        .setPayload(payload),
                )
            }

            // Exact classes: origin editing and the origin place details request also switch to
            // the origin map-moving state.
            state.javaClass == SetOriginState::class.java ||
            state.javaClass == EditOriginAddressState::class.java ||
            state.javaClass == RequestingOriginAddressPlaceDetailsState::class.java -> {

                stateMachine.buildState(
                    State.builder(SetOriginMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            // The same for destination editing and the destination place details request.
            state.javaClass == SetDestinationState::class.java ||
            state.javaClass == EditDestinationAddressState::class.java ||
            state.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java -> {

                stateMachine.buildState(
                    State.builder(SetDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            // Both set-on-map destination variants move to the same map-moving state.
            state.javaClass == SetOnMapDestinationState::class.java ||
            state.javaClass == SetOnMapDestinationAfterOriginSetState::class.java -> {

                stateMachine.buildState(
                    State.builder(SetOnMapDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload),
                )
            }

            // Both set-on-map origin variants move to the same map-moving state.
            state.javaClass == SetOnMapOriginState::class.java ||
            state.javaClass == SetOnMapOriginAfterDestinationSetState::class.java -> {
                stateMachine.buildState(
                    State.builder(SetOnMapOriginMapMovingState::class.java).setReuseLastState(false)
                        .setPayload(payload)
                )
            }

            else -> {
                // Other states return the machine's current state; the camera target was still
                // written into the payload above.
                stateMachine.state
            }
        }
    }

    // After a selected origin suggestion, destination editing opens with the keyboard up and
    // initial suggestions.
    override fun handleUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(
            state: State<*>,
            event: UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)

        payload.corePayload.apply {
            isKeyboardOpen = true
        }

        // The initial list uses the origin as reference because the machine is still in the
        // permitted-area update state.
        payload.destinationAddressesSuggestions = getInitialSuggestions(true, state.getCorePayload())

        return stateMachine.buildState(
                State.builder(EditDestinationAddressState::class.java)
                        .setPayload(payload))
    }

    // Reuses a destination editor from history when one exists, updating its core fields in place
    // and returning that same state object; otherwise it builds a new editor around the idle
    // payload.
    override fun handleUpdatedPermittedAreasInEditOriginAddress(
            state: State<*>,
            event: UpdatedPermittedAreasInEditOriginAddressEvent
    ): State<*> {
        var newStateBuilder: State.Builder<EditDestinationAddressState<*>>? = null
        // Looked up before any update, so the history entry itself is changed below.
        val currentSuggestionsEditOriginAddressState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)

        val corePayload = fromState(state)
        // Reuse the destination editing state from history, refreshed with the current idle payload
        if (currentSuggestionsEditOriginAddressState != null) {
            val payloadToAssign = currentSuggestionsEditOriginAddressState.payload as EditIdleAddressStatePayload
            // Keyboard and sheet are updated on the old core payload.
            val oldCorePayload = payloadToAssign.corePayload
            oldCorePayload.isKeyboardOpen = true
            oldCorePayload.bottomSheetState = corePayload.bottomSheetState

            with(payloadToAssign) {
                originAddress = corePayload.originAddress
                originLatLng = corePayload.originLatLng
                passengersCount = corePayload.passengersCount
                plusOneTypesItemsCount = corePayload.plusOneTypesItemsCount

                // Suggestions are reloaded only for an empty list or empty input text, so a typed
                // query keeps its results.
                if (ListUtils.isEmpty(payloadToAssign.destinationAddressesSuggestions) || TextUtils.isEmpty(destinationAddressInputText)) {
                    destinationAddressesSuggestions = getInitialSuggestions(true, state.getCorePayload())
                }
            }

        } else {
            // The keyboard flag is set on the idle payload before it is wrapped into the new
            // editor payload.
            corePayload.setKeyboardOpen(true)
            val editSuggestionsPayload = EditIdleAddressStatePayload(corePayload).apply {
                destinationAddressesSuggestions = getInitialSuggestions(true, state.getCorePayload())
            }

            newStateBuilder =
                    State.builder(EditDestinationAddressState::class.java)
                            .setPayload(editSuggestionsPayload)

        }


        // The builder is still null only when the history editor was found.
        return if (newStateBuilder == null) {
            currentSuggestionsEditOriginAddressState!!
        } else {
            stateMachine.buildState(newStateBuilder)
        }
    }

    // Sets the loading flag and rebuilds the current class.
    override fun handlePlusOneTypesLoadingInTheBackground(
        state: State<*>,
        event: PlusOneTypesLoadingInTheBackgroundEvent
    ): State<*> {
        val payload = fromState(state)
        payload.setPlusOneTypesLoadingInTheBackground(true)
        return buildState(state.javaClass, payload)

    }



    // The geocoded address becomes the origin address.
    override fun handleOriginAddressResponse(state: State<*>, event: OriginAddressResponseEvent): State<*> {
        val payload: IdleStatePayload = fromState(state)
        val addressResult: AddressResult = event.payload
        payload.originAddress = addressResult.address
        // Idle states are rebuilt with a new instance and this payload.
        return if (state is IdleState) {
            stateMachine.buildState(
                    State.builder((state as IdleState).javaClass)
                            .setPayload(payload)
                            .setReuseLastState(false))
        } else {
            // Other states are rebuilt from their own payload with reuse, so the change shows only
            // when that payload is the one fromState returned.
            stateMachine.buildState(
                    State.builder(state.javaClass)
                            .setPayload(state.payload)
                            .setReuseLastState(true))
        }
    }

    // Handles the destination whitelist response. An inactive service shows the inactive dialog.
    // Two or more locations with drop-off display enabled open the list. Otherwise the first
    // location, or null, is applied and drop-off first picks set-destination or set-origin.
    override fun handleManualSelectionDestinationResponse(
        state: State<*>,
        event: ManualSelectionDestinationResponseEvent
    ): State<*> {
        val payload: IdleStatePayload = Companion.fromState(state)
        val response: ManualSelectionWhitelistsResponse = event.payload
        // The inactive dialog text comes from the response.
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
            // Example: three locations with drop-off display off skip the list and apply the first
            // one; zero locations apply null, which only clears the manual flag.
            if (!ListUtils.isEmpty(destinationLocations) && destinationLocations.size != 1 && response.isShowManualSelectionAtDropoff) {
                payload.setWhitelistResponse(event.payload)
                stateMachine.buildState(
                        State.builder(ShowManualSelectionDestinationState::class.java)
                                .setPayload(payload)
                )
            } else {
                // One location, or several with the list disabled, apply the first.
                val labeledLocation: LabeledLocation? = if (!ListUtils.isEmpty(destinationLocations)) {
                    destinationLocations[0]
                } else {
                    null
                }

                // applyDestination gives the payload built into the state.
                return stateMachine.buildState(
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

    // Origin twin of the destination favorite response.
    override fun handleAddOriginToFavoriteAddressPlaceDetailsResponse(
            state: State<*>,
            event: AddOriginToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)
        val serializableSuggestion: SerializableSuggestion = event.payload
        // The favorite's desc is compared with each row's place id.
        val suggestionText = serializableSuggestion.serializableFavorite.desc

        markSuggestionAddedToFavorite(suggestionText, payload.originAddressesSuggestions)

        return stateMachine.buildState(
                State.builder(EditOriginAddressState::class.java).setPayload(payload))
    }

    // Only the destination map-ready move and the origin and destination drag states react; they
    // land on set-origin, or on set-destination with drop-off first. Other states are returned
    // unchanged.
    override fun handleMapMoveCanceled(state: State<*>, event: MapMoveCanceledEvent): State<*> {

        // Set-origin is the default, and drop-off first switches it.
        var newStateClass: Class<out IdleState<*>> = SetOriginState::class.java

        val currentLocation = via.rider.frontend.entity.location.LatLng(event.payload.target.latitude, event.payload.target.longitude)
        val payload = fromState(state)
        payload.currentMapLocation = currentLocation
        when {
            // The destination map-ready move also takes the camera target as origin.
            state.javaClass == DestinationMapReadyAndMovingState::class.java -> {
                payload.originLatLng = currentLocation
                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled()) {
                    newStateClass = SetDestinationState::class.java
                }
            }

            // Drag states keep their coordinates and only switch class.
            ObjectUtils.isInstanceOfAny(
                state,
                SetOriginMapMovingState::class.java,
                MovingToPreviousOriginLocationState::class.java,
                SetDestinationMapMovingState::class.java
            ) -> {
                if (repositoriesContainer.settingsManager.isDropoffFirstEnabled()) {
                    newStateClass = SetDestinationState::class.java
                }
            }

            else -> return state
        }

        // A new instance is built with the camera target written above.
        return stateMachine.buildState(State.builder(newStateClass)
            .setReuseLastState(false)
            .setPayload(payload))
    }

    // Finishing the move to a drop-off suggestion fixes the destination at the camera target.
    // Inside a manual selection polygon the polygon label becomes the address and the polygon
    // request starts; otherwise applyDestination stores the coordinate and set-destination
    // follows.
    override fun handleMapMoveToDropoffSuggestionFinished(
        state: State<*>,
        event: MapMoveToDropoffSuggestionFinishedEvent
    ): State<*> {
        val currentLocation = via.rider.frontend.entity.location.LatLng(event.payload.target.latitude, event.payload.target.longitude)
        val payload = fromState(state)
        payload.currentMapLocation = currentLocation
        payload.cameraZoomLevel = event.payload.zoom
        payload.destinationLatLng = currentLocation
        // The polygon, or null, is stored on the core payload before the branch.
        val manuallySelectedPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(currentLocation.googleStyleLatLng)
        payload.corePayload.destinationManuallySelectedPolygon = manuallySelectedPolygon

        // The polygon path keeps the payload from this handler.
        return if (manuallySelectedPolygon != null) {
            payload.destinationAddress = AddressEntity(
                manuallySelectedPolygon.label,
                manuallySelectedPolygon.label,
                manuallySelectedPolygon.label
            )

            stateMachine.buildState(
                State.builder(manualSelectionDestinationPolygonStateClass).setPayload(
                    payload
                )
            )

        } else {

            // Uses the camera target as the destination through applyDestination.
            stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(
                applyDestination(
                    state,
                    null,
                    GeoUtils.fromGoogleLatLng(event.payload.target)
                )))
        }
    }

    // Confirms the pin as destination. Inside a manual selection polygon it records airport or
    // manual_selection in analytics and requests the polygon's locations. Otherwise it records the
    // polygon at the clicked point as origin polygon in analytics and applies the destination:
    // with an origin address, set-on-map selected follows; without one, origin editing opens.
    override fun handleClickSetDestination(
        state: State<*>,
        event: ClickSetDestinationEvent
    ): State<*> {
        val payload = fromState(state)
        payload.destinationLatLng = event.payload
        val manuallySelectedPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(event.payload.googleStyleLatLng)

        val requestedPickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // The destination coordinate is written before branching, so both paths carry it.
        return if (manuallySelectedPolygon != null) {
            if (state !is MapMovingStateInterface<*>) {
                // Remember the current state so it can be restored after the manual selection
                stateMachine.savePreviousState(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY",
                    state
                )
            }
            // The camera moves to the destination before the polygon request.
            payload.currentMapLocation = payload.destinationLatLng
            payload.setDestinationManuallySelectedPolygon(manuallySelectedPolygon)
            requestedPickupEvent.setDestinationPolygon(manuallySelectedPolygon)
            requestedPickupEvent.setDropoffTypeInType(
                if (manuallySelectedPolygon.isAirport) "airport" else "manual_selection")
            requestedPickupEvent.pushToAnalyticsContext()

            stateMachine.buildState(
                State.builder(manualSelectionDestinationPolygonStateClass).setPayload(
                    payload
                )
            )

        } else {
            // The lookup uses the clicked point; a failed lookup gives null.
            val originPolygon = ObjectUtils.resolveOrNull(Supplier {
                repositoriesContainer.polygonsRepository.getPolygonByLocation(
                    GeoUtils.toGoogleLatLngFromLatLng(event.payload), true
                )
            })
            requestedPickupEvent.setOriginPolygon(originPolygon)
            requestedPickupEvent.pushToAnalyticsContext()

            // applyDestination is called for the check and again for each target; each call runs
            // fromState anew.
            if (applyDestination(
                    state,
                    null,
                    event.payload
                ).originAddress != null
            ) buildState(
                SetOnMapDestinationSelectedState::class.java, applyDestination(
                    state, null, event.payload
                )
            ) else buildState(
                EditOriginAddressState::class.java,
                EditIdleAddressStatePayload(applyDestination(state, null, event.payload))
            )
        }
    }

    // Restarts the booking analytics flow and returns to the last SetDestinationState with the
    // current payload.
    override fun handleResetDestination(
        state: State<*>,
        event: ResetDestinationEvent
    ): State<*> {
        val payload = fromState(state)
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(
            ProposalAnalyticsLog::class.java
        )
        val requestedPickupEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestedPickupEvent.setFlowStartTs(
            System.currentTimeMillis())
        requestedPickupEvent.pushToAnalyticsContext()
        // The last instance is reused, with the current payload set.
        return stateMachine.buildState(
            State.builder(SetDestinationState::class.java).setReuseLastState(true)
                .setPayload(payload)
        )
    }

    // Swaps every origin and destination value in the edit payload: address, typed text, selected
    // suggestion, suggestion lists, coordinates and markers. The next state is a swap state chosen
    // by which side was being edited, and handleSwapOriginAndDestinationFinished later picks the
    // editor.
    override fun handleClickSwapOriginAndDestination(
        state: State<*>,
        event: ClickSwapOriginAndDestinationEvent,
    ): State<*> {
        val payload = getEditIdleAddressPayload(state)

        // Origin editing swaps towards destination; any other state swaps towards origin.
        val targetStateClass: Class<out State<*>> = if (state is EditOriginAddressState) {
            SwapOriginToDestinationState::class.java
        } else {
            SwapDestinationToOriginState::class.java
        }

        // Origin values are copied to locals first; without them the destination would get its own
        // values back.
        val originAddress = payload.originAddress
        val originAddressInputText = payload.originAddressInputText
        val selectedOriginSuggestion = payload.selectedOriginSuggestion
        val originAddressesSuggestions = payload.originAddressesSuggestions
        val originLatLng = payload.originLatLng
        val originMarker = payload.getMarker(MarkerType.ORIGIN_MARKER)

        // moving origin <-> destination
        payload.originAddress = payload.destinationAddress
        payload.destinationAddress = originAddress
        payload.originAddressInputText = payload.destinationAddressInputText
        payload.destinationAddressInputText = originAddressInputText
        payload.selectedOriginSuggestion = payload.selectedDestinationSuggestion
        payload.selectedDestinationSuggestion = selectedOriginSuggestion
        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
        payload.destinationAddressesSuggestions = originAddressesSuggestions
        payload.originLatLng = payload.destinationLatLng
        payload.destinationLatLng = originLatLng
        // The markers are swapped last, using the saved origin marker.
        payload.setMarker(MarkerType.ORIGIN_MARKER, payload.getMarker(MarkerType.DESTINATION_MARKER))
        payload.setMarker(MarkerType.DESTINATION_MARKER, originMarker)
        // The swap state is built with the changed payload.
        return stateMachine.buildState(State.builder(targetStateClass).setPayload(payload))
    }

    // Before a proposal, selects the origin's polygon, removes the origin marker, clears proposal
    // readiness and moves the camera to the origin; the polygon request follows.
    override fun handleShowOriginManualSelectionBeforeProposal(state: State<*>, event: ShowOriginManualSelectionBeforeProposalEvent): State<*> {
        val payload = fromState(state)
        val pickupZoneRepository = repositoriesContainer.polygonsRepository
        // The lookup fails if the origin is null.
        payload.setOriginSelectedPolygon(pickupZoneRepository.getManualSelectionPolygonByLocation(payload.originLatLng.googleStyleLatLng))
        payload.removeMarker(MarkerType.ORIGIN_MARKER)
        payload.isReadyForProposal = false
        payload.currentMapLocation = payload.originLatLng
        // Map-moving states are not saved, as in the other manual-selection entries.
        if (state !is MapMovingStateInterface<*>) {
            stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
        }
        return stateMachine.buildState(State.builder(manualSelectionOriginPolygonStateClass)
            .setPayload(payload))
    }

    // Moves the map to the current location. Only set-origin and set-destination states accept the
    // button; other states throw IllegalEventInStateException.
    override fun handleClickIdleCurrentLocationButton(
        state: State<*>,
        event: ClickIdleCurrentLocationButtonEvent,
    ): State<*> {
        val requestedPickupDropoffEventContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val targetStateClass: Class<out State<*>>? = if (state is SetOriginState<*>) {
            requestedPickupDropoffEventContext.setPickupSelectionOption("map",
                "current location")
            if (state is SetOnMapOriginState) {
                SetOnMapOriginMovingToCurrentLocationState::class.java
            } else {
                SetOriginMovingToCurrentLocationState::class.java
            }
        } else if (state is SetDestinationState<*>) {
            val appSettingsRepository = repositoriesContainer.settingsManager

            // With drop-off first and not on the map, the move targets the origin's current
            // location and is recorded as a pickup choice.
            if (appSettingsRepository.isDropoffFirstEnabled() && state !is SetOnMapDestinationState) {
                requestedPickupDropoffEventContext.setPickupSelectionOption("map",
                    "current location")
                SetDestinationMovingToOriginCurrentLocationState::class.java
            } else if (state is SetOnMapDestinationState) {
                requestedPickupDropoffEventContext.setDropoffSelectionOption("map",
                    "current location")
                SetOnMapDestinationMovingToCurrentLocationState::class.java
            } else {
                requestedPickupDropoffEventContext.setDropoffSelectionOption("map",
                    "current location")
                SetDestinationMovingToCurrentLocationState::class.java
            }
        } else {
            null
        }
        // Any state outside the two families is rejected here.
        if (targetStateClass == null) {
            throw IllegalEventInStateException(state,
                event,
                "Expected to be in SetOriginState or SetDestinationState")
        }
        // Direct cast: the state's payload must already be an IdleStatePayload.
        val payload = state.statePayload as IdleStatePayload
        payload.currentMapLocation = event.payload
        return stateMachine.buildState(State.builder(targetStateClass).setPayload(payload))
    }

    override fun handleClickDestinationAddressBubbleView(
        state: State<*>,
        event: ClickDestinationAddressBubbleViewEvent,
    ): State<*> {
        return handleClickDestinationAddressView(state, event)
    }

    // Shows the enable-location dialog with open-settings and cancel buttons and no cancel by
    // touch.
    override fun handleClickIdleLocationButtonWithGpsTurnedOff(
        state: State<*>,
        event: ClickIdleLocationButtonWithGpsTurnedOffEvent,
    ): State<*> {
        val payload = fromState(state)
        val alertDialogPayload = AlertDialogPayload.Builder()
            .setMessage(R.string.please_enable_location)
            .setPositiveButtonText(R.string.open_location_settings)
            .setNegativeButtonText(R.string.cancel)
            .setCancelable(false)
            .build()
        (payload as StatePayload).alertDialogPayload = alertDialogPayload
        return stateMachine.buildState(State.builder(IdleEnableLocationServicesDialogState::class.java)
            .setPayload(payload))
    }

    // Builds the controller from the application singleton, a new RepositoryManager and the
    // process lifecycle owner.
    constructor(stateMachine: StateMachine) : this(
        stateMachine,
        PoiSuggestionsController(
            ViaRiderApplication.getInstance(),
            RepositoryManager(ViaRiderApplication.getInstance()),
            ProcessLifecycleOwner.get()
        )
    )

    // Returns to the previous state's class with its last instance reused. Only when there is no
    // previous state does it set the destination address from the closed location's label and go
    // to set-destination.
    override fun handleClickManualSelectionDestinationListDialogClose(
        state: State<*>,
        event: ClickManualSelectionDestinationListDialogCloseButtonEvent
    ): State<*> {
        val previousState = stateMachine.previousState
        // A previous state of any class is enough to skip the label path.
        return if (previousState != null) {
            stateMachine.buildState(State.builder(previousState.javaClass).setReuseLastState(true))
        } else {
            // getIdleStatePayload does not throw, so this path works even without idle data.
            val idleStatePayload = getIdleStatePayload(state)
            if (event.payload != null) {
                val label = event.payload.label
                idleStatePayload.destinationAddress = AddressEntity(label, event.payload.label, event.payload.label)
            }
            stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(idleStatePayload))
        }
    }

    // Handles the origin whitelist response. An inactive service shows the inactive dialog. Two or
    // more locations open the list with the camera at the origin; there is no show-at-drop-off
    // check on this side. Otherwise the first location, or null, is applied and the flow continues
    // like any origin that has just been set.
    override fun handleManualSelectionOriginResponse(
        state: State<*>,
        event: ManualSelectionOriginResponseEvent
    ): State<*> {
        val payload = getIdleStatePayload(state)
        val response: ManualSelectionWhitelistsResponse = event.payload
        return if (!response.isServiceActive) {
            payload.manualSelectionInactiveDialogDetails = ManualSelectionInactiveDialogDetails(
                response.serviceInactiveErrorHeader,
                response.serviceInactiveErrorBody
            )
            stateMachine.buildState(State.builder(ManualSelectionInactiveOriginState::class.java).setPayload(payload))
        } else {
            val whitelistLocations = response.locations
            // Example: two locations open the list, and one location is applied directly.
            if (!ListUtils.isEmpty(whitelistLocations) && whitelistLocations.size != 1) {
                payload.setWhitelistResponse(event.payload)
                payload.currentMapLocation = payload.originLatLng
                stateMachine.buildState(State.builder(ShowManualSelectionOriginState::class.java).setPayload(payload))
            } else {
                // No list to choose from: apply the single location (if any) directly
                applyOriginManualSelection(payload, if (!ListUtils.isEmpty(whitelistLocations)) whitelistLocations[0] else null)
                buildStateAfterOriginSet(payload, GeoUtils.toGoogleLatLngFromLatLng(payload.originLatLng))
            }
        }
    }

    // The error dialog is attached by applyErrorDialog and shown by the plus-one error dialog
    // state.
    override fun handleIdlePlusOneTypesError(state: State<*>, event: IdlePlusOneTypesErrorEvent): State<*> {
        val idleStatePayload = applyErrorDialog(state, event)
        return stateMachine.buildState(
            State.builder(IdleChangePlusOneTypesErrorDialogState::class.java).setPayload(idleStatePayload)
        )
    }

    // Origin editing starts through the permitted-area update state;
    // handleUpdatedPermittedAreasAfterClickToEditOriginAddress then opens it.
    override fun handleClickOriginAddressView(state: State<*>, event: ClickOriginAddressViewEvent): State<*> {
        val editIdleAddressStatePayload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
        return stateMachine.buildState(
            State.builder(UpdatePermittedAreasInClickToEditOriginAddressState::class.java)
                .setPayload(editIdleAddressStatePayload)
        )
    }

    // Writes the keyboard flag to the core payload of idle or proposal payloads.
    override fun handleKeyboardVisibilityChange(state: State<*>, event: KeyboardVisibilityChangeEvent): State<*> {
        val isKeyboardOpen = event.payload
        val payload = state.payload
        // Other payloads leave the flag unchanged.
        val corePayload: CorePayload? = if (payload is IdleStatePayload) {
            (state.payload as IdleStatePayload).corePayload
        } else if (payload is ProposalStatePayload) {
            (state.payload as ProposalStatePayload).corePayload
        } else {
            null
        }
        if (corePayload != null) {
            corePayload.isKeyboardOpen = isKeyboardOpen
        }
        // The state is rebuilt with its payload in every case.
        return buildState(state.javaClass, payload)
    }

    // The list comes from EventRouter; the cast is unchecked.
    override fun getHandledEvents(): List<Class<out Event<*>?>?> {
        return EventRouter.getSupportedEvents(this) as List<Class<out Event<*>?>?>
    }

    // Every event goes through EventRouter, which calls the matching handle method.
    override fun handleEvent(state: State<*>, event: Event<*>): State<*>? {
        return EventRouter.dispatchEvent(this, state, event)
    }
}
