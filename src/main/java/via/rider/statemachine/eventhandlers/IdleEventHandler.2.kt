package via.rider.statemachine.eventhandlers

import android.location.Address
import com.google.maps.android.SphericalUtil
import via.rider.callbacks.CorePayloadProvider
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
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
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
        events = [KeyboardVisibilityChangeEvent::class,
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
            PlusOneTypesStoppedLoadingInTheBackgroundEvent::class]
)
class IdleEventHandler : BaseIdleEventHandler(), RiderEventHandler {

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    private fun mergeOriginAddressSuggestions(payload: EditIdleAddressStatePayload) {
        // A null suggestion list means there is nothing to merge, so the payload is left as it is.
        val originAddressesSuggestions = payload.originAddressesSuggestions ?: return
        val addressesSuggestion = originAddressesSuggestions.filterFavoriteSuggestions()
        // A null input text is treated as an empty query.
        val favoriteList = repositoriesContainer.favoritesAddressRepository.buildFavoriteList(
            payload.originAddressInputText ?: "",
        )
        // The favorites are rebuilt through the same suggestion builder with no addresses, history
        // or area suggestions and no center point. The result then carries the same shape and
        // suggestion types as the entries it replaces.
        val favoriteSuggestions: List<SerializableSuggestion> =
            emptyList<Address>().getAddressAndPredefinedSuggestionsList(
                favoriteList,
                emptyList(),
                emptyList(),
                null,
                300
            ).filterFavoriteSuggestions()

        // Nothing changes unless there are favorites both to replace and to insert. An empty
        // favorites list here leaves the current origin favorites untouched rather than wiping
        // them.
        if (addressesSuggestion.isEmpty() || favoriteSuggestions.isEmpty()) {
            return
        }

        // Position of the first current favorite entry within the full origin list
        val firstFavoriteSuggestion = if (addressesSuggestion.isNotEmpty()) {
            originAddressesSuggestions.indexOfFirst {
                // Entries are matched by case-insensitive toString() text, not by equals(). The
                // equality used by removeAll below may therefore differ from this match.
                it.toString().equals(addressesSuggestion.firstOrNull().toString(), ignoreCase = true)
            }
        } else {
            Int.MIN_VALUE
        }

        // The index is taken from the list before removal. Entries ahead of the first favorite
        // match are not favorites, so removing the favorites leaves them in place and the index
        // stays within bounds for addAll. For example, with [A, F1, B, F2], the index is 1; after
        // removal the list is [A, B] and the new favorites go in at position 1.
        if (firstFavoriteSuggestion >= 0) {
            originAddressesSuggestions.removeAll(addressesSuggestion)
            originAddressesSuggestions.addAll(
                firstFavoriteSuggestion,
                favoriteSuggestions
            )
        }
    }

    private fun buildIdleState(
        idleStatePayload: IdleStatePayload,
        isOrigin: Boolean,
        forceStateClass: Class<out IdleState<*>>?,
        forceNotifyListeners: Boolean
    ): State<*> {
        // An explicit state class takes precedence over the choice made from isOrigin. The payload
        // changes below still follow isOrigin.
        val stateClass = forceStateClass ?: if (isOrigin) {
            SetOriginState::class.java
        } else {
            SetDestinationState::class.java
        }

        // Both markers are removed before either state is built. The next state then starts
        // without origin or destination pins, whichever side is being edited.
        idleStatePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        idleStatePayload.removeMarker(MarkerType.DESTINATION_MARKER)

        // Destination and origin are handled asymmetrically. Going to the destination step
        // preloads destination suggestions, while going to the origin step discards every
        // destination field, so a new origin never keeps a stale destination.
        if (!isOrigin) {
            var initialSuggestions = getInitialSuggestions(
                withinArea = true,
                provider = idleStatePayload.corePayload
            )

            val destinationSuggestions = mutableListOf<SerializableSuggestion>()
            // When the initial list is empty, it is assigned as-is and no filtering takes place.
            if (!ListUtils.isEmpty(initialSuggestions)) {
                for (suggestion in initialSuggestions) {
                    // Header rows are list section titles rather than selectable places, so they
                    // are dropped from the preloaded destination list.
                    val nonSuggestionTypes = listOf(
                        SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                        SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                        SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION,
                    )
                    if (!nonSuggestionTypes.contains(suggestion.suggestionType)) {
                        destinationSuggestions.add(suggestion)
                    }
                    // At most three real suggestions are kept, and headers never count toward the
                    // limit. For example, [header, fav1, fav2, header, hist1, hist2] yields [fav1,
                    // fav2, hist1].
                    if (destinationSuggestions.size >= 3) {
                        break
                    }
                }
                initialSuggestions = destinationSuggestions
            }
            idleStatePayload.destinationAddressesSuggestions = initialSuggestions
        } else {
            idleStatePayload.destinationAddress = null
            idleStatePayload.destinationLatLng = null
            idleStatePayload.destinationFavorite = null
            idleStatePayload.destinationPoiEntity = null
            // The payload is marked not ready for a proposal because the destination has just been
            // cleared.
            idleStatePayload.isReadyForProposal = false
            idleStatePayload.destinationManuallySelectedPolygon = null
        }

        // forceNotifyListeners is passed through so that listeners can be notified even when the
        // built state matches the current one.
        return stateMachine.buildState(
            State.builder(stateClass)
                .setPayload(idleStatePayload)
                .setForceNotifyListeners(forceNotifyListeners)
        )
    }

