/*
 * Declares the typed callbacks for events from the activity, idle, legacy, map, proposal,
 * proposal.preschedule and toolbar event packages; every method takes the current State plus one
 * event object and returns a State. Extending IEventHandler gives implementations the
 * verifyRequiredState method that the sibling preschedule router calls before it picks a callback.
 * Method names mostly mirror the event class with Event dropped, but a few differ, which matters
 * when looking for the callback of a given event.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent;
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent;
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent;
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent;
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent;
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent;
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent;
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent;
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent;
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickSetDestinationEvent;
import via.rider.statemachine.events.idle.ClickSetOnMapEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent;
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent;
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent;
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent;
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent;
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent;
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent;
import via.rider.statemachine.events.idle.OriginAddressResponseEvent;
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PoiSelectedEvent;
import via.rider.statemachine.events.idle.ResetDestinationEvent;
import via.rider.statemachine.events.idle.ResetOriginEvent;
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent;
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent;
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Related callbacks are not grouped by position; the persona change request, response and error
 * methods, for example, sit far apart, so look them up by event type.
 */
public interface RiderEventHandler extends IEventHandler {
    /**
     * Its counterpart handleClickDismissPoiSelectionAnimationFinished takes the separate Finished
     * event class from the same map package.
     */
    State handleClickDismissPoiSelectionAnimationCanceled(State riderStatus, ClickDismissPoiSelectionAnimationCanceledEvent event);

    State handleClickAddOriginSuggestionToFavorite(State riderStatus, ClickAddOriginSuggestionToFavoriteEvent event);

    /**
     * Error counterpart of handleWavToggleUpdateResponse; both take toolbar-package events, like
     * the Wav button and the positive and negative confirmation callbacks.
     */
    State handleWavToggleUpdateError(State riderStatus, WavToggleUpdateErrorEvent event);

    /**
     * The only callback here whose event comes from the proposal package itself rather than from
     * its preschedule subpackage.
     */
    State handleDeeplinkReceived(State riderStatus, DeeplinkReceivedEvent event);

    /**
     * Takes the general place-details response; the origin and destination favorite variants have
     * their own event types and callbacks further down.
     */
    State handleAddressPlaceDetailsResponse(State riderStatus, AddressPlaceDetailsResponseEvent event);

    /**
     * First of three permitted-areas callbacks, all named for the origin; the others take the
     * AfterSelectedOriginAddressSuggestion and InEditOriginAddress events.
     */
    State handleUpdatedPermittedAreasAfterClickToEditOriginAddress(State riderStatus, UpdatedPermittedAreasAfterClickToEditOriginAddressEvent event);

    State handleDropoffSuggestionClick(State riderStatus, DropoffSuggestionClickEvent event);

    State handleDestinationAddressInputEdited(State riderStatus, DestinationAddressInputEditedEvent event);

    State handleClickClearDestinationAddressInput(State riderStatus, ClickClearDestinationAddressInputEvent event);

    /**
     * Takes a legacy-package event; handleActivePersonaChanged is the only other callback with an
     * event from that package.
     */
    State handleRefreshViewModelsFromLegacy(State riderStatus, RefreshViewModelsFromLegacyEvent event);

    /**
     * Pairs with handlePlusOneTypesLoadingInTheBackground; start and stop are separate event
     * classes, so an implementation sees them as distinct calls.
     */
    State handlePlusOneTypesStoppedLoadingInTheBackground(State riderStatus, PlusOneTypesStoppedLoadingInTheBackgroundEvent event);

    State handleClickDestinationOutOfZoneButton(State riderStatus, ClickDestinationOutOfZoneButtonEvent event);

    State handleMapReady(State riderStatus, MapReadyEvent event);

    /**
     * The method name omits the Button suffix that
     * ClickManualSelectionOriginListDialogCloseButtonEvent carries.
     */
    State handleClickManualSelectionOriginListDialogClose(State riderStatus, ClickManualSelectionOriginListDialogCloseButtonEvent event);

