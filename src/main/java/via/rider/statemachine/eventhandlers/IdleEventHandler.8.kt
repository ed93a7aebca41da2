package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import app.viewmodel.dialog.AlertDialogPayload
import via.rider.controllers.PoiSuggestionsController
import via.rider.model.MarkerType
import via.rider.frontend.entity.location.ServicePolygon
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
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionManualLocationState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.util.GeoUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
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
])
/**
 * Handles the events listed in the annotation while the rider sets origin and destination. Each
 * handler reads the payload from the current state, mutates it, and asks the state machine to
 * build the next state.
 */
class IdleEventHandler(
		private val poiSuggestionsController: PoiSuggestionsController
) : AbstractEventHandler(), RiderEventHandler {

	/**
	 * Handle destination geocode address response event.
	 *
	 * @param event the geocode address response event
	 * @return the next state
	 */
	override fun handleDestinationGeocodeAddressResponse(state: State<*>, event: DestinationGeocodeAddressResponseEvent): State<*> {
		// The payload is taken from the current state and mutated in place before being handed to
		// the next state.
		val payload: IdleStatePayload = fromState(state)
		val addressResult = event.payload
		payload.setDestinationAddress(addressResult.address)
		// The destination address now comes from the geocode response, so the payload is flagged
		// ready for a proposal whichever state is rebuilt.
		payload.setReadyForProposal(true)

		var destinationClass: Class<*> = state.javaClass
		// A destination picked on the map while in SetOnMapDestinationSelectedState moves on to
		// SetDestinationState. Every other state is rebuilt as its own class with the updated
		// address.
		if (state is SetOnMapDestinationSelectedState) {
			destinationClass = SetDestinationState::class.java
		}
		// Reuse of the last state is turned off so a new state is built with this payload.
		return stateMachine.buildState(
				State.builder(destinationClass).setPayload(payload).setReuseLastState(false)
		)
	}

	override fun handleClickOriginAddressBubbleView(state: State<*>, event: ClickOriginAddressBubbleViewEvent): State<*> {
		// A tap on the origin bubble opens origin editing in the same way as the out-of-zone
		// search path below.
		return buildEditOriginAddressState(state)
	}

	override fun handleManualSelectionOriginError(state: State<*>, event: ManualSelectionOriginErrorEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		// The failed manual selection leaves no origin marker or selected polygon, so no stale
		// pickup stays on the map.
		payload.removeMarker(MarkerType.ORIGIN_MARKER)
		payload.setOriginSelectedPolygon(null)
		val builder = AlertDialogPayload.AlertDialogPayloadBuilder()
		builder.setMessage(event.payload.message)
		// The error message from the event is shown in an alert built on the payload of the next
		// state.
		payload.setAlertDialogPayload(builder.build())
		// On error the flow always returns to SetOriginState, whichever state it came from.
		return stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(payload))
	}

	override fun handleDropoffSuggestionManualSelectionClick(state: State<*>, event: DropoffSuggestionManualSelectionClickEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		// This is set before the polygon lookup so a location that matches no manual selection
		// polygon still gets a destination.
		payload.setDestinationLatLng(event.payload.serializableFavorite.latLng)
		val manualSelectionPolygon: ServicePolygon? = repositoriesContainer.polygonsRepository
				.getManualSelectionPolygonByLocation(GeoUtils.toGoogleLatLngFromLatLng(event.payload.serializableFavorite.latLng))

		if (manualSelectionPolygon != null) {
			// Every polygon vertex widens the bounds. A polygon with no points would leave the
			// builder empty when build() is called.
			val builder = LatLngBounds.builder()
			for (point: LatLng in manualSelectionPolygon.googleTypLatLngList) {
				builder.include(point)
			}
			val bounds = builder.build()
			// Without a manual selection polygon the favorite's own coordinates from above are
			// kept. With one, the destination moves to the center of the polygon's bounding box.
			// For example, points spanning lat 10 to 12 and lng 20 to 24 give a destination of
			// (11, 22). This is the box center, so for an irregular polygon it is not the centroid
			// and can fall outside the polygon.
			payload.setDestinationLatLng(GeoUtils.fromGoogleLatLng(bounds.center))
		}

		return stateMachine.buildState(
				State.builder(SetDestinationMovingToDropoffSuggestionManualLocationState::class.java).setPayload(payload)
		)
	}

	override fun handleClickSetOnMap(state: State<*>, event: ClickSetOnMapEvent): State<*> {
		val payload: IdleStatePayload = fromState(state)
		// The keyboard is closed before map selection, since the map replaces the text input.
		payload.corePayload.setKeyboardOpen(false)
		var set: Class<*>
		// Only SetOriginState enters origin selection on the map. Any other state falls into the
		// destination branch.
		if (state is SetOriginState) {
			// The origin marker is removed because the origin is about to be picked again by
			// moving the map.
			payload.removeMarker(MarkerType.ORIGIN_MARKER)
			set = SetOnMapOriginState::class.java
			if (payload.destinationLatLng != null) {
				payload.setMarker(MarkerType.DESTINATION_MARKER,
						GeoUtils.toGoogleLatLngFromLatLng(payload.destinationLatLng)!!)
				// When a destination already exists, its marker is drawn and the "after
				// destination set" variant is chosen, so both points stay in view during origin
				// selection.
				set = SetOnMapOriginAfterDestinationSetState::class.java
			}
			// The in-zone flag is recomputed only when the map location is known. Otherwise the
			// earlier value stays in the payload.
			if (payload.currentMapLocation != null) {
				payload.setInZone(isInZone(payload.currentMapLocation.lat, payload.currentMapLocation.lng))
			}
		} else {
			set = SetOnMapDestinationState::class.java
			// The destination marker is removed for the same reason. The origin marker is redrawn
			// below when an origin exists.
			payload.removeMarker(MarkerType.DESTINATION_MARKER)
			if (payload.originLatLng != null) {
				payload.setMarker(MarkerType.ORIGIN_MARKER,
						GeoUtils.toGoogleLatLngFromLatLng(payload.originLatLng)!!)
				// With an origin already set, the variant that keeps the origin visible is used
				// instead of plain SetOnMapDestinationState.
				set = SetOnMapDestinationAfterOriginSetState::class.java
			}
		}
		return stateMachine.buildState(
				State.builder(set)
						.setPayload(payload)
						.setReuseLastState(false)
		)
	}

	override fun handleOriginAddressInputEdited(state: State<*>, event: OriginAddressInputEditedEvent): State<*> {
		val editIdleAddressStatePayload: EditIdleAddressStatePayload = getEditIdleAddressPayload(state)
		val input: String? = event.payload
		// The text is stored before branching so the input field reflects it in both outcomes.
		editIdleAddressStatePayload.setOriginAddressInputText(input)
		// A null or empty input only stores the cleared text and rebuilds the current state, so no
		// autocomplete request is started for empty text.
		if (TextUtils.isEmpty(input)) {
			return stateMachine.buildState(
					State.builder(state.javaClass).setPayload(editIdleAddressStatePayload).setReuseLastState(false)
			)
		}
		// Any non-empty text moves to the state that requests origin autocomplete suggestions.
		return stateMachine.buildState(
				State.builder(RequestingOriginAddressAutoCompleteState::class.java).setPayload(editIdleAddressStatePayload).setReuseLastState(false)
		)
	}

	// If user is in zone move him back to destination otherwise start editing origin
	override fun handleClickSearchDestinationAddressView(state: State<*>, event: ClickSearchDestinationAddressViewEvent): State<*> {
		// This delegates with a newly created event, so the destination-view handler sees a
		// default event rather than the original click.
		if (isStateInZone(state)) {
			return handleClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
		}

		// Outside the zone the rider edits the origin first instead of the destination.
		return buildEditOriginAddressState(state)

	}
}
