package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import via.rider.controllers.PoiSuggestionsController
import via.rider.infra.utils.ListUtils
import via.rider.callbacks.ServiceAreaChecker
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.FavoritesAddressRepository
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
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.util.FavoritesUtils
import via.rider.util.SuggestionFilters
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
class IdleEventHandler(private val poiSuggestionsController: PoiSuggestionsController) : AbstractEventHandler(), RiderEventHandler {

    private fun getEditIdleAddressPayload(state: State<*>): EditIdleAddressStatePayload =
        if (state is EditIdleAddressStateInterface && state.payload != null && state.payload is EditIdleAddressStatePayload) {
            state.payload as EditIdleAddressStatePayload
        } else {
            // Falls back to a fresh payload built from the current state whenever the state does
            // not carry an EditIdleAddressStatePayload, so callers never receive null.
            EditIdleAddressStatePayload(fromState(state))
        }

    private fun filterAddressStream(stream: List<SerializableAddress>, input: String): Observable<out SerializableAddress> {
        return Observable.fromIterable(stream).filter(AddressMatchesPredicate(input))
    }

    private fun filterAddresses(stream: List<SerializableAddress>, input: String): List<SerializableAddress> {
        // Blocks on the filtered stream; the source is an in-memory list, so this completes
        // synchronously. Wrapping in ArrayList returns a list the caller can modify.
        return ArrayList(filterAddressStream(stream, input).toList().blockingGet())
    }

    private fun filterSuggestionsByDistance(stream: List<SerializableSuggestion>?, center: via.rider.frontend.entity.location.LatLng?, minDistance: Int?): List<SerializableSuggestion>? {
        // Filtering applies only when every input is present and minDistance is positive;
        // otherwise the original list, possibly null, is returned unchanged.
        return if (stream != null && center != null && minDistance != null && minDistance > 0) {
            Observable.fromIterable(stream)
                .filter {
                    // Suggestions without a favorite or without coordinates are kept. Only
                    // favorites with a known position closer than minDistance to center are
                    // dropped, so with minDistance 100 a favorite 99 away is removed and one
                    // exactly 100 away is kept.
                    it.serializableFavorite == null || it.serializableFavorite.latLng == null || distanceBetween(center, it.serializableFavorite.latLng) >= minDistance
                }
                .toList()
                .blockingGet()
        } else {
            stream
        }
    }

    private fun filterFavoriteSuggestions(stream: List<SerializableSuggestion>): List<SerializableSuggestion> {
        val filteredStream = ArrayList<SerializableSuggestion>()
        for (item in stream) {
            val type1 = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
            // Keeps only favorite-element suggestions that carry a favorite object; every other
            // suggestion type is dropped.
            val isValid = if (item.suggestionType != type1 || item.serializableFavorite == null) {
                false
            } else {
                val favType = item.serializableFavorite.type
                // Only favorite types 0, 1 and 2 pass; any other type value excludes the item.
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

    private fun buildFavoriteList(repository: FavoritesAddressRepository, searchText: String): List<SerializableFavorite> {
        // Int.MIN_VALUE is passed as the second argument to getFavorites; the returned list is
        // then extended in place, so it must be mutable.
        val recentAddresses = FavoritesUtils.getFavorites(getRepositoriesContainer(), Int.MIN_VALUE)
        // POI favorites are appended after the stored favorites, so they are matched against the
        // search text together.
        recentAddresses.addAll(favoritePoiSuggestions)

        val favoritesAddresses = filterAddressStream(recentAddresses, searchText)
            .map(AddressToFavoriteMapper)
            .toList()
            .blockingGet()

        // Home and work entries are injected only when there is no search text, so a typed query
        // shows only matching addresses.
        if (TextUtils.isEmpty(searchText)) {
            val homeFavorite = repository.getHomeFavorite(FavoritesUtils.getHomeFavoriteData(getRepositoriesContainer()))
            // The home entry is inserted only when its name is empty, and it always goes first.
            if (TextUtils.isEmpty(homeFavorite.name)) {
                favoritesAddresses.add(0, homeFavorite)
            }

            val workFavorite = repository.getWorkFavorite(FavoritesUtils.getWorkFavoriteData(getRepositoriesContainer()))
            if (TextUtils.isEmpty(workFavorite.name)) {
                // Work goes right after home when the list already has an item, otherwise at the
                // front. If home was not inserted but other favorites exist, work still lands at
                // index 1, after the first favorite rather than at the top.
                var index = 0
                if (favoritesAddresses.size > 0) {
                    index = 1
                }

                favoritesAddresses.add(index, workFavorite)
            }
        }

        return favoritesAddresses
    }

    private fun filterSuggestionStream(stream: List<SerializableSuggestion>, input: String): Observable<out SerializableSuggestion> {
        return Observable.fromIterable(stream).filter(SuggestionMatchesPredicate(input))
    }

    private fun filterSuggestions(stream: List<SerializableSuggestion>, input: String): List<SerializableSuggestion> {
        // An empty input list short-circuits to an immutable empty list instead of building a
        // stream.
        return if (!ListUtils.isEmpty(stream)) {
            // The copy into ArrayList makes the non-empty result mutable, unlike the empty case.
            ArrayList(filterSuggestionStream(stream, input).toList().blockingGet())
        } else {
            emptyList()
        }
    }

    // Returns null rather than an empty list when airport suggestions are not wanted, so callers
    // must handle null.
    private fun getSuggestionsWithinArea(shouldShowAirport: Boolean, statePayload: CorePayload): ArrayList<SerializableSuggestion>? {
        return if (shouldShowAirport) {
            val serviceAreaPredicate = object : ServiceAreaChecker {
                // A null position counts as outside the service area.
                override fun isWithinServiceArea(latLng: LatLng?): Boolean {
                    // the third argument keeps its default value
                    return latLng?.let {
                        isWithinServiceAreaAt(it.latitude, it.longitude)
                    } ?: false
                }
            }

            // The second argument to buildSuggestions is passed as null.
            SuggestionFilters.AirportSuggestions.buildSuggestions(serviceAreaPredicate, null, statePayload, getRepositoriesContainer())
        } else {
            null
        }
    }

    // Rebuilt on every access from the controller's current POI list; nothing is cached.
    private val favoritePoiSuggestions: List<SerializableFavorite>
        get() {
            val pois = poiSuggestionsController.favoritesPoiList
            // Presized to the POI count, since exactly one favorite is produced per POI.
            val favoritePoiSuggestions = ArrayList<SerializableFavorite>(pois.size)

            for (poi in pois) {
                favoritePoiSuggestions.add(poiSuggestionsController.toSerializableFavorite(poi))
            }

            // Sorting yields a new list ordered by FavoriteNameComparator; the unsorted working
            // list is discarded.
            return favoritePoiSuggestions.sortedWith(FavoriteNameComparator)
        }

    companion object
}