    /**
     * Error counterpart of handleManualSelectionDestinationResponse; the origin side has its own
     * response and error pair with separate event classes.
     */
    State handleManualSelectionDestinationError(State riderStatus, ManualSelectionDestinationErrorEvent event);

    State handleClickClearOriginAddressInput(State riderStatus, ClickClearOriginAddressInputEvent event);

    State handleClickOriginOutOfZoneButton(State riderStatus, ClickOriginOutOfZoneButtonEvent event);

    /**
     * Pairs with handleClickRefreshEmailVerification, which takes the click event; the Finished
     * event is a separate class.
     */
    State handleClickRefreshEmailVerificationFinished(State riderStatus, ClickRefreshEmailVerificationFinishedEvent event);

    State handleDestinationGeocodeAddressResponse(State riderStatus, DestinationGeocodeAddressResponseEvent event);

    State handleClickOriginAddressBubbleView(State riderStatus, ClickOriginAddressBubbleViewEvent event);

    State handleManualSelectionOriginError(State riderStatus, ManualSelectionOriginErrorEvent event);

    State handleDropoffSuggestionManualSelectionClick(State riderStatus, DropoffSuggestionManualSelectionClickEvent event);

    State handleClickSetOnMap(State riderStatus, ClickSetOnMapEvent event);

    State handleOriginAddressInputEdited(State riderStatus, OriginAddressInputEditedEvent event);

    State handleClickSearchDestinationAddressView(State riderStatus, ClickSearchDestinationAddressViewEvent event);

    /**
     * This callback and handleClickExitAppDialogNegative both take events from the
     * proposal.preschedule package, although they belong to this interface and not to the
     * preschedule error handler.
     */
    State handleClickExitAppDialogPositive(State riderStatus, ClickExitAppDialogPositiveEvent event);

    State handleWavToggleUpdateResponse(State riderStatus, WavToggleUpdateResponseEvent event);

    /**
     * Positive half of the Wav confirmation pair; the negative choice arrives through
     * handleClickNegativeWavConfirmation as its own event class.
     */
    State handleClickPositiveWavConfirmation(State riderStatus, ClickPositiveWavConfirmationEvent event);

    State handlePickupDropoffBottomStateChanged(State riderStatus, PickupDropoffBottomStateChangedEvent event);

    State handleDestinationAddressSuggestionsResponse(State riderStatus, DestinationAddressSuggestionsResponseEvent event);

    State handleOriginAddressSuggestionsResponse(State riderStatus, OriginAddressSuggestionsResponseEvent event);

    State handleClickExitAppDialogNegative(State riderStatus, ClickExitAppDialogNegativeEvent event);

    State handleClickIdleChangePlusOneTypesDone(State riderStatus, ClickIdleChangePlusOneTypesDoneEvent event);

    State handleClickDestinationAddressView(State riderStatus, ClickDestinationAddressViewEvent event);

    /**
     * Takes the single AddedFavoriteFinishedEvent, which has no origin or destination variant,
     * unlike the click and place-details events of the favorite callbacks.
     */
    State handleAddedFavoriteFinished(State riderStatus, AddedFavoriteFinishedEvent event);

    State handleClickToolbarWavButton(State riderStatus, ClickToolbarWavButtonEvent event);

    State handlePoiSelected(State riderStatus, PoiSelectedEvent event);

    /**
     * One of two activity-package callbacks, the other being handleKeyboardVisibilityChange.
     */
    State handleClickActivityBackButton(State riderStatus, ClickActivityBackButtonEvent event);

    State handleClickAddDestinationSuggestionToFavorite(State riderStatus, ClickAddDestinationSuggestionToFavoriteEvent event);

    State handleAddDestinationToFavoriteAddressPlaceDetailsResponse(State riderStatus, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent event);

    State handleResetOrigin(State riderStatus, ResetOriginEvent event);

