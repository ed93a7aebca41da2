/*
 * Routes each incoming state-machine Event to the RiderEventHandler method written for its
 * concrete class and returns the State that method produces. getSupportedEvents exposes the 92
 * routed event classes as a list, and dispatchEvent tests the same classes in the same order
 * through one if-else chain, casting the event once its class matches. Before any test,
 * dispatchEvent passes the current state and event to verifyRequiredState, then hands that same
 * state, untouched, to the chosen handler. No fields exist here, so calls share no state through
 * this class; all state lives in the handler and the State objects passed in. The routed events
 * come from the activity, idle, legacy, map, proposal, preschedule and toolbar event packages.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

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
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Holds only two static methods and no fields, so callers use it as EventRouter.getSupportedEvents
 * and EventRouter.dispatchEvent. The two methods name the same 92 classes in the same order; a
 * class added to only one of them would either be listed yet fall through to null in
 * dispatchEvent, or be dispatched yet absent from the list.
 */
public final class EventRouter {

    /**
     * Builds the list with Arrays.asList over a new array on every call, so each caller gets its
     * own fixed-size list: set replaces an entry, while add or remove throw
     * UnsupportedOperationException. The declared return type has no element type, so callers read
     * each entry as Object and cast it to Class before use. Entry i names the class tested by the
     * i-th branch of dispatchEvent.
     */
    public static List getSupportedEvents(RiderEventHandler eventHandler) {
        // Holds 92 entries, all distinct. For example, entry 1 is KeyboardVisibilityChangeEvent,
        // matched by the first branch of dispatchEvent, and entry 92 is
        // PlusOneTypesStoppedLoadingInTheBackgroundEvent, matched by the last.
        return Arrays.asList(
                KeyboardVisibilityChangeEvent.class,
                ClickActivityBackButtonEvent.class,
                OriginSuggestionsWithDetailsEvent.class,
                DestinationSuggestionsWithDetailsEvent.class,
                ClickOriginSuggestionEvent.class,
                ClickDestinationSuggestionEvent.class,
                ClickSetOriginEvent.class,
                ClickOriginAddressViewEvent.class,
                ClickDestinationAddressViewEvent.class,
                MapMoveStartedEvent.class,
                MapMoveFinishedEvent.class,
                MapMoveCanceledEvent.class,
                ResetOriginEvent.class,
                ResetDestinationEvent.class,
                ClickClearOriginAddressInputEvent.class,
                OriginAddressSuggestionsResponseEvent.class,
                DestinationAddressSuggestionsResponseEvent.class,
                ClickClearDestinationAddressInputEvent.class,
                OriginAddressInputEditedEvent.class,
                DestinationAddressInputEditedEvent.class,
                ClickIdleAddPassengerEvent.class,
                ClickIdleRemovePassengerEvent.class,
                OriginAddressResponseEvent.class,
                DestinationGeocodeAddressResponseEvent.class,
                PaymentMethodClickedEvent.class,
                ProfileSwitcherClickedEvent.class,
                ChangePersonaRequestSent.class,
                ChangePersonaErrorEvent.class,
                PersonaChangeResponseEvent.class,
                MapReadyEvent.class,
                ClickIdleCurrentLocationButtonEvent.class,
                DeeplinkReceivedEvent.class,
                CameraInZoneChangedEvent.class,
                ManualSelectionOriginResponseEvent.class,
                ManualSelectionOriginErrorEvent.class,
                ClickInactiveManualSelectionOriginDialogButtonEvent.class,
                ClickManualSelectionOriginListDialogCloseButtonEvent.class,
                ClickOriginWhitelistSelectedEvent.class,
                ClickSetDestinationEvent.class,
                ManualSelectionDestinationResponseEvent.class,
                ManualSelectionDestinationErrorEvent.class,
                ClickInactiveManualSelectionDestinationDialogButtonEvent.class,
                ClickManualSelectionDestinationListDialogCloseButtonEvent.class,
                ClickDestinationWhitelistSelectedEvent.class,
                ClickMapMarkerAnimationFinishedEvent.class,
                ClickMapMarkerAnimationCanceledEvent.class,
                PoiSelectedEvent.class,
                DropoffSuggestionClickEvent.class,
                DropoffSuggestionManualSelectionClickEvent.class,
                MapMoveToDropoffSuggestionFinishedEvent.class,
                ClickMapMarkerEvent.class,
                PickupDropoffBottomStateChangedEvent.class,
                ClickSetOnMapEvent.class,
                DestinationAddressPlaceDetailsRequestSentEvent.class,
                AddressPlaceDetailsResponseEvent.class,
                ClickOriginAddressBubbleViewEvent.class,
                ClickDestinationAddressBubbleViewEvent.class,
                ClickExitAppDialogPositiveEvent.class,
                ClickExitAppDialogNegativeEvent.class,
                ClickIdleChangePlusOneTypesDoneEvent.class,
                IdlePlusOneTypesErrorEvent.class,
                ClickSwapOriginAndDestinationEvent.class,
                SwapOriginAndDestinationFinishedEvent.class,
                OnActivePersonaChangedEvent.class,
                ClickOriginOutOfZoneButtonEvent.class,
                ClickDestinationOutOfZoneButtonEvent.class,
                ClickAddDestinationSuggestionToFavoriteEvent.class,
                ClickAddOriginSuggestionToFavoriteEvent.class,
                AddDestinationToFavoriteAddressPlaceDetailsResponseEvent.class,
                AddOriginToFavoriteAddressPlaceDetailsResponseEvent.class,
                AddedFavoriteFinishedEvent.class,
                ClickToolbarWavButtonEvent.class,
                ClickPositiveWavConfirmationEvent.class,
                ClickNegativeWavConfirmationEvent.class,
                WavToggleUpdateResponseEvent.class,
                WavToggleUpdateErrorEvent.class,
                ClickIdleLocationButtonWithGpsTurnedOffEvent.class,
                ClickIdleEnableLocationServicesDialogPositiveEvent.class,
                ClickIdleEnableLocationServicesDialogNegativeEvent.class,
                PickupDropoffBottomStateInitEvent.class,
                ClickDismissPoiSelectionAnimationFinishedEvent.class,
                ClickDismissPoiSelectionAnimationCanceledEvent.class,
                ShowOriginManualSelectionBeforeProposalEvent.class,
                UpdatedPermittedAreasInEditOriginAddressEvent.class,
                UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent.class,
                UpdatedPermittedAreasAfterClickToEditOriginAddressEvent.class,
                ClickRefreshEmailVerificationEvent.class,
                ClickRefreshEmailVerificationFinishedEvent.class,
                ClickSearchDestinationAddressViewEvent.class,
                RefreshViewModelsFromLegacyEvent.class,
                PlusOneTypesLoadingInTheBackgroundEvent.class,
                PlusOneTypesStoppedLoadingInTheBackgroundEvent.class
        );
    }

