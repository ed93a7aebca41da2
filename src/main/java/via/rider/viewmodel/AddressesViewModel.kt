/*
 * Drives the address panel of the idle screen by mapping the current state of the rider state
 * machine and its payload into text, visibility values, icons and flags for data binding. It also
 * turns clicks and text edits into state-machine events. onStateChanged reacts to each transition
 * by starting side work: reverse geocoding through AddressFinderController, debounced autocomplete
 * lookups through a Handler, place-detail fetches, camera moves, and posted UI actions that expand
 * or collapse the bottom sheet. The results of that work come back as further dispatched events.
 * Most getters read the state through resolveCurrentStateClass or resolveInterfaceOrDefault and
 * pass a default for other states. The clear-input clicks save the current state under a key that
 * the text-change handler later pops, so a click followed by empty text is handled as one clear.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.Intent
import android.location.Address
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hall.georgia.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import app.viewmodel.BaseViewModel
import app.viewmodel.UiAction
import via.rider.LocationTypeHolder
import via.rider.ViaRiderApplication
import via.rider.activities.FavoritePickupDropoffActivity
import via.rider.components.SingleClickListener
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.location.ServicePolygon
import via.rider.frontend.entity.verification.VerificationState
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.callbacks.AddressListCallback
import via.rider.callbacks.CorePayloadProvider
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.refactoring.components.AddressBottomView
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.IdleStateInterface
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.statemachine.viewaction.ViewActionOptionsPayload
import via.rider.util.AddressUtils
import via.rider.util.LocationTracker
import via.rider.util.address.finder.AddressFinderController
import via.rider.util.address.finder.AddressQuery
import via.rider.util.address.finder.AddressResult
import via.rider.util.address.finder.ResultFlag
import via.rider.util.address.finder.base.AddressResultCallback
import via.rider.util.address.finder.base.ErrorCallback
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The type argument IdleState<*> is passed to BaseRiderViewModel. Several getters and handlers
 * below still cast currentState to IdleState<*> with as, and that cast throws ClassCastException
 * if they are read while the machine is in a state outside that hierarchy.
 */