    /**
     * Takes ChangePersonaRequestSent, an event class without the Event suffix, while the method
     * name drops Sent; the response and error of the same exchange come through
     * handlePersonaChangeResponse and handleChangePersonaError.
     */
    State handleChangePersonaRequest(State riderStatus, ChangePersonaRequestSent event);

    State handleClickDestinationSuggestion(State riderStatus, ClickDestinationSuggestionEvent event);

    State handlePersonaChangeResponse(State riderStatus, PersonaChangeResponseEvent event);

    State handleClickRefreshEmailVerification(State riderStatus, ClickRefreshEmailVerificationEvent event);

    /**
     * Paired with handleClickIdleAddPassenger; adding and removing take separate event classes.
     */
    State handleClickIdleRemovePassenger(State riderStatus, ClickIdleRemovePassengerEvent event);

    State handleSwapOriginAndDestinationFinished(State riderStatus, SwapOriginAndDestinationFinishedEvent event);

    State handleClickInactiveManualSelectionOriginDialogButton(State riderStatus, ClickInactiveManualSelectionOriginDialogButtonEvent event);

    State handleClickOriginSuggestion(State riderStatus, ClickOriginSuggestionEvent event);

    /**
     * Its event class lives in proposal.preschedule, not in idle, where the other place-details
     * events are declared.
     */
    State handleDestinationAddressPlaceDetailsRequestSent(State riderStatus, DestinationAddressPlaceDetailsRequestSentEvent event);

    State handleClickOriginWhitelistSelected(State riderStatus, ClickOriginWhitelistSelectedEvent event);

    State handleChangePersonaError(State riderStatus, ChangePersonaErrorEvent event);

    State handlePickupDropoffBottomStateInit(State riderStatus, PickupDropoffBottomStateInitEvent event);

    /**
     * Part of the map-package move callbacks with handleMapMoveStarted and handleMapMoveCanceled;
     * handleMapMoveToDropoffSuggestionFinished is separate and takes an idle-package event.
     */
    State handleMapMoveFinished(State riderStatus, MapMoveFinishedEvent event);

    /**
     * Toolbar-package event, grouped by import with the profile switcher, Wav and persona events.
     */
    State handlePaymentMethodClicked(State riderStatus, PaymentMethodClickedEvent event);

    State handleClickDismissPoiSelectionAnimationFinished(State riderStatus, ClickDismissPoiSelectionAnimationFinishedEvent event);

    State handleProfileSwitcherClicked(State riderStatus, ProfileSwitcherClickedEvent event);

    State handleClickMapMarkerAnimationFinished(State riderStatus, ClickMapMarkerAnimationFinishedEvent event);

    /**
     * Takes OnActivePersonaChangedEvent; the method name drops the On prefix. The event comes from
     * the legacy package, not from toolbar, where the other persona events are.
     */
    State handleActivePersonaChanged(State riderStatus, OnActivePersonaChangedEvent event);

    State handleCameraInZoneChanged(State riderStatus, CameraInZoneChangedEvent event);

    /**
     * Positive half of the enable-location-services dialog pair;
     * handleClickIdleEnableLocationServicesDialogNegative takes the negative event.
     */
    State handleClickIdleEnableLocationServicesDialogPositive(State riderStatus, ClickIdleEnableLocationServicesDialogPositiveEvent event);

    State handleDestinationSuggestionsWithDetails(State riderStatus, DestinationSuggestionsWithDetailsEvent event);

    State handleClickNegativeWavConfirmation(State riderStatus, ClickNegativeWavConfirmationEvent event);

    State handleClickInactiveManualSelectionDestinationDialogButton(State riderStatus, ClickInactiveManualSelectionDestinationDialogButtonEvent event);

    State handleClickMapMarkerAnimationCanceled(State riderStatus, ClickMapMarkerAnimationCanceledEvent event);