    // Dispatches on the exact event class; events not listed here yield null.
    public static State dispatchEvent(RiderEventHandler eventHandler, State currentState, Event event) {
        // Runs before any class test, so it sees every event, including one whose class has no
        // branch and that ends in the null return. It gets the same currentState that the matched
        // handler gets next; if it throws, no handler runs. If it returns normally for a null
        // event, the first event.getClass() call below throws NullPointerException.
        eventHandler.verifyRequiredState(currentState, event);

        // Class does not override equals, so each test is an identity check on the runtime class,
        // and a subclass of a listed event matches nothing: an instance of a class extending
        // MapMoveFinishedEvent would fail all 92 tests and get null. Every branch returns, so the
        // chain stops at the first match; since the 92 classes are distinct, at most one test can
        // succeed, and the order of the branches changes only how many comparisons are made, not
        // which handler runs.
        if (KeyboardVisibilityChangeEvent.class.equals(event.getClass())) {
            // First of 92 branches, reached after one comparison. The cast cannot fail because the
            // exact class was just checked, and the handler's State is returned unchanged with no
            // check on it here.
            return eventHandler.handleKeyboardVisibilityChange(currentState, (KeyboardVisibilityChangeEvent) event);
        } else if (ClickActivityBackButtonEvent.class.equals(event.getClass())) {
            // Second test, reached after two comparisons; like every branch, it passes on
            // currentState exactly as verifyRequiredState saw it and reads nothing from the event
            // but its class.
            return eventHandler.handleClickActivityBackButton(currentState, (ClickActivityBackButtonEvent) event);
        } else if (OriginSuggestionsWithDetailsEvent.class.equals(event.getClass())) {
            return eventHandler.handleOriginSuggestionsWithDetails(currentState, (OriginSuggestionsWithDetailsEvent) event);
        } else if (DestinationSuggestionsWithDetailsEvent.class.equals(event.getClass())) {
            // Origin and destination forms of each event are separate classes with separate
            // handlers, and no two branches in this chain call the same handler method, so an
            // origin event can only reach an origin handler through this router.
            return eventHandler.handleDestinationSuggestionsWithDetails(currentState, (DestinationSuggestionsWithDetailsEvent) event);
        } else if (ClickOriginSuggestionEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickOriginSuggestion(currentState, (ClickOriginSuggestionEvent) event);
        } else if (ClickDestinationSuggestionEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDestinationSuggestion(currentState, (ClickDestinationSuggestionEvent) event);
        } else if (ClickSetOriginEvent.class.equals(event.getClass())) {
            // ClickSetOriginEvent is branch 7, while its destination counterpart
            // ClickSetDestinationEvent is branch 39, so origin and destination pairs are not
            // always next to each other in the chain; both classes have to be found when one side
            // changes.
            return eventHandler.handleClickSetOrigin(currentState, (ClickSetOriginEvent) event);
        } else if (ClickOriginAddressViewEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickOriginAddressView(currentState, (ClickOriginAddressViewEvent) event);
        } else if (ClickDestinationAddressViewEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDestinationAddressView(currentState, (ClickDestinationAddressViewEvent) event);
        } else if (MapMoveStartedEvent.class.equals(event.getClass())) {
            // Start, finish and cancel of a map move are three distinct classes at branches 10 to
            // 12; a canceled move goes to handleMapMoveCanceled only and never reaches
            // handleMapMoveFinished through here.
            return eventHandler.handleMapMoveStarted(currentState, (MapMoveStartedEvent) event);
        } else if (MapMoveFinishedEvent.class.equals(event.getClass())) {
            // Reached after 11 comparisons: the ten failed tests above plus this one.
            return eventHandler.handleMapMoveFinished(currentState, (MapMoveFinishedEvent) event);
        } else if (MapMoveCanceledEvent.class.equals(event.getClass())) {
            return eventHandler.handleMapMoveCanceled(currentState, (MapMoveCanceledEvent) event);
        } else if (ResetOriginEvent.class.equals(event.getClass())) {
            // ResetOriginEvent and ResetDestinationEvent, branches 13 and 14, are separate from
            // the clear-input click events at branches 15 and 18, which go to their own handlers.
            return eventHandler.handleResetOrigin(currentState, (ResetOriginEvent) event);
        } else if (ResetDestinationEvent.class.equals(event.getClass())) {
            return eventHandler.handleResetDestination(currentState, (ResetDestinationEvent) event);
        } else if (ClickClearOriginAddressInputEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickClearOriginAddressInput(currentState, (ClickClearOriginAddressInputEvent) event);
        } else if (OriginAddressSuggestionsResponseEvent.class.equals(event.getClass())) {
            // These suggestion response classes are not the SuggestionsWithDetails classes at
            // branches 3 and 4; each set has its own handler, so a change to one handler leaves
            // the other path as it was.
            return eventHandler.handleOriginAddressSuggestionsResponse(currentState, (OriginAddressSuggestionsResponseEvent) event);
        } else if (DestinationAddressSuggestionsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleDestinationAddressSuggestionsResponse(currentState, (DestinationAddressSuggestionsResponseEvent) event);
        } else if (ClickClearDestinationAddressInputEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickClearDestinationAddressInput(currentState, (ClickClearDestinationAddressInputEvent) event);
        } else if (OriginAddressInputEditedEvent.class.equals(event.getClass())) {
            return eventHandler.handleOriginAddressInputEdited(currentState, (OriginAddressInputEditedEvent) event);
        } else if (DestinationAddressInputEditedEvent.class.equals(event.getClass())) {
            return eventHandler.handleDestinationAddressInputEdited(currentState, (DestinationAddressInputEditedEvent) event);
        } else if (ClickIdleAddPassengerEvent.class.equals(event.getClass())) {
            // Adding and removing a passenger are two classes with two handlers; this class keeps
            // no count of its own, so any counter or limit lives outside it.
            return eventHandler.handleClickIdleAddPassenger(currentState, (ClickIdleAddPassengerEvent) event);
        } else if (ClickIdleRemovePassengerEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickIdleRemovePassenger(currentState, (ClickIdleRemovePassengerEvent) event);
        } else if (OriginAddressResponseEvent.class.equals(event.getClass())) {
            // The origin and destination response classes are named unlike each other,
            // OriginAddressResponseEvent and DestinationGeocodeAddressResponseEvent, so a text
            // search for one will not find the other's branch, which is branch 24.
            return eventHandler.handleOriginAddressResponse(currentState, (OriginAddressResponseEvent) event);
        } else if (DestinationGeocodeAddressResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleDestinationGeocodeAddressResponse(currentState, (DestinationGeocodeAddressResponseEvent) event);
        } else if (PaymentMethodClickedEvent.class.equals(event.getClass())) {
            // First of the toolbar-package events at branches 25 to 29, placed among idle-package
            // events; the package an event lives in has no effect on routing, only its exact class
            // does.
            return eventHandler.handlePaymentMethodClicked(currentState, (PaymentMethodClickedEvent) event);
        } else if (ProfileSwitcherClickedEvent.class.equals(event.getClass())) {
            return eventHandler.handleProfileSwitcherClicked(currentState, (ProfileSwitcherClickedEvent) event);
        } else if (ChangePersonaRequestSent.class.equals(event.getClass())) {
            // ChangePersonaRequestSent has no Event suffix and maps to handleChangePersonaRequest,
            // so here the handler name is not the class name with handle in front of it; trace
            // this branch by class, not by name.
            return eventHandler.handleChangePersonaRequest(currentState, (ChangePersonaRequestSent) event);
        } else if (ChangePersonaErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleChangePersonaError(currentState, (ChangePersonaErrorEvent) event);
        } else if (PersonaChangeResponseEvent.class.equals(event.getClass())) {
            // PersonaChangeResponseEvent from the toolbar package and OnActivePersonaChangedEvent
            // from the legacy package, branch 64, are different classes with different handlers,
            // so which one runs depends only on which class was posted.
            return eventHandler.handlePersonaChangeResponse(currentState, (PersonaChangeResponseEvent) event);
        } else if (MapReadyEvent.class.equals(event.getClass())) {
            return eventHandler.handleMapReady(currentState, (MapReadyEvent) event);
        } else if (ClickIdleCurrentLocationButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickIdleCurrentLocationButton(currentState, (ClickIdleCurrentLocationButtonEvent) event);
        } else if (DeeplinkReceivedEvent.class.equals(event.getClass())) {
            // DeeplinkReceivedEvent comes from the proposal package yet goes through the same
            // chain and the same verifyRequiredState call as the idle events around it.
            return eventHandler.handleDeeplinkReceived(currentState, (DeeplinkReceivedEvent) event);
        } else if (CameraInZoneChangedEvent.class.equals(event.getClass())) {
            return eventHandler.handleCameraInZoneChanged(currentState, (CameraInZoneChangedEvent) event);
        } else if (ManualSelectionOriginResponseEvent.class.equals(event.getClass())) {
            // Branches 34 to 38 cover manual origin selection: response, error, inactive dialog
            // button, list dialog close and whitelist pick. Branches 40 to 44 hold the same five
            // kinds for destination in the same order, so the two groups line up one-for-one when
            // compared.
            return eventHandler.handleManualSelectionOriginResponse(currentState, (ManualSelectionOriginResponseEvent) event);
        } else if (ManualSelectionOriginErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleManualSelectionOriginError(currentState, (ManualSelectionOriginErrorEvent) event);
        } else if (ClickInactiveManualSelectionOriginDialogButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickInactiveManualSelectionOriginDialogButton(currentState, (ClickInactiveManualSelectionOriginDialogButtonEvent) event);
        } else if (ClickManualSelectionOriginListDialogCloseButtonEvent.class.equals(event.getClass())) {
            // The handler name ends in DialogClose while the class ends in DialogCloseButtonEvent;
            // the destination twin at branch 43 follows the same pattern.
            return eventHandler.handleClickManualSelectionOriginListDialogClose(currentState, (ClickManualSelectionOriginListDialogCloseButtonEvent) event);
        } else if (ClickOriginWhitelistSelectedEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickOriginWhitelistSelected(currentState, (ClickOriginWhitelistSelectedEvent) event);
        } else if (ClickSetDestinationEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickSetDestination(currentState, (ClickSetDestinationEvent) event);
        } else if (ManualSelectionDestinationResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleManualSelectionDestinationResponse(currentState, (ManualSelectionDestinationResponseEvent) event);
        } else if (ManualSelectionDestinationErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleManualSelectionDestinationError(currentState, (ManualSelectionDestinationErrorEvent) event);
        } else if (ClickInactiveManualSelectionDestinationDialogButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickInactiveManualSelectionDestinationDialogButton(currentState, (ClickInactiveManualSelectionDestinationDialogButtonEvent) event);
        } else if (ClickManualSelectionDestinationListDialogCloseButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickManualSelectionDestinationListDialogClose(currentState, (ClickManualSelectionDestinationListDialogCloseButtonEvent) event);
        } else if (ClickDestinationWhitelistSelectedEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDestinationWhitelistSelected(currentState, (ClickDestinationWhitelistSelectedEvent) event);
        } else if (ClickMapMarkerAnimationFinishedEvent.class.equals(event.getClass())) {
            // Finished and canceled marker animations are separate classes at branches 45 and 46,
            // so each outcome reaches only its own handler.
            return eventHandler.handleClickMapMarkerAnimationFinished(currentState, (ClickMapMarkerAnimationFinishedEvent) event);
        } else if (ClickMapMarkerAnimationCanceledEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickMapMarkerAnimationCanceled(currentState, (ClickMapMarkerAnimationCanceledEvent) event);
        } else if (PoiSelectedEvent.class.equals(event.getClass())) {
            return eventHandler.handlePoiSelected(currentState, (PoiSelectedEvent) event);
        } else if (DropoffSuggestionClickEvent.class.equals(event.getClass())) {
            // DropoffSuggestionClickEvent and DropoffSuggestionManualSelectionClickEvent each
            // match only their own branch; even if one were declared as a subclass of the other,
            // the exact class test would keep them apart.
            return eventHandler.handleDropoffSuggestionClick(currentState, (DropoffSuggestionClickEvent) event);
        } else if (DropoffSuggestionManualSelectionClickEvent.class.equals(event.getClass())) {
            return eventHandler.handleDropoffSuggestionManualSelectionClick(currentState, (DropoffSuggestionManualSelectionClickEvent) event);
        } else if (MapMoveToDropoffSuggestionFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleMapMoveToDropoffSuggestionFinished(currentState, (MapMoveToDropoffSuggestionFinishedEvent) event);
        } else if (ClickMapMarkerEvent.class.equals(event.getClass())) {
            // ClickMapMarkerEvent is tested at branch 51, after its animation events at 45 and 46;
            // this order is harmless because exact class tests cannot overlap, so a marker click
            // never matches an animation branch.
            return eventHandler.handleClickMapMarker(currentState, (ClickMapMarkerEvent) event);
        } else if (PickupDropoffBottomStateChangedEvent.class.equals(event.getClass())) {
            // This Changed event and PickupDropoffBottomStateInitEvent at branch 80 are distinct
            // classes, so the init event never runs handlePickupDropoffBottomStateChanged.
            return eventHandler.handlePickupDropoffBottomStateChanged(currentState, (PickupDropoffBottomStateChangedEvent) event);
        } else if (ClickSetOnMapEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickSetOnMap(currentState, (ClickSetOnMapEvent) event);
        } else if (DestinationAddressPlaceDetailsRequestSentEvent.class.equals(event.getClass())) {
            // DestinationAddressPlaceDetailsRequestSentEvent, branch 54, comes from the
            // preschedule package; the general AddressPlaceDetailsResponseEvent follows at branch
            // 55, while the favorite place-details responses at 69 and 70 are separate classes
            // with their own handlers.
            return eventHandler.handleDestinationAddressPlaceDetailsRequestSent(currentState, (DestinationAddressPlaceDetailsRequestSentEvent) event);
        } else if (AddressPlaceDetailsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleAddressPlaceDetailsResponse(currentState, (AddressPlaceDetailsResponseEvent) event);
        } else if (ClickOriginAddressBubbleViewEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickOriginAddressBubbleView(currentState, (ClickOriginAddressBubbleViewEvent) event);
        } else if (ClickDestinationAddressBubbleViewEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDestinationAddressBubbleView(currentState, (ClickDestinationAddressBubbleViewEvent) event);
        } else if (ClickExitAppDialogPositiveEvent.class.equals(event.getClass())) {
            // The exit dialog's positive and negative choices, branches 58 and 59, are two
            // classes, so each button outcome has exactly one handler.
            return eventHandler.handleClickExitAppDialogPositive(currentState, (ClickExitAppDialogPositiveEvent) event);
        } else if (ClickExitAppDialogNegativeEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickExitAppDialogNegative(currentState, (ClickExitAppDialogNegativeEvent) event);
        } else if (ClickIdleChangePlusOneTypesDoneEvent.class.equals(event.getClass())) {
            // The plus-one change-done and error events at branches 60 and 61 are separate from
            // the background loading events at 91 and 92, which come last in the chain.
            return eventHandler.handleClickIdleChangePlusOneTypesDone(currentState, (ClickIdleChangePlusOneTypesDoneEvent) event);
        } else if (IdlePlusOneTypesErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleIdlePlusOneTypesError(currentState, (IdlePlusOneTypesErrorEvent) event);
        } else if (ClickSwapOriginAndDestinationEvent.class.equals(event.getClass())) {
            // The swap click and the swap-finished event are separate classes at branches 62 and
            // 63; the router does not link them, so any ordering between the two comes from
            // whoever posts them.
            return eventHandler.handleClickSwapOriginAndDestination(currentState, (ClickSwapOriginAndDestinationEvent) event);
        } else if (SwapOriginAndDestinationFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleSwapOriginAndDestinationFinished(currentState, (SwapOriginAndDestinationFinishedEvent) event);
        } else if (OnActivePersonaChangedEvent.class.equals(event.getClass())) {
            // The handler drops the On prefix of OnActivePersonaChangedEvent and is named
            // handleActivePersonaChanged, another case where class and handler names differ.
            return eventHandler.handleActivePersonaChanged(currentState, (OnActivePersonaChangedEvent) event);
        } else if (ClickOriginOutOfZoneButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickOriginOutOfZoneButton(currentState, (ClickOriginOutOfZoneButtonEvent) event);
        } else if (ClickDestinationOutOfZoneButtonEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDestinationOutOfZoneButton(currentState, (ClickDestinationOutOfZoneButtonEvent) event);
        } else if (ClickAddDestinationSuggestionToFavoriteEvent.class.equals(event.getClass())) {
            // Branches 67 to 71 hold the add-to-favorite events: two click events, two
            // place-details responses and a finished event, each sent to its own handler.
            return eventHandler.handleClickAddDestinationSuggestionToFavorite(currentState, (ClickAddDestinationSuggestionToFavoriteEvent) event);
        } else if (ClickAddOriginSuggestionToFavoriteEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickAddOriginSuggestionToFavorite(currentState, (ClickAddOriginSuggestionToFavoriteEvent) event);
        } else if (AddDestinationToFavoriteAddressPlaceDetailsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleAddDestinationToFavoriteAddressPlaceDetailsResponse(currentState, (AddDestinationToFavoriteAddressPlaceDetailsResponseEvent) event);
        } else if (AddOriginToFavoriteAddressPlaceDetailsResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleAddOriginToFavoriteAddressPlaceDetailsResponse(currentState, (AddOriginToFavoriteAddressPlaceDetailsResponseEvent) event);
        } else if (AddedFavoriteFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleAddedFavoriteFinished(currentState, (AddedFavoriteFinishedEvent) event);
        } else if (ClickToolbarWavButtonEvent.class.equals(event.getClass())) {
            // Branches 72 to 76 hold the five toolbar Wav events: button click, positive and
            // negative confirmation, update response and update error, with no handler shared
            // between them.
            return eventHandler.handleClickToolbarWavButton(currentState, (ClickToolbarWavButtonEvent) event);
        } else if (ClickPositiveWavConfirmationEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickPositiveWavConfirmation(currentState, (ClickPositiveWavConfirmationEvent) event);
        } else if (ClickNegativeWavConfirmationEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickNegativeWavConfirmation(currentState, (ClickNegativeWavConfirmationEvent) event);
        } else if (WavToggleUpdateResponseEvent.class.equals(event.getClass())) {
            return eventHandler.handleWavToggleUpdateResponse(currentState, (WavToggleUpdateResponseEvent) event);
        } else if (WavToggleUpdateErrorEvent.class.equals(event.getClass())) {
            return eventHandler.handleWavToggleUpdateError(currentState, (WavToggleUpdateErrorEvent) event);
        } else if (ClickIdleLocationButtonWithGpsTurnedOffEvent.class.equals(event.getClass())) {
            // Branches 77 to 79 cover the location button with GPS turned off and the two answers
            // of the enable-location dialog; the positive and negative answers never share a
            // handler.
            return eventHandler.handleClickIdleLocationButtonWithGpsTurnedOff(currentState, (ClickIdleLocationButtonWithGpsTurnedOffEvent) event);
        } else if (ClickIdleEnableLocationServicesDialogPositiveEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickIdleEnableLocationServicesDialogPositive(currentState, (ClickIdleEnableLocationServicesDialogPositiveEvent) event);
        } else if (ClickIdleEnableLocationServicesDialogNegativeEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickIdleEnableLocationServicesDialogNegative(currentState, (ClickIdleEnableLocationServicesDialogNegativeEvent) event);
        } else if (PickupDropoffBottomStateInitEvent.class.equals(event.getClass())) {
            return eventHandler.handlePickupDropoffBottomStateInit(currentState, (PickupDropoffBottomStateInitEvent) event);
        } else if (ClickDismissPoiSelectionAnimationFinishedEvent.class.equals(event.getClass())) {
            // These dismiss-animation events are not the marker-animation events at branches 45
            // and 46; both finished and canceled pairs have separate handlers.
            return eventHandler.handleClickDismissPoiSelectionAnimationFinished(currentState, (ClickDismissPoiSelectionAnimationFinishedEvent) event);
        } else if (ClickDismissPoiSelectionAnimationCanceledEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickDismissPoiSelectionAnimationCanceled(currentState, (ClickDismissPoiSelectionAnimationCanceledEvent) event);
        } else if (ShowOriginManualSelectionBeforeProposalEvent.class.equals(event.getClass())) {
            return eventHandler.handleShowOriginManualSelectionBeforeProposal(currentState, (ShowOriginManualSelectionBeforeProposalEvent) event);
        } else if (UpdatedPermittedAreasInEditOriginAddressEvent.class.equals(event.getClass())) {
            // The three permitted-area update classes at branches 84 to 86 each get their own
            // handler, so an update after a suggestion pick is handled apart from one after a
            // click to edit.
            return eventHandler.handleUpdatedPermittedAreasInEditOriginAddress(currentState, (UpdatedPermittedAreasInEditOriginAddressEvent) event);
        } else if (UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent.class.equals(event.getClass())) {
            return eventHandler.handleUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(currentState, (UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent) event);
        } else if (UpdatedPermittedAreasAfterClickToEditOriginAddressEvent.class.equals(event.getClass())) {
            return eventHandler.handleUpdatedPermittedAreasAfterClickToEditOriginAddress(currentState, (UpdatedPermittedAreasAfterClickToEditOriginAddressEvent) event);
        } else if (ClickRefreshEmailVerificationEvent.class.equals(event.getClass())) {
            // The refresh click and its finished event, branches 87 and 88, are two classes; the
            // router pairs neither with the other.
            return eventHandler.handleClickRefreshEmailVerification(currentState, (ClickRefreshEmailVerificationEvent) event);
        } else if (ClickRefreshEmailVerificationFinishedEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickRefreshEmailVerificationFinished(currentState, (ClickRefreshEmailVerificationFinishedEvent) event);
        } else if (ClickSearchDestinationAddressViewEvent.class.equals(event.getClass())) {
            return eventHandler.handleClickSearchDestinationAddressView(currentState, (ClickSearchDestinationAddressViewEvent) event);
        } else if (RefreshViewModelsFromLegacyEvent.class.equals(event.getClass())) {
            // RefreshViewModelsFromLegacyEvent is one of the two legacy-package events, the other
            // being OnActivePersonaChangedEvent at branch 64.
            return eventHandler.handleRefreshViewModelsFromLegacy(currentState, (RefreshViewModelsFromLegacyEvent) event);
        } else if (PlusOneTypesLoadingInTheBackgroundEvent.class.equals(event.getClass())) {
            // Branch 91, so dispatching this event costs 91 class comparisons, each with its own
            // event.getClass() call.
            return eventHandler.handlePlusOneTypesLoadingInTheBackground(currentState, (PlusOneTypesLoadingInTheBackgroundEvent) event);
        } else if (PlusOneTypesStoppedLoadingInTheBackgroundEvent.class.equals(event.getClass())) {
            // Last branch, reached after all 92 comparisons; an event whose class is not listed
            // also goes through 92 comparisons before the null return below.
            return eventHandler.handlePlusOneTypesStoppedLoadingInTheBackground(currentState, (PlusOneTypesStoppedLoadingInTheBackgroundEvent) event);
        } else {
            // The null return tells the caller that no branch matched, as opposed to a State from
            // a handler; a caller that uses the result directly as the next state would be left
            // holding null.
            return null;
        }
    }
}