    private fun List<Address>.getAddressAndPredefinedSuggestionsList(
        favorites: List<SerializableFavorite>,
        addresses: List<SerializableAddress>,
        suggestions: List<SerializableSuggestion>,
        sourceLatLng: LatLng?,
        areaRadiusMeters: Int?
    ): List<SerializableSuggestion> {
        // Favorites are merged with the area suggestions before the distance filter, so merged
        // entries are subject to the same radius as plain favorites. History entries get their own
        // distance filter. Geocoded addresses are never filtered by distance.
        val favoriteSuggestion = favorites.mergeFavoriteSuggestions(suggestions)
            .filterSuggestionsByDistance(sourceLatLng, areaRadiusMeters)
        val recentPlaces = addresses.buildHistorySuggestions()
            .filterSuggestionsByDistance(sourceLatLng, areaRadiusMeters)
        val addressSuggestions = this.buildAddressSuggestions()
        // The sections are passed in the order favorites, addresses, then recent places.
        return AddressAndPredefinedSuggestionsList(
            favoriteSuggestion,
            addressSuggestions,
            recentPlaces
        )
    }

    private fun getSuggestionsForQuery(
        state: State<*>,
        query: String,
        addresses: List<Address>,
        areaSourceLocation: LatLng?,
        areaRadiusMeters: Int?
    ): List<SerializableSuggestion> {
        // The one query filters favorites, address history and area suggestions alike, so every
        // section of the result matches the same text.
        val favorites = repositoriesContainer.favoritesAddressRepository
            .buildFavoriteList(query)
        return addresses.getAddressAndPredefinedSuggestionsList(
            favorites = favorites,
            addresses = repositoriesContainer.addressHistoryRepository.history.filterAddresses(query),
            suggestions = getSuggestionsWithinArea(
                true,
                state.getCorePayload2()
            ).filterSuggestions(query),
            sourceLatLng = areaSourceLocation,
            areaRadiusMeters = areaRadiusMeters
        )
    }

    private fun SerializableFavorite.toAddressEntity(): AddressEntity {
        val addressDescription = this.desc
        // Each text field falls back along a chain. The name falls back to the description, while
        // the short address and the full description both fall back to the resolved name. For
        // example, a favorite with only a description uses that description for all three fields.
        val addressName = ObjectUtils.resolveOrElse(FavoriteNameSupplier(this), addressDescription)
        val shortAddress = ObjectUtils.resolveOrElse(
            FavoriteShortAddressSupplier(this),
            addressName
        )
        return AddressEntity(
            addressName = addressName,
            shortAddressDesc = shortAddress,
            addressDesc = ObjectUtils.resolveOrElse(
                FavoriteDescSupplier(this),
                addressName
            )
        )
    }

    private fun getInitialSuggestions(
        withinArea: Boolean,
        provider: CorePayload?
    ): List<SerializableSuggestion> {

        var fixedPointLatLng: LatLng? = null

        // The origin serves as the center for area filtering only while in these states. In every
        // other state the center stays null.
        if (stateMachine.isStateInstanceOf(SetDestinationState::class.java) ||
            stateMachine.isStateInstanceOf(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java) ||
            stateMachine.isStateInstanceOf(UpdatePermittedAreasInEditOriginAddressState::class.java)
        ) {
            // This cast assumes that the payload in these states is an IdleStatePayload. Any other
            // payload type would throw a ClassCastException.
            fixedPointLatLng = (stateMachine.state.payload as IdleStatePayload).originLatLng
        }

        // An empty query together with no geocoded addresses produces the default list of
        // favorites, history and area suggestions. The 300-meter radius is applied around
        // fixedPointLatLng.
        return getSuggestionsForQuery(
            stateMachine.state,
            "",
            ArrayList(),
            fixedPointLatLng,
            300
        )
    }

    // This returns null for any payload that is not a CorePayloadProvider, instead of failing.
    private fun State<*>.getCorePayload2(): CorePayload? {
        val payload = this.payload
        return if (payload is CorePayloadProvider) {
            payload.corePayload
        } else {
            null
        }
    }

    // The result is the great-circle distance in meters between the two points.
    private fun computeDistance(lng1: LatLng, lng2: LatLng): Double {
        return SphericalUtil.computeDistanceBetween(lng1.googleStyleLatLng, lng2.googleStyleLatLng)
    }

}