class AddressesViewModel(application: Application) : BaseRiderViewModel<IdleState<*>>(application) {
    /**
     * Plus-one item count taken from the idle payload, with 0 passed as the default argument.
     * canRemovePassenger and canAddPassenger compare this value against the item limit from the
     * feature toggles.
     */
    val itemsCount: Int
        @IntRange(from = 0)
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            { castState -> castState.statePayload.plusOneTypesItemsCount },
            0
        )
    /**
     * Held only for outside callers through the two accessors below. It is null until
     * setViewStateLiveData is called, and nothing else in this class reads or posts to it.
     */
    private var viewState: MutableLiveData<IdleViewModel2>? = null

    @JvmName("setViewStateLiveData")
    fun setViewStateLiveData(state: MutableLiveData<IdleViewModel2>?) {
        viewState = state
    }

    /**
     * Returns whatever was last set, or null if nothing was set.
     */
    @JvmName("getViewStateLiveData")
    fun getViewStateLiveData(): MutableLiveData<IdleViewModel2>? = viewState

    /**
     * Picks the origin POI while the current state is a SetOriginState and the destination POI in
     * every other state. Each supplier casts currentState to IdleState, and the supplier is handed
     * to ObjectUtils.resolveOrNull. onPoiSelectClick sends this value, which may be null, as the
     * PoiSelectedEvent payload.
     */
    private val selectedPoiEntity: PoiEntity?
        get() {
            return ObjectUtils.resolveOrNull(if (isSetOriginState) object : Supplier<PoiEntity?> {
                override fun get(): PoiEntity? {
                    return (currentState as IdleState<*>).statePayload.originPoiEntity
                }
            } else object : Supplier<PoiEntity?> {
                override fun get(): PoiEntity? {
                    return (currentState as IdleState<*>).statePayload.destinationPoiEntity
                }
            })
        }
    /**
     * Single optional listener for camera moves. Only the
     * WaitingForMapMovingToPreviousOriginLocationState branch of onStateChanged sends to it,
     * through notifyCameraAnimation. Every other camera move goes out as a posted
     * map_camera_update_action.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null

    /**
     * Reverse-geocoding controller built in init with ResultFlag(true). requestGeocodeAddress is
     * its only caller, and it goes through findWithCacheFlag.
     */
    private val geocoder: AddressFinderController
    /**
     * The latest debounced autocomplete Runnable. It is kept so that the next
     * scheduleAddressSearch can remove it from handler before it runs.
     */
    private var pendingSearch: Runnable? = null
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * ViewModel, so delayed lookups run on that thread.
     */
    private val handler = Handler()
    /**
     * Client with the location and Places GEO_DATA APIs. It is passed to
     * AddressUtils.lookupAddress on every debounced search.
     */
    private val googleApiClient: GoogleApiClient

    /**
     * Both collaborators are built once per ViewModel. connect() is called at once; it works
     * asynchronously, so the client is usually connected by the time the first debounced search
     * runs.
     */
    init {
        this.geocoder = AddressFinderController(application, ResultFlag(true))
        this.googleApiClient = GoogleApiClient.Builder(application)
            .addApi(LocationServices.API)
            .addApi(Places.GEO_DATA_API)
            .build()
        this.googleApiClient.connect()
    }

    /**
     * Fluent setter: it stores the observer, replacing any previous one, and returns this so that
     * it can be chained after construction. Passing null switches camera notifications off.
     */
    fun withCameraAnimationObserver(observer: Observer<CameraAnimationParams>?): AddressesViewModel {
        cameraAnimationObserver = observer
        return this
    }

    /**
     * Reads the destination from the previous state's core payload. A previous payload that does
     * not implement CorePayloadProvider yields null. isLocationChanged then treats null against
     * any non-null new location as a change, because only null rounds to null.
     */
    private fun getPreviousDestinationLatLng(previousState: State<*>): LatLng? {
        return if (previousState.statePayload is CorePayloadProvider) {
            (previousState.statePayload as CorePayloadProvider).corePayload.destinationLatLng
        } else {
            null
        }
    }

    /**
     * Origin counterpart of getPreviousDestinationLatLng, used by handleOriginLocationChange with
     * the same rule that a payload without a core payload gives null.
     */
    private fun getPreviousOriginLatLng(previousState: State<*>): LatLng? {
        return if (previousState.statePayload is CorePayloadProvider) {
            (previousState.statePayload as CorePayloadProvider).corePayload.originLatLng
        } else {
            null
        }
    }

    /**
     * Runs when either add-to-favorite requesting state is entered. It launches the favorite
     * editing screen for the suggestion and then dispatches the origin or destination response
     * event, chosen by isOrigin, with a null payload.
     */
    private fun fetchAddressDetailsAndAddToFavorites(
        suggestion: SerializableSuggestion?,
        isOrigin: Boolean,
    ) {
        // A null suggestion skips the launch but still dispatches the matching response event with
        // a null payload, so the requesting state receives its response event in both branches.
        if (suggestion != null) {
            // The listener is created and triggered immediately through onClick(null), so the
            // launch body runs inside onSingleClick rather than inline.
            object : SingleClickListener() {
                public override fun onSingleClick(view: View?) {
                    // The favorite's type is set to 0 before the extras are filled, and the
                    // address-type extra below reads the type back after this call.
                    suggestion.serializableFavorite?.setType(0)
                    val intent = Intent(
                        getApplication<Application>(),
                        FavoritePickupDropoffActivity::class.java
                    )
                    // The favorite action 1 and the value 5 given to IntentViewActionPayload are
                    // the same literals used in onSuggestionClicked's launch. Keep both sites in
                    // step if either changes.
                    intent.putExtra("extra.favorite.action", 1)
                    intent.putExtra(
                        "extra.favorite.address.type",
                        suggestion.serializableFavorite.getType()
                    )
                    intent.putExtra("extra.start.from.suggestions.bar", true)
                    // Latitude and longitude go as two separate double extras, keyed under
                    // MapActivity names, alongside the whole favorite object below.
                    intent.putExtra(
                        "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT",
                        suggestion.serializableFavorite.getLatLng().lat
                    )
                    intent.putExtra(
                        "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG",
                        suggestion.serializableFavorite.getLatLng().lng
                    )
                    intent.putExtra(
                        "extra.favorite",
                        suggestion.serializableFavorite
                    )
                    // The activity is not started here. A start_activity UI action carrying the
                    // Intent is posted for the view layer to act on.
                    postAction(
                        UiAction(
                            "start_activity",
                            IntentViewActionPayload(
                                intent,
                                5
                            )
                        )
                    )
                    // Dispatched right after the start action is posted, without waiting for the
                    // launched screen. The requesting state therefore moves on at once.
                    dispatchEventWithPayload(
                        if (isOrigin) AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class.java else AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class.java,
                        null
                    )
                }
            }.onClick(null)
        } else {
            logger.error("fetchAddressDetailsAndAddToFavorites suggestion is either empty or does not have place id " + suggestion)
            dispatchEventWithPayload(
                if (isOrigin) AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class.java else AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class.java,
                null
            )
        }
    }

    /**
     * Compares the two points after rounding each coordinate to five decimals, using != and so
     * LatLng's equals. Example: latitude 40.7127751 rounds to 40.71278, and 40.712784 also rounds
     * to 40.71278, so those latitudes do not count as a change. null against null counts as
     * unchanged, and null against a point counts as changed.
     */
    private fun isLocationChanged(previousLocation: LatLng?, newLocation: LatLng?): Boolean {
        return roundLatLng(previousLocation) != roundLatLng(newLocation)
    }

    /**
     * Success dispatches AddressPlaceDetailsResponseEvent with the resolved suggestion, and
     * failure dispatches the same event without a payload. A null suggestion or an empty place id
     * makes no call and dispatches nothing.
     */
    private fun fetchPlaceDetails(suggestion: SerializableSuggestion?) {
        if (suggestion != null && !TextUtils.isEmpty(suggestion.getPlaceId())) {
            AddressUtils.fetchPlaceDetails(
                suggestion,
                object : AddressUtils.AddressCallback {
                    public override fun onSuggestionResolved(addressSuggestion: SerializableSuggestion) {
                        dispatchEventWithPayload(
                            AddressPlaceDetailsResponseEvent::class.java,
                            addressSuggestion
                        )
                    }

                    public override fun onLookupFailed() {
                        dispatchEvent(AddressPlaceDetailsResponseEvent::class.java)
                    }
                })
        }
    }

    /**
     * Checks currentState against every class in the list. requestGeocodeAddress uses it so that a
     * geocode result is dispatched only when the response event's own supportedCurrentStates
     * accept the current state.
     */
    private fun isCurrentStateSupported(supportedCurrentStates: List<Class<out State<Any>>>): Boolean {
        return ObjectUtils.isInstanceOfAny(currentState, *supportedCurrentStates.toTypedArray())
    }

    /**
     * Passenger count from the idle payload, with 1 as the default argument, in line with the
     * IntRange lower bound of 1.
     */
    @get:IntRange(from = 1)
    val passengersCount: Int
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            { castState -> castState.statePayload.passengersCount },
            1
        )

    /**
     * Uses an is check, so subclasses of SetOriginState also count. selectedPoiEntity relies on
     * this check to choose between the origin and destination POI.
     */
    val isSetOriginState: Boolean
        get() = currentState is SetOriginState<*>

    /**
     * True only when all three conditions hold: the state is SetDestinationState or
     * SetDestinationMapMovingState, no current location is available, and the bottom sheet is
     * exactly in STATE_COLLAPSED.
     */
    val isSetDestinationOnMap: Boolean
        get() = ObjectUtils.isInstanceOfAny(
            currentState,
            SetDestinationState::class.java,
            SetDestinationMapMovingState::class.java
        ) && !isCurrentLocationAvailable && isBottomSheetCollapsed

    /**
     * Compares exact classes, so a subclass of SetDestinationState gives false. The cast throws if
     * the current state is not an IdleState.
     */
    val isDestinationStateActive: Boolean
        get() = SetDestinationState::class.java == (currentState as IdleState<*>).javaClass

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null entity, a null default address and an
     * empty one all return fallbackText. The fallback is returned as given, even when it is null.
     */
    private fun getAddressTextOrFallback(
        addressEntity: AddressEntity?,
        fallbackText: String?,
    ): String? {
        val defaultAddress: String? = addressEntity?.defaultAddress
        if (!TextUtils.isEmpty(defaultAddress)) {
            return defaultAddress
        }
        return fallbackText
    }

    /**
     * Does nothing when no observer is attached, so a camera move requested before
     * withCameraAnimationObserver is not delivered later.
     */
    private fun notifyCameraAnimation(cameraAnimationParams: CameraAnimationParams) {
        if (cameraAnimationObserver != null) {
            cameraAnimationObserver!!.onChanged(cameraAnimationParams)
        }
    }

    /**
     * isNotOnMap is false in any SetOnMapInterface or MapMovingStateInterface state. It is sent as
     * the second flag of ViewActionOptionsPayload, so the view can size the panel differently
     * while the map is being used to pick a point.
     */
    fun calculateHeight() {
        val isNotOnMap: Boolean = !ObjectUtils.isInstanceOfAny(
            currentState,
            SetOnMapInterface::class.java,
            MapMovingStateInterface::class.java
        )
        postAction(
            UiAction(
                "calculate_height_view_action",
                ViewActionOptionsPayload(0, isNotOnMap, false, false)
            )
        )
    }

    /**
     * Entry point for autocomplete, called from onStateChanged when a requesting-autocomplete
     * state is entered. Empty input schedules nothing and leaves any earlier pending search in
     * place.
     */
    fun scheduleAddressSearch(addressInput: String, addressType: AddressType) {
        if (!TextUtils.isEmpty(addressInput)) {
            // Debounce: cancel the pending lookup and start a new one after 400 ms.
            if (pendingSearch != null) {
                handler.removeCallbacks(pendingSearch!!)
            }
            // The Runnable captures addressInput and addressType when it is scheduled, but it
            // reads the city from the repository only when it runs, 400 ms later.
            pendingSearch = Runnable {
                AddressUtils.lookupAddress(
                    getApplication<Application>(),
                    addressInput,
                    repositoriesContainer.cityRepository.getCity(),
                    object : AddressListCallback {
                        public override fun onAddressesFound(list: ArrayList<Address>?) {
                            // orEmpty turns a null result list into an empty one, so a matching
                            // input still produces a response event that the state machine can
                            // leave its requesting state on.
                            val payload = AddressSuggestionResponseEventPayload(addressInput, list.orEmpty())
                            // Results are dropped when the input changed after the lookup started.
                            when (addressType) {
                                AddressType.PICKUP -> {
                                    val statePayload: IdleStatePayload? =
                                        (currentState as? IdleState<*>)?.payload
                                    // Example: the user types "Ma" and the lookup starts, then the
                                    // field becomes "Main". When the "Ma" results arrive, "Ma" is
                                    // not equal to "Main", so they are dropped, and only the
                                    // lookup for "Main" dispatches. The safe casts also drop
                                    // results when the state no longer has an edit payload.
                                    if ((statePayload as? EditIdleAddressStatePayload)?.originAddressInputText == addressInput) {
                                        dispatchEventWithPayload(
                                            OriginAddressSuggestionsResponseEvent::class.java,
                                            payload
                                        )
                                    }
                                }

                                AddressType.DROPOFF -> {
                                    val statePayload: IdleStatePayload? =
                                        (currentState as? IdleState<*>)?.payload
                                    if ((statePayload as? EditIdleAddressStatePayload)?.destinationAddressInputText == addressInput) {
                                        dispatchEventWithPayload(
                                            DestinationAddressSuggestionsResponseEvent::class.java,
                                            payload
                                        )
                                    }
                                }

                                else -> {}
                            }
                        }
                    },
                    addressType,
                    this@AddressesViewModel.googleApiClient
                )
            }
            // Schedules the new lookup after 400 ms. Together with the removeCallbacks above, only
            // the last input typed within a 400 ms pause reaches the lookup.
            pendingSearch?.let { handler.postDelayed(it, 400L) }
        }
    }

    /**
     * Shared by onOriginTextChanged and onDestinationTextChanged. It turns the field text into
     * either an edited event carrying the text or a clear event. The start and length parameters
     * are received but not read.
     */
    private fun handleAddressInputChanged(
        addressType: AddressType,
        addressInput: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int,
    ) {
        // Typing has an effect only in the two edit states, and changes in any other state are
        // ignored. The callers already narrow this further by address type.
        if (ObjectUtils.isInstanceOfAny(
                currentState,
                EditOriginAddressState::class.java,
                EditDestinationAddressState::class.java
            )
        ) {
            // Yields the literal "" for empty text and otherwise the text converted to a String,
            // so input is never null below.
            val input = if (TextUtils.isEmpty(addressInput.toString())) "" else addressInput.toString()
            when (addressType) {
                AddressType.PICKUP -> {
                    if (TextUtils.isEmpty(input)) {
                        // The clear buttons save the current state under this key before they
                        // dispatch their own clear event. When the field then empties, popping a
                        // saved state means that clear was already sent, so no second one is
                        // dispatched. A null pop means the user deleted the text by typing, so the
                        // clear event is sent here. The pop consumes the entry, so each button
                        // click suppresses exactly one dispatch.
                        if (RiderStateMachine.getInstance().popSavedPreviousStateByKey<State<*>>(
                                "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY"
                            ) == null
                        ) {
                            stateMachine.dispatch(Event.Builder<ClickClearOriginAddressInputEvent>(ClickClearOriginAddressInputEvent::class.java))
                        }
                    } else {
                        // Non-empty text travels as the event payload. When
                        // RequestingOriginAddressAutoCompleteState is entered later,
                        // onStateChanged reads the text back from the edit payload and schedules
                        // the search.
                        stateMachine.dispatch(
                            Event.Builder(OriginAddressInputEditedEvent::class.java).setPayload(
                                input
                            )
                        )
                    }
                }

                AddressType.DROPOFF -> {
                    if (TextUtils.isEmpty(input)) {
                        // Same key mechanism as the pickup branch, using the destination key that
                        // onClearDestinationClick saves. The key strings must match exactly, or
                        // every click-driven clear is dispatched twice.
                        if (RiderStateMachine.getInstance().popSavedPreviousStateByKey<State<*>>(
                                "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY"
                            ) == null
                        ) {
                            stateMachine.dispatch(Event.Builder<ClickClearDestinationAddressInputEvent>(ClickClearDestinationAddressInputEvent::class.java))
                        }
                    } else {
                        stateMachine.dispatch(
                            Event.Builder(DestinationAddressInputEditedEvent::class.java).setPayload(
                                input
                            )
                        )
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Compares the origin in the previous state's core payload with the origin in the new state's
     * payload and reverse-geocodes the pickup only when the rounded position moved. The new
     * state's payload is cast to IdleStatePayload without a check.
     */
    private fun handleOriginLocationChange(newState: State<*>, previousState: State<*>) {
        val previousOriginLatLng: LatLng? = getPreviousOriginLatLng(previousState)
        val idleStatePayload = newState.statePayload as IdleStatePayload
        val currentOriginLatLng: LatLng? = idleStatePayload.corePayload.originLatLng
        val originManuallySelectedPolygon: ServicePolygon? =
            idleStatePayload.corePayload.originManuallySelectedPolygon

        // A manually selected service polygon skips the lookup even when the point moved, so a
        // manually chosen origin keeps its address text.
        if (isLocationChanged(
                previousOriginLatLng,
                currentOriginLatLng
            ) && originManuallySelectedPolygon == null
        ) {
            requestGeocodeAddress(AddressType.PICKUP)
        }
    }

    /**
     * Inside an IdleState, visible help-support actions force ANIMATE_GONE; otherwise the state's
     * own addressesViewVisibility is used. The mapper reads currentState again instead of its
     * argument, and it falls back to ANIMATE_GONE outside IdleState.
     */
    val animatedVisibility: AnimatedVisibility
        get() {
            val visibility = resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {
                    override fun apply(state: IdleState<*>?): AnimatedVisibility {
                        if (
                            (this@AddressesViewModel.currentState as IdleState<*>).payload.corePayload.isHelpSupportActionsVisible
                        ) {
                            return AnimatedVisibility.ANIMATE_GONE
                        } else {
                            return (this@AddressesViewModel.currentState as IdleState<*>).addressesViewVisibility
                        }
                    }
                },
                AnimatedVisibility.ANIMATE_GONE
            )
            logger.debug("getAnimatedVisibility " + visibility)
            return visibility
        }

    /**
     * Payload of the current IdleState. A new IdleStatePayload(CorePayload()) is built as the
     * default argument on every read, even when the state supplies its own payload.
     */
    private val idleStatePayload: IdleStatePayload
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, IdleStatePayload> {
                override fun apply(state: IdleState<*>): IdleStatePayload {
                    return state.statePayload
                }
            },
            IdleStatePayload(CorePayload())
        )

    /**
     * True only for exactly BottomSheetBehavior.STATE_EXPANDED. The payload is read through
     * idleStatePayload, not through the mapper argument.
     */
    val isBottomSheetExpanded: Boolean
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
                override fun apply(state: IdleState<*>?): Boolean {
                    return idleStatePayload.corePayload.bottomSheetState == BottomSheetBehavior.STATE_EXPANDED
                }
            },
            false
        )

    /**
     * Expanded and collapsed are not complements: dragging, settling or half-expanded make both of
     * them false. The visibility rules below test each one separately for that reason.
     */
    val isBottomSheetCollapsed: Boolean
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
                override fun apply(state: IdleState<*>?): Boolean {
                    return idleStatePayload.corePayload.bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED
                }
            },
            false
        )

    /**
     * The state check only gates the read. Inside IdleState the answer comes from the
     * LocationTracker singleton, and outside IdleState the default is true.
     */
    val isCurrentLocationAvailable: Boolean
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            { castState -> LocationTracker.getInstance().isLocationAvailable },
            true
        )

    /**
     * Yields false while the current state is RequestingDestinationAddressAutoCompleteState and
     * the default true in every other state.
     */
    val isDestinationAutoCompleteRequesting: Boolean
        get() = resolveCurrentStateClass(
            RequestingDestinationAddressAutoCompleteState::class.java,
            { false },
            true
        )

    /**
     * With a current location, it shows the destination's default address, or the tap-to-look text
     * when that address is missing or empty; the trailing ?: covers a null from resolveOrElse.
     * Without a current location, it always shows the tap-to-search-for-a-pickup text. Outside
     * IdleState it shows the tap-to-look text.
     */
    val readOnlyDestinationAddressText: String
        get() {
            val destinationString: String = resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, String> {
                    public override fun apply(castState: IdleState<*>): String {
                        return if (this@AddressesViewModel.isCurrentLocationAvailable) ObjectUtils.resolveOrElse(
                            object : Supplier<String?> {
                                public override fun get(): String? {
                                    return this@AddressesViewModel.getAddressTextOrFallback(
                                        (castState as IdleState<*>).statePayload.destinationAddress,
                                        ViaRiderApplication.getInstance().localizedResources.getString(
                                            R.string.tap_to_look_for_an_address
                                        )
                                    )
                                }
                            },
                            ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_look_for_an_address)
                        ) ?: ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_look_for_an_address)
                        else ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_search_for_a_pickup_address)
                    }
                },
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_look_for_an_address)
            )
            logger.debug("getReadOnlyDestinationAddressText() " + destinationString)
            return destinationString
        }

    /**
     * && binds tighter than ||. The button is hidden when (settings are enabled and the state is
     * EditOriginAddressState), or when the sheet is expanded, or in SetDestinationState, or with
     * no current location. The cast on the first line throws outside IdleState.
     */
    val originConfirmButtonVisibility: Int
        get() {
            val state = currentState as IdleState<*>
            val hideOriginConfirmButton: Boolean =
                isSettingsEnabled && state is EditOriginAddressState ||
                        isBottomSheetExpanded ||
                        state is SetDestinationState<*> ||
                        !isCurrentLocationAvailable
            logger.debug("geOriginConfirmButtonVisibility: " + !hideOriginConfirmButton)
            return if (hideOriginConfirmButton) View.GONE else View.VISIBLE
        }

    /**
     * True only while the current state resolves as EditOriginAddressState; false is the default.
     */
    val isEditingOrigin: Boolean
        get() = resolveCurrentStateClass(
            EditOriginAddressState::class.java,
            { true },
            false
        )

    val isEditingDestination: Boolean
        get() = resolveCurrentStateClass(
            EditDestinationAddressState::class.java,
            { true },
            false
        )

    /**
     * Visible only when the edit state's addressSuggestionsViewVisibility equals View.VISIBLE.
     * States without EditIdleAddressStateInterface get the default GONE, so they give false.
     */
    val isEditAddressActive: Boolean
        get() {
            val visibility = resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.addressSuggestionsViewVisibility },
                View.GONE
            )
            return visibility != null && visibility.toInt() == View.VISIBLE
        }

    /**
     * Checks EditOriginAddressState first and then SetDestinationState with is, so subclasses
     * match too. Any other state gives null.
     */
    val editingAddressType: AddressType?
        get() {
            val addressType: AddressType?
            if (currentState is EditOriginAddressState) {
                addressType = AddressType.PICKUP
            } else if (currentState is SetDestinationState<*>) {
                addressType = AddressType.DROPOFF
            } else {
                addressType = null
            }
            return addressType
        }

    /**
     * Passes the IdleStateInterface value straight through, with GONE outside that interface. The
     * log line records only whether it equals VISIBLE.
     */
    val originAddressVisibility: Int
        get() {
            val visibility = resolveInterfaceOrDefault(
                IdleStateInterface::class.java,
                { castState -> castState.originAddressVisibility },
                View.GONE
            )
            logger.debug("getOriginAddressVisibility " + (visibility != null && visibility.toInt() == View.VISIBLE))
            return visibility
        }

    /**
     * Inside SetOriginState, the view is VISIBLE only when no current location is available; it is
     * GONE with a location and GONE outside SetOriginState.
     */
    val setOriginVisibility: Int
        get() = resolveCurrentStateClass(
            SetOriginState::class.java,
            object : BaseViewModel.StateMapper<SetOriginState<*>, Int> {
                override fun apply(state: SetOriginState<*>?): Int {
                    return if (this@AddressesViewModel.isCurrentLocationAvailable) View.GONE else View.VISIBLE
                }
            },
            View.GONE
        )

    /**
     * Computed by the same rule as setOriginVisibility, so the hint and the set-origin view always
     * show together.
     */
    val setOriginHintVisibility: Int
        get() {
            return resolveCurrentStateClass(
                SetOriginState::class.java,
                object : BaseViewModel.StateMapper<SetOriginState<*>, Int> {
                    override fun apply(state: SetOriginState<*>?): Int {
                        return if (this@AddressesViewModel.isCurrentLocationAvailable) View.GONE else View.VISIBLE
                    }
                },
                View.GONE
            )
        }

    /**
     * Returns the edit state's addressesSuggestionsProgressVisibility, with GONE outside
     * EditIdleAddressStateInterface states.
     */
    val editVisibility: Int
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.addressesSuggestionsProgressVisibility },
                View.GONE
            )
        }

    /**
     * Visible only when addressSuggestionsListVisibility equals View.VISIBLE; other states default
     * to GONE and so give false.
     */
    val isEditIdleAddressVisible: Boolean
        get() {
            val visibility = resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.addressSuggestionsListVisibility },
                View.GONE
            )
            return visibility != null && visibility.toInt() == View.VISIBLE
        }

    /**
     * Inside IdleState, the list shows when the sheet is expanded or the state is
     * SetDestinationState, and is GONE otherwise. Example: a collapsed sheet in SetOriginState
     * gives GONE, while a collapsed sheet in SetDestinationState gives VISIBLE.
     */
    val suggestionsListVisibility: Int
        get() {
            val visibility = resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, Int> {
                    override fun apply(state: IdleState<*>?): Int {
                        return if (!this@AddressesViewModel.isBottomSheetExpanded && this@AddressesViewModel.currentState !is SetDestinationState<*>)
                            View.GONE
                        else
                            View.VISIBLE
                    }
                },
                View.GONE
            )
            logger.debug("getAddressSuggestionsListVisibility " + (visibility != null && visibility.toInt() == View.VISIBLE))
            return visibility
        }

    /**
     * Taken directly from the IdleState, GONE elsewhere; the debug log records only whether the
     * value is VISIBLE.
     */
    val describeOriginAddressVisibility: Int
        get() {
            val visibility = resolveCurrentStateClass(
                IdleState::class.java,
                { castState -> castState.describeOriginAddressVisibility },
                View.GONE
            )
            logger.debug("getDescribeOriginAddressVisibility " + (visibility != null && visibility.toInt() == View.VISIBLE))
            return visibility
        }

    /**
     * The cast assumes that every EditIdleAddressStateInterface state carries an
     * EditIdleAddressStatePayload. The text is "" outside those states, and onStateChanged reads
     * it the same way to start a search.
     */
    val originInputText: String
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> (castState.statePayload as EditIdleAddressStatePayload).originAddressInputText },
                ""
            )
        }

    val destinationInputText: String
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> (castState.statePayload as EditIdleAddressStatePayload).destinationAddressInputText },
                ""
            )
        }

    /**
     * Origin counterpart of isDestinationAutoCompleteRequesting: false while
     * RequestingOriginAddressAutoCompleteState is current and true otherwise.
     */
    val isOriginAutoCompleteRequesting: Boolean
        get() = resolveCurrentStateClass(
            RequestingOriginAddressAutoCompleteState::class.java,
            { false },
            true
        )

    /**
     * Destination field visibility from IdleStateInterface, GONE outside it.
     */
    val destinationInputVisibility: Int
        get() {
            return resolveInterfaceOrDefault(
                IdleStateInterface::class.java,
                { castState -> castState.destinationAddressVisibility },
                View.GONE
            )
        }

    /**
     * Reads the same state property as originEditVisibility, but also logs whether the value is
     * VISIBLE.
     */
    val originInputAddressVisibility: Int
        get() {
            val visibility = resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.originInputAddressVisibility },
                View.GONE
            )
            logger.debug("getOriginInputAddressVisibility " + (visibility != null && visibility.toInt() == View.VISIBLE))
            return visibility
        }

    /**
     * The configuration flag is read through resolveOrDefault with true as the default. Only a
     * flag equal to true shows the button, so a null result hides it.
     */
    val swapAddressVisibility: Int
        get() {
            val flag: Boolean? = resolveOrDefault(object : Supplier<Boolean?> {
                override fun get(): Boolean? {
                    val repo = repositoriesContainer.riderConfigurationRepository
                    val config = repo.appConfigurationMap
                    return config?.isSwapAddressEnabled
                }
            }, true)
            return if (flag == true) View.VISIBLE else View.GONE
        }

    /**
     * Visibility of the destination clear button from the edit state, GONE outside edit states.
     */
    val destinationClearVisibility: Int
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.clearDestinationInputButtonVisibility },
                View.GONE
            )
        }

    /**
     * Maps to destinationInputAddressVisibility of the edit state.
     */
    val destinationEditVisibility: Int
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.destinationInputAddressVisibility },
                View.GONE
            )
        }

    /**
     * Maps to originInputAddressVisibility of the edit state, like originInputAddressVisibility
     * above but without logging.
     */
    val originEditVisibility: Int
        get() {
            return resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> castState.originInputAddressVisibility },
                View.GONE
            )
        }

    /**
     * Shown only when the sheet is not expanded, more than one passenger is allowed, and the
     * separate add-extra-passenger step is not allowed. Example: a limit of 4 with the extra step
     * disabled and a collapsed sheet gives VISIBLE, while a limit of 1 always gives GONE.
     */
    val addPassengerButtonVisibility: Int
        get() {
            val isVisible: Boolean =
                !isBottomSheetExpanded && repositoriesContainer.featureToggleRepository.getMaxAllowedPassengersCount() > 1 && !repositoriesContainer.featureToggleRepository.isAddExtraPassengerStepAllowed()
            return if (isVisible) View.VISIBLE else View.GONE
        }

    /**
     * Hidden while the sheet is expanded or the state is a SetOriginState. Unlike the getters
     * above, it does not depend on IdleState resolution.
     */
    val destinationSearchVisibility: Int
        get() {
            val isVisible: Boolean = !isBottomSheetExpanded && currentState !is SetOriginState<*>
            return if (isVisible) View.VISIBLE else View.GONE
        }

    /**
     * An expanded sheet always shows the content. Otherwise the content is GONE outside
     * SetDestinationState, and also GONE inside it when the sheet is exactly collapsed. Only a
     * SetDestinationState with the sheet dragging or settling shows it while not expanded.
     */
    val destinationContentVisibility: Int
        get() = if (!isBottomSheetExpanded && (currentState !is SetDestinationState<*> || isBottomSheetCollapsed)) View.GONE else View.VISIBLE

    /**
     * Returns the IdleState's describeDestinationAddressVisibility, GONE outside IdleState.
     */
    val suggestionsVisibility: Int
        get() {
            return resolveCurrentStateClass(
                IdleState::class.java,
                { castState -> castState.describeDestinationAddressVisibility },
                View.GONE
            )
        }

    /**
     * The default arguments are evaluated first, so all three resolve calls run on every read.
     * Outer matches take priority: EditOriginAddressState returns the origin suggestions even
     * though the property is named for the destination, then EditDestinationAddressState, then
     * SetDestinationState, and otherwise an empty list.
     */
    val destinationSuggestions: List<SerializableSuggestion>
        get() {
            return resolveCurrentStateClass(
                EditOriginAddressState::class.java,
                { castState -> castState.payload.originAddressesSuggestions },
                resolveCurrentStateClass(
                    EditDestinationAddressState::class.java,
                    { castState -> castState.payload.destinationAddressesSuggestions },
                    resolveCurrentStateClass(
                        SetDestinationState::class.java,
                        object : BaseViewModel.StateMapper<SetDestinationState<*>, List<SerializableSuggestion>> {
                            override fun apply(castState: SetDestinationState<*>): List<SerializableSuggestion> {
                                val locations = castState.payload.destinationAddressesSuggestions
                                // While collapsed, show only the first three suggestions that are not headers.
                                if (this@AddressesViewModel.isBottomSheetCollapsed) {
                                    // Example: [favorite header, A, B, history header, C, D] gives
                                    // [A, B, C]. The three header types are skipped, and elements
                                    // are taken in order until three are collected.
                                    val mh = ArrayList<SerializableSuggestion>()
                                    if (!ListUtils.isEmpty(locations)) {
                                        for (location in locations) {
                                            if (!listOf(
                                                    SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                                                    SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                                                    SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                                                ).contains(location.suggestionType)
                                            ) {
                                                mh.add(location)
                                            }
                                            // The size is checked after each element, so the loop
                                            // stops as soon as the third non-header element is
                                            // added.
                                            if (mh.size >= 3) {
                                                break
                                            }
                                        }
                                        // The trimmed list is returned only when locations is not
                                        // empty. An empty list falls through, and locations itself
                                        // is returned.
                                        return mh
                                    }
                                }
                                return locations
                            }
                        },
                        emptyList()
                    )
                )
            )
        }

    /**
     * Dispatches ClickIdleAddPassengerEvent with no payload; the view argument is not read.
     */
    fun onAddPassengerClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickIdleAddPassengerEvent::class.java))
    }

    /**
     * The keyboard is hidden through the view's context before the dispatch, so it is already gone
     * when the state machine switches to choosing on the map.
     */
    fun onSetOnMapClick(v: View) {
        KeyboardUtils.hideKeyboard(v.context, v)
        stateMachine.dispatch(Event.Builder(ClickSetOnMapEvent::class.java))
    }

    /**
     * Starts a swap. While a SwapAddressStateInterface state is current, onOriginTextChanged and
     * onDestinationTextChanged ignore text changes, so the texts written into the fields by the
     * swap are not dispatched as edits.
     */
    fun onSwapClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickSwapOriginAndDestinationEvent::class.java))
    }

    /**
     * Counterpart of onSwapClick: this event ends the swap that ClickSwapOriginAndDestinationEvent
     * started.
     */
    fun onSwapFinished() {
        stateMachine.dispatch(Event.Builder(SwapOriginAndDestinationFinishedEvent::class.java))
    }

    /**
     * false while the current state implements RefreshEmailVerificationStateInterface, and the
     * default true in every other state.
     */
    val isEmailVerificationRefreshEnabled: Boolean
        get() = resolveInterfaceOrDefault(
            RefreshEmailVerificationStateInterface::class.java,
            { false },
            true
        )

    /**
     * Visible only when the rider account's email state is exactly NOT_VERIFIED and the sheet is
     * exactly collapsed. The safe-call chain turns a missing account or verification entry into
     * null, which hides the banner.
     */
    val emailVerificationVisibility: Int
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, Int> {
                override fun apply(state: IdleState<*>?): Int {
                    val verificationState: VerificationState? = repositoriesContainer.locationManager
                        .accountResponse2?.riderAccount?.emailVerificationState?.state
                    return if (VerificationState.NOT_VERIFIED == verificationState && this@AddressesViewModel.isBottomSheetCollapsed) View.VISIBLE else View.GONE
                }
            },
            View.GONE
        )

    /**
     * Inside IdleState, it forwards the settings manager flag; false outside IdleState.
     * originConfirmButtonVisibility combines it with EditOriginAddressState.
     */
    val isSettingsEnabled: Boolean
        get() {
            return resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
                    override fun apply(state: IdleState<*>?): Boolean {
                        return repositoriesContainer.settingsManager.isEnabled()
                    }
                },
                false
            )
        }

    /**
     * The chained account read runs inside resolveOrNull, and the title is null outside IdleState.
     */
    val emailWarningTitle: String?
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, String?> {
                override fun apply(state: IdleState<*>?): String? {
                    return ObjectUtils.resolveOrNull(object : Supplier<String?> {
                        override fun get(): String? {
                            return this@AddressesViewModel.repositoriesContainer
                                .locationManager
                                .accountResponse2.riderAccount.emailVerificationState.warningTitle
                        }
                    })
                }
            },
            null
        )

    /**
     * The header is hidden only when the sheet is exactly collapsed and the state is not an
     * address edit state; every other combination shows it.
     */
    val addressesHeaderVisibility: Int
        get() = if (isBottomSheetCollapsed && currentState !is EditIdleAddressStateInterface<*>) View.GONE else View.VISIBLE

    /**
     * The spinner shows only when the sheet is collapsed and the payload flags a plus-one types
     * load running in the background; a null payload or flag counts as false.
     */
    val plusOneTypesLoadingVisibility: Int
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, Int> {
                override fun apply(state: IdleState<*>?): Int {
                    return if (this@AddressesViewModel.isBottomSheetCollapsed &&
                        (this@AddressesViewModel.currentState as IdleState<*>?)?.payload?.isPlusOneTypesLoadingInTheBackground == true
                    ) View.VISIBLE else View.GONE
                }
            },
            View.GONE
        )

    /**
     * Accessibility text formatted with the current passenger count, which defaults to 1 outside
     * IdleState.
     */
    val removePassengerContentDescription: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(
            R.string.talkback_pu_remove_passenger,
            passengersCount
        )

    /**
     * The disabled drawable is chosen whenever canRemovePassenger is false.
     */
    @get:DrawableRes
    val removePassengerIcon: Int
        get() = if (this.canRemovePassenger)
            R.drawable.ic_remove_passenger_small_black
        else
            R.drawable.ic_remove_passenger_small_black_disabled

    /**
     * Pickup drawable inside SetOriginState and dropoff drawable in every other state.
     */
    @get:DrawableRes
    val setOnMapIcon: Int
        get() = resolveCurrentStateClass(
            SetOriginState::class.java,
            { R.drawable.ic_set_on_map_pickup },
            R.drawable.ic_set_on_map_dropoff
        )

    /**
     * The state is saved before the dispatch. The empty-text callback that follows then finds this
     * entry in handleAddressInputChanged and skips a second clear event, so the order save, then
     * dispatch, then text change must hold.
     */
    fun onClearOriginClick(v: View?) {
        stateMachine.savePreviousState(
            "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY",
            currentState
        )
        stateMachine.dispatch(
            Event.Builder(ClickClearOriginAddressInputEvent::class.java).setPayload(
                ""
            )
        )
    }

    /**
     * Destination counterpart of onClearOriginClick, using the destination key that
     * handleAddressInputChanged pops.
     */
    fun onClearDestinationClick(v: View?) {
        stateMachine.savePreviousState(
            "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY",
            currentState
        )
        stateMachine.dispatch(
            Event.Builder(ClickClearDestinationAddressInputEvent::class.java).setPayload(
                ""
            )
        )
    }

    /**
     * Each of these three handlers dispatches a click event with no payload. The state machine
     * decides which edit or search state follows, and onStateChanged may then expand the sheet.
     */
    fun onDestinationViewClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickDestinationAddressViewEvent::class.java))
    }

    fun onOriginViewClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickOriginAddressViewEvent::class.java))
    }

    fun onSearchDestinationClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickSearchDestinationAddressViewEvent::class.java))
    }

    /**
     * expand_address_view_action takes a Boolean payload: false collapses and true expands.
     * onStateChanged posts the same action after transitions.
     */
    fun onCollapseAddressViewClick(view: View?) {
        postAction(UiAction("expand_address_view_action", false))
    }

    fun onExpandAddressClick(view: View?) {
        postAction(UiAction("expand_address_view_action", true))
    }

    /**
     * Delegates to ClearOriginInputButtonVisibilityMapper for edit states, GONE otherwise.
     */
    val clearOriginVisibility: Int
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java, ClearOriginInputButtonVisibilityMapper(), View.GONE)

    /**
     * Focus request for the origin field, decided by NeedFocusOnOriginFocusMapper only in
     * EditOriginAddressState; false elsewhere.
     */
    val isOriginInputFocused: Boolean
        get() = resolveCurrentStateClass(EditOriginAddressState::class.java, NeedFocusOnOriginFocusMapper(), false)

    /**
     * Destination counterpart, decided by NeedFocusOnDestinationFocusMapper only in
     * EditDestinationAddressState.
     */
    val isDestinationInputFocused: Boolean
        get() = resolveCurrentStateClass(EditDestinationAddressState::class.java, NeedFocusOnDestinationFocusMapper(), false)

    /**
     * Text-watcher entry for the destination field. It acts only in EditDestinationAddressState,
     * and never in swap states, so text that the swap writes into the field does not turn into
     * edit events.
     */
    fun onDestinationTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        logger.debug("AddressDoInput: " + text)
        val state = currentState
        if (state is EditDestinationAddressState && state !is SwapAddressStateInterface<*>) {
            handleAddressInputChanged(AddressType.DROPOFF, text, start, before, count)
        }
    }

    /**
     * Pickup counterpart of onDestinationTextChanged, with the same swap-state filter.
     */
    fun onOriginTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        logger.debug("AddressPuInput: " + text)
        val state = currentState
        if (state is EditOriginAddressState && state !is SwapAddressStateInterface<*>) {
            handleAddressInputChanged(AddressType.PICKUP, text, start, before, count)
        }
    }

    /**
     * getAddressTextOrFallback returns emptyText for a missing or empty address, and the trailing
     * ?: covers a null from resolveOrElse, so the result is never null.
     */
    val originAddressText: String
        get() {
            val emptyText: String =
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.what_is_your_current_location)
            return resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, String> {
                    override fun apply(castState: IdleState<*>): String {
                        return ObjectUtils.resolveOrElse(object : Supplier<String?> {
                            override fun get(): String? {
                                return this@AddressesViewModel.getAddressTextOrFallback(
                                    (castState as IdleState<*>).payload.originAddress,
                                    emptyText
                                )
                            }
                        }, emptyText) ?: emptyText
                    }
                },
                emptyText
            )
        }

    /**
     * Same two-level fallback as originAddressText, using the where-would-you-like-to-go text, and
     * the result is logged.
     */
    val destinationAddressText: String
        get() {
            val fallbackText: String =
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go)
            val destinationText: String = resolveCurrentStateClass(
                IdleState::class.java,
                object : BaseViewModel.StateMapper<IdleState<*>, String> {
                    override fun apply(castState: IdleState<*>): String {
                        return ObjectUtils.resolveOrElse(object : Supplier<String?> {
                            override fun get(): String? {
                                return this@AddressesViewModel.getAddressTextOrFallback(
                                    (castState as IdleState<*>).payload.destinationAddress,
                                    fallbackText
                                )
                            }
                        }, fallbackText) ?: fallbackText
                    }
                },
                fallbackText
            )
            logger.debug("getDestinationAddressText() " + destinationText)
            return destinationText
        }

    /**
     * The analytics object from the repositories container. Geocode results and suggestion clicks
     * record or clear the pickup and dropoff location type on it.
     */
    protected val addressFinderAnalyticsData: LocationTypeHolder
        get() = repositoriesContainer.analytics

    /**
     * Reverse-geocodes the current map centre for the given side, passing sendOnlyIfNeeded on to
     * findWithCacheFlag. Both the result and the error path dispatch only when the state machine
     * can still accept the matching response event.
     */
    fun requestGeocodeAddress(addressType: AddressType, sendOnlyIfNeeded: Boolean = false) {
        var latLng: LatLng? = idleStatePayload.currentMapLocation

        if (latLng == null) {
            latLng = LatLng(0.0, 0.0)
        }
        // Either coordinate being exactly 0.0 cancels the request. A missing map location, which
        // became (0.0, 0.0) just above, and a point such as (0.0, 34.78) both skip the lookup and
        // dispatch nothing.
        if (latLng.lat == 0.0 || latLng.lng == 0.0) {
            latLng = null
        }
        if (latLng != null) {
            this.geocoder.findWithCacheFlag(
                AddressQuery(latLng, addressType),
                object : AddressResultCallback {
                    override fun onResult(result: AddressResult?) {
                        when (addressType) {
                            AddressType.PICKUP -> {
                                // A new OriginAddressResponseEvent is built only to read its
                                // supportedCurrentStates. If the user has moved to a state outside
                                // that set by the time the result arrives, the result is dropped.
                                if (this@AddressesViewModel.isCurrentStateSupported(OriginAddressResponseEvent().supportedCurrentStates)) {
                                    // Only a pickup success records the location type in
                                    // analytics, and it does so before the dispatch. A dropoff
                                    // success leaves analytics untouched.
                                    this@AddressesViewModel.addressFinderAnalyticsData.setLocationType(addressType, result)
                                    stateMachine.dispatch(
                                        Event.Builder(
                                            OriginAddressResponseEvent::class.java
                                        ).setPayload(result)
                                    )
                                }
                            }

                            AddressType.DROPOFF -> {
                                if (this@AddressesViewModel.isCurrentStateSupported(
                                        DestinationGeocodeAddressResponseEvent().supportedCurrentStates
                                    )
                                ) {
                                    stateMachine.dispatch(
                                        Event.Builder(DestinationGeocodeAddressResponseEvent::class.java)
                                            .setPayload(result)
                                    )
                                }
                            }

                            else -> {}
                        }
                    }
                },
                object : ErrorCallback {
                    // Failure clears the analytics location type for either side. It then
                    // dispatches a result built from a localized default string, so the state
                    // machine still gets its response with readable text.
                    public override fun onError(throwable: Throwable) {
                        logger.error("Unable to geocode address$throwable")
                        addressFinderAnalyticsData.clearLocationType(addressType)
                        when (addressType) {
                            AddressType.PICKUP -> {
                                if (this@AddressesViewModel.isCurrentStateSupported(OriginAddressResponseEvent().supportedCurrentStates)) {
                                    stateMachine.dispatch(
                                        Event.Builder(
                                            OriginAddressResponseEvent::class.java
                                        ).setPayload(
                                            AddressResult(
                                                ViaRiderApplication.getInstance().localizedResources.getString(
                                                    R.string.pickup_default_address
                                                )
                                            )
                                        )
                                    )
                                }
                            }

                            AddressType.DROPOFF -> {
                                if (this@AddressesViewModel.isCurrentStateSupported(
                                        DestinationGeocodeAddressResponseEvent().supportedCurrentStates
                                    )
                                ) {
                                    stateMachine.dispatch(
                                        Event.Builder(
                                            DestinationGeocodeAddressResponseEvent::class.java
                                        ).setPayload(
                                            AddressResult(
                                                ViaRiderApplication.getInstance().localizedResources.getString(
                                                    R.string.where_would_you_like_to_go
                                                )
                                            )
                                        )
                                    )
                                }
                            }

                            else -> {}
                        }
                    }
                },
                sendOnlyIfNeeded
            )
        }
    }

    /**
     * PICKUP and FAVORITE both count as origin. Any other type, including DROPOFF, takes the
     * destination branch of fetchAddressDetailsAndAddToFavorites.
     */
    fun addSuggestionToFavorites(
        suggestion: SerializableSuggestion?,
        addressType: AddressType,
    ) {
        fetchAddressDetailsAndAddToFavorites(
            suggestion,
            AddressType.PICKUP == addressType || AddressType.FAVORITE == addressType
        )
    }

    /**
     * Sends the POI chosen for the active side as the payload; the value is null when the current
     * state holds none.
     */
    fun onPoiSelectClick(view: View?) {
        stateMachine.dispatch(
            Event.Builder(PoiSelectedEvent::class.java).setPayload(
                this.selectedPoiEntity
            )
        )
    }

    /**
     * Dispatches through BaseViewModel's dispatchEvent, not through stateMachine.dispatch as most
     * other click handlers do.
     */
    fun onDismissPoiClick(view: View?) {
        dispatchEvent(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
    }

    /**
     * String form of passengersCount, so it is "1" outside IdleState.
     */
    val passengersCountText: String
        get() = passengersCount.toString()

    val addPassengerContentDescription: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(
            R.string.talkback_pu_add_passenger,
            passengersCount
        )

    /**
     * Removal requires the toggles to allow more than a single passenger with no items. Beyond
     * that, the clamped count must not be 1, or plus-one items must be enabled with a non-zero
     * itemsCount. Example: max 4, count 3 gives true; max 4, count 1, items 0 gives false. A count
     * of 6 against max 4 is clamped to 4 first.
     */
    val canRemovePassenger: Boolean
        get() {
            val featureToggleRepository = repositoriesContainer.featureToggleRepository
            val maxAllowedPassengersCount: Int =
                featureToggleRepository.getMaxAllowedPassengersCount()
            val maxAllowedItemsCount: Int = featureToggleRepository.getMaxAllowedItemsCount()
            val passengersCount: Int = Math.min(this.passengersCount, maxAllowedPassengersCount)
            return (maxAllowedPassengersCount != 1 || maxAllowedItemsCount != 0) && (passengersCount != 1 || featureToggleRepository.isPlusOneTypesItemsEnabled() && (this.itemsCount != 0))
        }

    /**
     * Adding is allowed while the clamped count is below the passenger maximum, or, once the
     * maximum is reached, while plus-one items are enabled and itemsCount differs from the item
     * maximum. Example: max 4, count 4, item max 2, items 1 gives true; with items 2 it gives
     * false.
     */
    fun canAddPassenger(): Boolean {
        val featureToggleRepository = repositoriesContainer.featureToggleRepository
        val maxAllowedPassengersCount: Int =
            featureToggleRepository.getMaxAllowedPassengersCount()
        val maxAllowedItemsCount: Int = featureToggleRepository.getMaxAllowedItemsCount()
        val passengersCount: Int = Math.min(this.passengersCount, maxAllowedPassengersCount)
        return (featureToggleRepository.getMaxAllowedPassengersCount() != 1 || maxAllowedItemsCount != 0) && (passengersCount != maxAllowedPassengersCount || featureToggleRepository.isPlusOneTypesItemsEnabled() && (this.itemsCount != maxAllowedItemsCount))
    }

    /**
     * The disabled drawable is chosen whenever canAddPassenger returns false.
     */
    @get:DrawableRes
    val addPassengerIcon: Int
        get() = if (this.canAddPassenger())
            R.drawable.ic_add_passenger_small_black
        else
            R.drawable.ic_add_passenger_small_black_disabled

    /**
     * Dispatches unconditionally, like onAddPassengerClick; the icons only reflect the limits.
     */
    fun onRemovePassengerClick(v: View?) {
        stateMachine.dispatch(Event.Builder(ClickIdleRemovePassengerEvent::class.java))
    }

    /**
     * Confirms the plus-one types editor. Leaving IdleChangePlusOneTypesState for SetOriginState
     * or SetDestinationState makes onStateChanged post the PICKUP_DROPOFF view type again.
     */
    fun onChangePlusOneTypesDone() {
        stateMachine.dispatch(Event.Builder(ClickIdleChangePlusOneTypesDoneEvent::class.java))
    }

    fun onRefreshEmailClick(v: View?) {
        dispatchEvent(ClickRefreshEmailVerificationEvent::class.java)
    }

    /**
     * Records analytics for how the suggestion was picked and then dispatches the origin or
     * destination suggestion event with it. Address types other than PICKUP and DROPOFF build the
     * analytics object but neither push it nor dispatch.
     */
    fun onSuggestionClicked(
        suggestion: SerializableSuggestion,
        addressType: AddressType,
        adapterPosition: Int,
    ) {
        val serializableFavorite = suggestion.serializableFavorite
        // A favorite chip with an empty name and a type of 2 or 1 is launched into the favorite
        // editing screen instead of being selected, and this click dispatches no state event.
        if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType && TextUtils.isEmpty(
                serializableFavorite.name
            ) && (serializableFavorite.type == 2 || serializableFavorite.type == 1)
        ) {
            object : SingleClickListener() {
                public override fun onSingleClick(view: View?) {
                    val intent: Intent = Intent(
                        getApplication<Application>(),
                        FavoritePickupDropoffActivity::class.java
                    )
                    intent.putExtra("extra.favorite.action", 1)
                    intent.putExtra(
                        "extra.favorite.address.type",
                        serializableFavorite.type
                    )
                    intent.putExtra("extra.start.from.suggestions.bar", true)
                    postAction(
                        UiAction(
                            "start_activity",
                            IntentViewActionPayload(
                                intent,
                                5
                            )
                        )
                    )
                }
            }.onClick(null)
            // Returns early, so the incomplete favorite never reaches the analytics or dispatch
            // code below.
            return
        }

        val clickedChip: Boolean =
            SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType
        val clickedGooglePlaces: Boolean =
            SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == suggestion.suggestionType
        val clickedAirportChip: Boolean =
            SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT == suggestion.suggestionType
        val clickedManualEntry: Boolean =
            SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT == suggestion.suggestionType
        // A plain suggestion is anything that is not a favorite chip, a place result, an airport
        // chip or a manual entry. Headers and history rows therefore count here.
        val clickedSuggestion: Boolean =
            !clickedChip && !clickedGooglePlaces && !clickedManualEntry && !clickedAirportChip


        // The analytics event is fetched from the analytics context. The current origin and
        // destination input texts are added to it, and they are null when the state has no edit
        // payload.
        val requestedPickupDropoffEvent: RequestedPickupDropoffEvent =
            RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestedPickupDropoffEvent.setSelectionFromMenu(
            clickedChip,
            clickedGooglePlaces,
            clickedSuggestion,
            clickedAirportChip,
            clickedManualEntry,
            (suggestion.serializableFavorite.type),
            (if (addressType == AddressType.PICKUP) LocationSelectionState.PICKUP else LocationSelectionState.DROPOFF),
            ((currentState as IdleState<*>?)?.payload as? EditIdleAddressStatePayload)?.originAddressInputText,
            ((currentState as IdleState<*>?)?.payload as? EditIdleAddressStatePayload)?.destinationAddressInputText)


        // In both branches the analytics push happens before the dispatch, so the event is in the
        // analytics context when the state machine reacts.
        when (addressType) {
            AddressType.PICKUP -> {
                addressFinderAnalyticsData.clearLocationType(AddressType.PICKUP)
                requestedPickupDropoffEvent.pushToAnalyticsContext()
                stateMachine.dispatch(
                    Event.Builder(
                        ClickOriginSuggestionEvent::class.java
                    ).setPayload(suggestion)
                )
            }

            AddressType.DROPOFF -> {
                addressFinderAnalyticsData.clearLocationType(AddressType.DROPOFF)
                // Only dropoff clicks record the adapter position, with false as the third
                // argument.
                requestedPickupDropoffEvent.selectDropoffSuggestion(
                    suggestion,
                    adapterPosition, false
                )
                requestedPickupDropoffEvent.pushToAnalyticsContext()
                stateMachine.dispatch(
                    Event.Builder(
                        ClickDestinationSuggestionEvent::class.java
                    ).setPayload(suggestion)
                )
            }

            else -> {}
        }
    }

    /**
     * BigDecimal.valueOf starts from Double.toString, so the value is rounded as written and not
     * from its binary expansion. Example: 2.123455 becomes 2.12346 with HALF_UP.
     */
    private fun roundCoordinate(value: Double): Double {
        return BigDecimal.valueOf(value).setScale(5, RoundingMode.HALF_UP).toDouble()
    }

    // Rounds both coordinates to five decimal places.
    private fun roundLatLng(latLng: LatLng?): LatLng? {
        if (latLng != null) {
            val roundedLatLng: LatLng = LatLng(roundCoordinate(latLng.lat), roundCoordinate(latLng.lng))
            return roundedLatLng
        }
        return null
    }

    /**
     * Reacts to each transition in three independent steps. First, an else-if chain handles sheet
     * expansion, geocoding, autocomplete and place-detail requests, and camera moves; at most one
     * of its branches runs. Second, a second chain recenters the camera after the proposal or
     * last-known-location states, or settles SetOriginState and SetDestinationState. Third, a
     * final check collapses the sheet in the map-picking states.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>,
        stateChangeType: SpecificStateChangeListener.StateChangeType,
    ) {
        // The base class runs first, because the isStateEntered and isCurrentStateEntered checks
        // below read what it records for this transition.
        super.onStateChanged(newState, previousState, stateChangeType)
        // Expands the sheet when an edit state itself (not one of its requesting sub-states) is
        // entered from its own set state, or from the other side, the map, manual selection or POI states. Entering an edit state from
        // anywhere else leaves the sheet as it is.
        if (isStateEntered && EditOriginAddressState::class.java == newState.javaClass && (this.isPreviousStateInstanceOf(
                SetOriginState::class.java
            ) || ObjectUtils.isInstanceOfAny(
                previousState,
                SetDestinationState::class.java,
                SetOnMapInterface::class.java,
                ManualSelectionStateInterface::class.java,
                UpdatePermittedAreasInClickToEditOriginAddressState::class.java,
                OriginPoiMarkerSelectedState::class.java,
                OriginOnMapPoiMarkerSelectedState::class.java
            )) || isStateEntered && EditDestinationAddressState::class.java == newState.javaClass && (this.isPreviousStateInstanceOf(
                SetDestinationState::class.java
            ) || ObjectUtils.isInstanceOfAny(
                previousState,
                SetOriginState::class.java,
                OriginPoiMarkerSelectedState::class.java,
                SetOnMapInterface::class.java,
                ManualSelectionStateInterface::class.java,
                OriginOnMapPoiMarkerSelectedState::class.java
            ))
        ) {
            // Posted before any geocode or search that this transition starts, so the view can
            // expand while results load.
            logger.debug("Expanding bottomSheet")
            postAction(UiAction("expand_address_view_action", true))
        } else if (isCurrentStateEntered(EditOriginAddressBackPressedState::class.java) || isCurrentStateEntered(
                EditDestinationAddressBackPressedState::class.java
            )
        ) {
            // Back-pressed edit states collapse the sheet instead.
            logger.debug("Collapsing bottomSheet")
            postAction(UiAction("expand_address_view_action", false))
        } else if (SetOnMapOriginState::class.java == newState.javaClass) {
            // SetOnMapOriginState entry geocodes the pickup only when the rounded origin moved and
            // no polygon was chosen manually.
            handleOriginLocationChange(newState, previousState)
        } else if (newState is SetOnMapDestinationSelectedState) {
            // Matched with is, so subclasses also match. The dropoff is geocoded with
            // sendOnlyIfNeeded true, without comparing locations.
            requestGeocodeAddress(AddressType.DROPOFF, true)
        } else if (SetOnMapDestinationState::class.java == newState.javaClass) {
            // Exact-class match. As with the origin, the dropoff is geocoded only when the rounded
            // destination moved and no destination polygon was selected manually.
            val previousDestinationLatLng: LatLng? = getPreviousDestinationLatLng(previousState)
            val currentDestinationLatLng: LatLng? =
                (newState.statePayload as IdleStatePayload).corePayload.destinationLatLng
            val destinationManuallySelectedPolygon: ServicePolygon? =
                (newState.statePayload as IdleStatePayload).corePayload.destinationManuallySelectedPolygon


            if (isLocationChanged(
                    previousDestinationLatLng,
                    currentDestinationLatLng
                ) && destinationManuallySelectedPolygon == null
            ) {
                requestGeocodeAddress(AddressType.DROPOFF)
            }
        } else if (SetOriginState::class.java == newState.javaClass && (SetOriginMapMovingState::class.java == previousState.javaClass || SetOriginMovingToCurrentLocationState::class.java == previousState.javaClass || SetOnMapOriginMovingToCurrentLocationState::class.java == previousState.javaClass)
            || SetOnMapOriginState::class.java == newState.javaClass
        ) {
            // Returning to SetOriginState from a map move or from moving to the current location
            // re-checks the origin and geocodes the pickup if it moved.
            handleOriginLocationChange(newState, previousState)
        } else if (isCurrentStateEntered(SetDestinationState::class.java) && (SetDestinationMapMovingState::class.java == previousState.javaClass || previousState is SetDestinationMovingToOriginCurrentLocationState)) {
            // Entering SetDestinationState after a destination map move or after moving to the
            // origin's current location runs handleOriginLocationChange, so it is the pickup
            // address that may be re-geocoded here.
            handleOriginLocationChange(newState, previousState)
        } else if (isCurrentStateEntered(SetDestinationState::class.java) && (SetDestinationMapMovingState::class.java == previousState.javaClass || SetOnMapDestinationState::class.java == previousState.javaClass)) {
            // The branch above already takes entries from SetDestinationMapMovingState, so this
            // one runs for entries from SetOnMapDestinationState. For those, the || makes the
            // dropoff geocode unconditional.
            val previousDestinationLatLng: LatLng? = getPreviousDestinationLatLng(previousState)
            val currentDestinationLatLng: LatLng? =
                (newState.statePayload as IdleStatePayload).corePayload.destinationLatLng
            val destinationManuallySelectedPolygon: ServicePolygon? =
                (newState.statePayload as IdleStatePayload).corePayload.destinationManuallySelectedPolygon


            if ((isLocationChanged(
                    previousDestinationLatLng,
                    currentDestinationLatLng
                ) && destinationManuallySelectedPolygon == null) || SetOnMapDestinationState::class.java == previousState.javaClass
            ) {
                requestGeocodeAddress(AddressType.DROPOFF)
            }
        } else if (RequestingOriginAddressAutoCompleteState::class.java == newState.javaClass) {
            // The search text is read from the edit payload of the state just entered and handed
            // to the debounced search; "" schedules nothing.
            val originAddressInputText: String = resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> (castState.statePayload as EditIdleAddressStatePayload).originAddressInputText },
                ""
            )
            // This is the only caller of scheduleAddressSearch for pickup, so typing reaches the
            // network only through this transition.
            scheduleAddressSearch(originAddressInputText, AddressType.PICKUP)
        } else if (RequestingDestinationAddressAutoCompleteState::class.java == newState.javaClass) {
            val destinationAddressInputText: String = resolveInterfaceOrDefault(
                EditIdleAddressStateInterface::class.java,
                { castState -> (castState.statePayload as EditIdleAddressStatePayload).destinationAddressInputText },
                ""
            )
            scheduleAddressSearch(destinationAddressInputText, AddressType.DROPOFF)
        } else if (isCurrentStateEntered(RequestingOriginAddressPlaceDetailsState::class.java)) {
            // The selected origin suggestion comes from the edit payload. A null suggestion or an
            // empty place id makes fetchPlaceDetails return without a response event.
            fetchPlaceDetails(
                resolveInterfaceOrDefault(
                    EditIdleAddressStateInterface::class.java,
                    { castState -> (castState.statePayload as EditIdleAddressStatePayload).selectedOriginSuggestion },
                    null
                )
            )
        } else if (isCurrentStateEntered(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java) || isCurrentStateEntered(
                RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java
            )
        ) {
            // Both add-to-favorite requesting states share this branch, and the new state's type
            // decides isOrigin.
            fetchAddressDetailsAndAddToFavorites(
                resolveInterfaceOrDefault(
                    EditIdleAddressStateInterface::class.java,
                    { castState -> (castState.statePayload as EditIdleAddressStatePayload).addToFavoriteSuggestion },
                    null
                ),
                newState is RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
            )
        } else if (newState.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java) {
            fetchPlaceDetails(
                resolveInterfaceOrDefault(
                    EditIdleAddressStateInterface::class.java,
                    { castState -> (castState.statePayload as EditIdleAddressStatePayload).selectedDestinationSuggestion },
                    null
                )
            )
            // Dispatched right after fetchPlaceDetails is called. Only the destination branch
            // sends this request-sent event.
            dispatchEvent(DestinationAddressPlaceDetailsRequestSentEvent::class.java)
        } else if (isCurrentStateEntered(WaitingForMapMovingToPreviousOriginLocationState::class.java)) {
            // The previous origin is converted to a maps LatLng inside resolveOrNull. This is the
            // only camera move that goes to cameraAnimationObserver, animated at zoom 17.
            val moveCameraToLatLng: com.google.android.gms.maps.model.LatLng? =
                ObjectUtils.resolveOrNull(object : Supplier<com.google.android.gms.maps.model.LatLng> {
                    override fun get(): com.google.android.gms.maps.model.LatLng {
                        return com.google.android.gms.maps.model.LatLng(
                            idleStatePayload.originLatLng.lat,
                            idleStatePayload.originLatLng.lng
                        )
                    }
                })

            // Without a previous origin location the map is not moved.
            if (moveCameraToLatLng != null) {
                val cameraAnimationParams = CameraAnimationParams()
                    .addLocation(moveCameraToLatLng)
                    .setAnimate(true)
                    .setZoom(17f)
                notifyCameraAnimation(cameraAnimationParams)
            }
        } else if (isCurrentStateEntered(SetOriginMovingToSuggestionLocationState::class.java) || isCurrentStateEntered(
                SetDestinationMovingToSuggestionLocationState::class.java
            ) || isCurrentStateEntered(SetOnMapDestinationMovingToSuggestionLocationState::class.java)
        ) {
            // Hide the keyboard while the map moves to the suggestion.
            postAction(UiAction("set_keyboard_visibility_action", false))

            // The moving-to-origin-suggestion state targets the origin; both destination variants
            // target the destination.
            val moveCameraToLatLng: com.google.android.gms.maps.model.LatLng? = ObjectUtils.resolveOrNull(
                if (isCurrentStateEntered(SetOriginMovingToSuggestionLocationState::class.java))
                    Supplier<com.google.android.gms.maps.model.LatLng> {
                        (newState.statePayload as IdleStatePayload).originLatLng.googleStyleLatLng
                    }
                else
                    Supplier<com.google.android.gms.maps.model.LatLng> {
                        (newState.statePayload as IdleStatePayload).destinationLatLng.googleStyleLatLng
                    }
            )
            if (moveCameraToLatLng != null) {
                // The camera zoom stored in the payload, with 17 passed as the default.
                val zoomLevel: Float = resolveOrDefault(
                    Supplier<Float> {
                        (newState.statePayload as IdleStatePayload).cameraZoomLevel
                    }, 17f
                )
                // The camera always animates to zoom 17. The finish and cancel events carry the
                // starting position at the zoom read above, so the state machine can compare the
                // two.
                val cameraStartingPosition: CameraPosition =
                    CameraPosition.Builder().target(moveCameraToLatLng).zoom(zoomLevel)
                        .build()
                val locationCameraPosition: CameraPosition =
                    CameraPosition.Builder().target(moveCameraToLatLng).zoom(17f).build()
                // Unlike the two camera updates further down, this payload passes an extra
                // argument of 400.
                postAction(
                    UiAction(
                        "map_camera_update_action",
                        MapCameraUpdatePayload(
                            CameraUpdateFactory.newCameraPosition(locationCameraPosition),
                            via.rider.frontend.entity.location.LatLng.fromGoogle(moveCameraToLatLng),
                            Event.Builder(MapMoveFinishedEvent::class.java)
                                .setPayload(cameraStartingPosition),
                            Event.Builder(MapMoveCanceledEvent::class.java)
                                .setPayload(cameraStartingPosition),
                            400
                        )
                    )
                )
            }
        }
        // This chain runs whatever happened above. An entry can therefore both take a branch of
        // the first chain and recenter here, and a state matching two checks acts on each.
        if (isCurrentStateEntered(SetDestinationAfterProposalState::class.java) || isCurrentStateEntered(
                SetOriginAfterProposalState::class.java
            ) || isCurrentStateEntered(SetOriginLastKnownLocationState::class.java) || isCurrentStateEntered(
                ShowManualSelectionOriginState::class.java
            )
        ) {
            // The payload is captured once, so the supplier and the zoom lookup read the same
            // snapshot of the current state's payload.
            val payload = idleStatePayload
            val moveCameraToLatLng: com.google.android.gms.maps.model.LatLng? = ObjectUtils.resolveOrNull(
                Supplier<com.google.android.gms.maps.model.LatLng> {
                    payload.originLatLng.googleStyleLatLng
                }
            )
            if (moveCameraToLatLng != null) {
                val zoomLevel: Float = resolveOrDefault(
                    Supplier<Float> {
                        payload.cameraZoomLevel
                    }, 17f
                )
                val cameraStartingPosition: CameraPosition =
                    CameraPosition.Builder().target(moveCameraToLatLng).zoom(zoomLevel)
                        .build()
                val locationCameraPosition: CameraPosition =
                    CameraPosition.Builder().target(moveCameraToLatLng).zoom(17f).build()
                postAction(
                    UiAction(
                        "map_camera_update_action",
                        MapCameraUpdatePayload(
                            CameraUpdateFactory.newCameraPosition(locationCameraPosition),
                            via.rider.frontend.entity.location.LatLng.fromGoogle(moveCameraToLatLng),
                            Event.Builder(MapMoveFinishedEvent::class.java)
                                .setPayload(cameraStartingPosition),
                            Event.Builder(MapMoveCanceledEvent::class.java)
                                .setPayload(cameraStartingPosition)
                        )
                    )
                )
            }
        } else if (isCurrentStateEntered(SetOriginState::class.java) || isCurrentStateEntered(
                SetDestinationState::class.java
            )
        ) {
            // A SetOriginState or SetDestinationState entry with no origin address yet requests
            // the pickup geocode, so the origin text fills in even when the map did not move.
            if (this.idleStatePayload.originAddress == null) {
                requestGeocodeAddress(AddressType.PICKUP)
            }
            // Returning from the plus-one types editor or its error dialog switches the bottom
            // view back to the pickup and dropoff layout.
            if (ObjectUtils.isInstanceOfAny(
                    previousState,
                    IdleChangePlusOneTypesState::class.java,
                    IdleChangePlusOneTypesErrorDialogState::class.java
                )
            ) {
                postAction(
                    UiAction(
                        "show_change_plus_one_types_view_action",
                        AddressBottomView.ViewType.PICKUP_DROPOFF
                    )
                )
            }
            // This is the new state's payload. The origin and map positions below are read through
            // idleStatePayload, which resolves against currentState.
            val statePayload = newState.statePayload as IdleStatePayload
            // Until a proposal can be requested, the sheet collapses, except in an address edit
            // state, whose entry expands it above. In the origin state the map
            // recenters on the origin when it is more than the five-decimal rounding step away
            // from the map centre.
            if (!statePayload.isReadyForProposal) {
                if (newState !is EditIdleAddressStateInterface<*>) {
                    logger.debug("Collapsing bottomSheet")
                    postAction(UiAction("expand_address_view_action", false))
                }
                if (isCurrentStateEntered(SetOriginState::class.java)) {
                    val currentOriginLatLng: LatLng? =
                        ObjectUtils.resolveOrNull(object : Supplier<LatLng?> {
                            override fun get(): LatLng? {
                                return idleStatePayload.originLatLng
                            }
                        })
                    val currentMapLatLng: LatLng? = ObjectUtils.resolveOrNull(
                        object : Supplier<LatLng?> {
                            override fun get(): LatLng? {
                                return idleStatePayload.currentMapLocation
                            }
                        })

                    // Example: an origin at latitude 40.712775 and a map centre at 40.712781 both
                    // round to 40.71278, so the map stays put. A map centre at 40.71290 differs,
                    // and the camera recenters on the origin.
                    if (currentOriginLatLng != null && currentMapLatLng != null && isLocationChanged(
                            currentOriginLatLng,
                            currentMapLatLng
                        )
                    ) {
                        logger.debug("Origin location " + currentOriginLatLng + " is not as map current location " + currentMapLatLng + ". Move map to new location")
                        val moveCameraToLatLng: com.google.android.gms.maps.model.LatLng =
                            currentOriginLatLng.googleStyleLatLng
                        val zoomLevel: Float = resolveOrDefault(
                            object : Supplier<Float> {
                                override fun get(): Float {
                                    return idleStatePayload.cameraZoomLevel
                                }
                            }, 17f
                        )
                        val cameraStartingPosition: CameraPosition =
                            CameraPosition.Builder().target(moveCameraToLatLng)
                                .zoom(zoomLevel).build()
                        val locationCameraPosition: CameraPosition =
                            CameraPosition.Builder().target(moveCameraToLatLng).zoom(17f).build()
                        // Same two-position update as above: it animates to zoom 17 and reports
                        // the previous zoom in the finish and cancel events.
                        postAction(
                            UiAction(
                                "map_camera_update_action",
                                MapCameraUpdatePayload(
                                    CameraUpdateFactory.newCameraPosition(
                                        locationCameraPosition
                                    ),
                                    via.rider.frontend.entity.location.LatLng.fromGoogle(moveCameraToLatLng),
                                    Event.Builder(
                                        MapMoveFinishedEvent::class.java
                                    ).setPayload(cameraStartingPosition),
                                    Event.Builder(
                                        MapMoveCanceledEvent::class.java
                                    ).setPayload(cameraStartingPosition)
                                )
                            )
                        )
                    }
                }
            }
        } else if (isCurrentStateEntered(IdleChangePlusOneTypesState::class.java)) {
            // Entering the plus-one editor switches the bottom view to the passengers layout; the
            // SetOriginState and SetDestinationState branch above switches it back.
            postAction(
                UiAction(
                    "show_change_plus_one_types_view_action",
                    AddressBottomView.ViewType.CHANGE_PASSENGERS
                )
            )
        }
        // Runs after both chains, so in map-picking states a collapse is posted after any expand
        // posted earlier in the same call, and the view handles the collapse last.
        if (isStateEntered) {
            val isSetOnMapActive: Boolean =
                newState is SetOnMapInterface<*> && this.isBottomSheetExpanded
            if (isSetOnMapActive) {
                logger.debug("Collapsing bottomSheet in SetOnMapInterface")
                postAction(UiAction("expand_address_view_action", false))
            }
        }
    }

    /**
     * Read-only origin visibility from IdleStateInterface, GONE outside it; the log records only
     * whether it is VISIBLE.
     */
    val readOnlyOriginAddressVisibility: Int
        get() {
            val visibility = resolveInterfaceOrDefault(
                IdleStateInterface::class.java,
                { castState -> castState.readOnlyOriginAddressVisibility },
                View.GONE
            )
            logger.debug("getReadOnlyOriginAddressVisibility " + (visibility != null && visibility.toInt() == View.VISIBLE))
            return visibility
        }

    val originTitleText: String
        /**
         * Returns the origin title text.
         * While the origin is being set:
         * - If current location is available - shows text asking for the current location.
         * - If the bottom sheet is expanded - shows text asking to search for a pickup location.
         * - Otherwise shows text indicating that the current location is out of zone.
         *
         * @return Text
         */
        get() {
            val originAddressResourceMapper = BaseViewModel.StateMapper<SetOriginState<*>?, Int> { state ->
                if (this@AddressesViewModel.isCurrentLocationAvailable) {
                    return@StateMapper R.string.what_is_your_current_location
                }
                if (this@AddressesViewModel.isBottomSheetExpanded) R.string.search_for_a_pickup_location else R.string.your_current_location_is_ooz
            }
            // Outside SetOriginState, no location with a sheet that is not expanded gives the
            // out-of-zone text, and any other combination gives the where-would-you-like-to-go
            // text.
            val defaultOriginAddressResource =
                if (!this.isCurrentLocationAvailable && !this.isBottomSheetExpanded)
                    R.string.your_current_location_is_ooz
                else
                    R.string.where_would_you_like_to_go

            val originAddressResource: Int = resolveCurrentStateClass(
                SetOriginState::class.java,
                originAddressResourceMapper,
                defaultOriginAddressResource
            )

            return ViaRiderApplication.getInstance().localizedResources.getString(originAddressResource)
        }

    /**
     * Inside IdleState, it returns the normal set-pickup title when a location is available and
     * the out-of-zone variant when none is; it is null outside IdleState.
     */
    val setPickupTitle: String?
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, String?> {
                override fun apply(state: IdleState<*>?): String? {
                    if (this@AddressesViewModel.isCurrentLocationAvailable) {
                        return ViaRiderApplication.getInstance().localizedResources.getString(R.string.set_pickup_location_title)
                    } else {
                        return ViaRiderApplication.getInstance().localizedResources.getString(R.string.set_pickup_location_title_ooz)
                    }
                }
            },
            null
        )

    companion object {
        // One logger shared by all instances, tagged with this class.
        private val logger: ViaLogger = ViaLogger.getLogger(
            AddressesViewModel::class.java
        )
    }
}