    /**
     * Separate from the Finished and Canceled marker-animation callbacks, which take their own
     * event classes.
     */
    State handleClickMapMarker(State riderStatus, ClickMapMarkerEvent event);

    State handleOriginSuggestionsWithDetails(State riderStatus, OriginSuggestionsWithDetailsEvent event);

    State handleClickSetOrigin(State riderStatus, ClickSetOriginEvent event);

    State handleClickIdleAddPassenger(State riderStatus, ClickIdleAddPassengerEvent event);

    State handleClickIdleEnableLocationServicesDialogNegative(State riderStatus, ClickIdleEnableLocationServicesDialogNegativeEvent event);

    State handleClickDestinationWhitelistSelected(State riderStatus, ClickDestinationWhitelistSelectedEvent event);

    State handleMapMoveStarted(State riderStatus, MapMoveStartedEvent event);

    State handleUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(State riderStatus, UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent event);

    State handleUpdatedPermittedAreasInEditOriginAddress(State riderStatus, UpdatedPermittedAreasInEditOriginAddressEvent event);

    State handlePlusOneTypesLoadingInTheBackground(State riderStatus, PlusOneTypesLoadingInTheBackgroundEvent event);

    State handleOriginAddressResponse(State riderStatus, OriginAddressResponseEvent event);

    State handleManualSelectionDestinationResponse(State riderStatus, ManualSelectionDestinationResponseEvent event);

    State handleAddOriginToFavoriteAddressPlaceDetailsResponse(State riderStatus, AddOriginToFavoriteAddressPlaceDetailsResponseEvent event);

    State handleMapMoveCanceled(State riderStatus, MapMoveCanceledEvent event);

    State handleMapMoveToDropoffSuggestionFinished(State riderStatus, MapMoveToDropoffSuggestionFinishedEvent event);

    State handleClickSetDestination(State riderStatus, ClickSetDestinationEvent event);

    State handleResetDestination(State riderStatus, ResetDestinationEvent event);

    /**
     * Pairs with handleSwapOriginAndDestinationFinished, which takes a separate Finished event.
     */
    State handleClickSwapOriginAndDestination(State riderStatus, ClickSwapOriginAndDestinationEvent event);

    State handleShowOriginManualSelectionBeforeProposal(State riderStatus, ShowOriginManualSelectionBeforeProposalEvent event);

    /**
     * Distinct from handleClickIdleLocationButtonWithGpsTurnedOff, whose event is its own class,
     * so an implementation handles the two cases in different methods.
     */
    State handleClickIdleCurrentLocationButton(State riderStatus, ClickIdleCurrentLocationButtonEvent event);

    State handleClickDestinationAddressBubbleView(State riderStatus, ClickDestinationAddressBubbleViewEvent event);

    State handleClickIdleLocationButtonWithGpsTurnedOff(State riderStatus, ClickIdleLocationButtonWithGpsTurnedOffEvent event);

    /**
     * Like its origin twin, the method name omits the Button suffix of its event class.
     */
    State handleClickManualSelectionDestinationListDialogClose(State riderStatus, ClickManualSelectionDestinationListDialogCloseButtonEvent event);

    State handleManualSelectionOriginResponse(State riderStatus, ManualSelectionOriginResponseEvent event);

    /**
     * IdlePlusOneTypesErrorEvent is an idle-package class, distinct from the
     * PlusOneTypesErrorEvent that PrescheduleErrorEventRouter sends to handlePlusOneTypesError.
     * Because that router compares exact classes, it never routes this event.
     */
    State handleIdlePlusOneTypesError(State riderStatus, IdlePlusOneTypesErrorEvent event);

    /**
     * Origin twin of handleClickDestinationAddressView; the bubble-view clicks on each side take
     * different event classes again.
     */
    State handleClickOriginAddressView(State riderStatus, ClickOriginAddressViewEvent event);

    State handleKeyboardVisibilityChange(State riderStatus, KeyboardVisibilityChangeEvent event);
}
