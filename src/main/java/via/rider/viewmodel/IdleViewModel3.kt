/*
 * Turns state-machine transitions of the idle flow into UI actions and follow-up events.
 * onStateChanged inspects the newly entered state and posts camera moves, activity launches,
 * keyboard and finish actions through postAction. It also dispatches events such as proposal
 * readiness and the account-refresh result back into the state machine. A LiveData holds the
 * location view's animated visibility, which updateLocationVisibility recomputes from location
 * settings, permissions, map distance and the current state, while the concession toggle
 * visibility is computed on demand. Dialog states are mapped to positive and negative events, and
 * the timetable and favorite screens report back through handleActivityResult under request codes
 * 15 and 5.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.provider.Settings
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.TimeUnit
import app.viewmodel.BaseViewModel
import app.viewmodel.TransitionProvider
import app.viewmodel.UiAction
import via.rider.activities.PublicTransportTimetableActivity
import via.rider.frontend.concession.ConcessionToggle
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.HeartBeatStatus
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.LocationUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.managers.HeartBeatManager
import via.rider.refactoring.components.AddressBottomView
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.AnimatedVisibility.ANIMATE_INVISIBLE
import via.rider.statemachine.AnimatedVisibility.ANIMATE_VISIBLE
import via.rider.statemachine.AnimatedVisibility.VISIBLE
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.CitySynchronizer
import via.rider.util.EmptyConfigurationListener
import via.rider.util.EntityUtils
import via.rider.util.GeoUtils
import via.rider.util.PermissionUtils
import via.rider.util.LocationTracker
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.interfaces.SpecificStateChangeListener
import via.rider.statemachine.analytics.stateevents.proposalevents.PrescheduleTimeslotsAnalytics

class IdleViewModel3(application: Application) : BaseRiderViewModel<IdleState<*>>(application), TransitionProvider {
    /**
     * Starts at VISIBLE, but updateLocationVisibility only ever writes ANIMATE_VISIBLE or
     * ANIMATE_INVISIBLE, and only when the new value differs from the held one.
     */
    private val visibilityLiveData = MutableLiveData(VISIBLE)

    /**
     * Fetches the account for the current credentials and city and ends the email-verification
     * refresh with one event: the finished event on success or on a non-auth error, or
     * AuthErrorEvent carrying the error when it is an AuthError.
     */
    private fun callGetAccount() {
        GetAccountRequest(credentials, cityId, clientInfo, false, object : ResponseListener<GetAccountResponse> {
            override fun onResponse(response: GetAccountResponse) {
                // The response is stored before the finished event is dispatched, so it is already
                // in place when the state machine processes that event.
                repositoriesContainer.locationManager.setAccountResponse(response)
                dispatchEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
            }
        }, object : ErrorListener {
            override fun onErrorResponse(response: APIError) {
                if (response is AuthError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, response)
                } else {
                    dispatchEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
                }
            }
        }).setFailureInvestigation(RequestFailureInvestigation(IdleViewModel3::class.java, "IdleViewModel: callGetAccount, success")).send()
    }

    /**
     * Returns the mutable holder itself, so callers can write to it as well, and
     * updateLocationVisibility's change check compares against whatever value it holds at that
     * moment.
     */
    fun getVisibilityLiveData(): MutableLiveData<AnimatedVisibility> {
        return visibilityLiveData
    }

    /**
     * Passes the two map-moving states as candidates against the current idle state.
     * VisibleStateSupplier returns ANIMATE_VISIBLE whatever state it receives, so a match yields
     * ANIMATE_VISIBLE and anything else yields the default ANIMATE_INVISIBLE.
     * updateLocationVisibility relies on this result to show the view only while the map is being
     * moved.
     */
    fun getMapMovingVisibility(): AnimatedVisibility {
        val toBeReturn: AnimatedVisibility
        val states = ArrayList<Class<out State<*>>>().apply {
            add(SetOriginMapMovingState::class.java)
            add(SetDestinationMapMovingState::class.java)
        }

        toBeReturn = this.resolveFirstMatchOrDefault(IdleState::class.java, states, VisibleStateSupplier, ANIMATE_INVISIBLE)

        return toBeReturn
    }

    /**
     * @return view visibility of the concession toggle button, according to rider configurations and according to current state
     */
    fun getTicketToggleButtonVisibility(): Int {
        // Compares the exact runtime class, so subclasses of these nine states do not count, and
        // any other state, or no current state, leaves the result GONE.
        var visibleOnCurrentState = false
        var ans = View.GONE
        when (currentState?.javaClass) {
            SetOriginState::class.java,
            SetDestinationState::class.java,
            SetOnMapOriginState::class.java,
            SetOnMapDestinationState::class.java,
            SetOnMapDestinationMapMovingState::class.java,
            SetOnMapOriginMapMovingState::class.java,
            SetOriginMapMovingState::class.java,
            SetDestinationMapMovingState::class.java,
            SetOnMapDestinationAfterOriginSetState::class.java,
            -> visibleOnCurrentState = true

            else -> {
            }
        }

        if (visibleOnCurrentState) {
            // A missing configuration map or a missing toggle gives null here, which keeps the
            // toggle hidden.
            val concessionToggle: ConcessionToggle? = ObjectUtils.resolveOrNull {
                val appConfigurations = repositoriesContainer.riderConfigurationRepository.appConfigurationMap
                appConfigurations?.concessionToggle
            }

            // All three conditions must hold, and showOnMap is compared with true, so a null flag
            // counts as off.
            var showSegmentedConcessionToggle = concessionToggle != null && concessionToggle.concessionId != null && concessionToggle.showOnMap == true

            if (showSegmentedConcessionToggle) {
                // hide the toggle while there is a ride that is no longer waiting for a driver
                val hbMgr = HeartBeatManager.getInstance()
                val lastHb = hbMgr.lastResponse
                // With no heartbeat received yet, or with no current ride details, the toggle
                // stays shown. Example: details whose status is not PENDING_FOR_ASSIGNMENT with
                // pending status SEARCHING_FOR_DRIVER keep it shown. The same details with any
                // pending status other than SEARCHING_FOR_DRIVER or NO_AVAILABLE_DRIVER hide it.
                if (lastHb != null) {
                    val lastRideDetailsHB = lastHb.currentRideDetails
                    val rideStatus = lastHb.pendingRideStatus
                    val lastHeartBeatDetailStatus: HeartBeatStatus? = ObjectUtils.resolveOrNull { lastRideDetailsHB?.status }

                    if (lastRideDetailsHB != null && HeartBeatStatus.PENDING_FOR_ASSIGNMENT != lastHeartBeatDetailStatus && RideStatus.SEARCHING_FOR_DRIVER != rideStatus && RideStatus.NO_AVAILABLE_DRIVER != rideStatus) {
                        showSegmentedConcessionToggle = false
                    }
                }
            }

            if (showSegmentedConcessionToggle) {
                ans = View.VISIBLE
            }
        }

        LOGGER.debug("getTicketToggleButtonVisibilityByState $ans")
        return ans
    }

    /**
     * Either argument may be null: a null lastKnownLocation falls back to LocationTracker's last
     * fix, and a null currentLocation falls back to the current idle state's currentMapLocation.
     * The view can become visible only when location services are off, permissions are missing, or
     * the device fix is more than 5 m from the map location. Even then it shows only while
     * getMapMovingVisibility reports ANIMATE_VISIBLE.
     */
    fun updateLocationVisibility(lastKnownLocation: Location?, currentLocation: LatLng?) {
        val idleStateClass = IdleState::class.java
        val visibility =
            resolveCurrentStateClass(idleStateClass, object : BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {
                override fun apply(state: IdleState<*>): AnimatedVisibility {
                    val lastKnownLocationToUse = lastKnownLocation ?: LocationTracker.getInstance().lastKnownLocation

                    val mapLocation = if (currentLocation != null) {
                        // Wrapped in an android Location so that distanceTo can compare it with
                        // the device fix; the provider string is only a label.
                        Location("gps").apply {
                            latitude = currentLocation.lat
                            longitude = currentLocation.lng
                        }
                    } else {
                        ObjectUtils.resolveOrNull { (currentState as IdleState<*>).statePayload.currentMapLocation }?.let {
                            Location("gps").apply {
                                latitude = it.lat
                                longitude = it.lng
                            }
                        }
                    }

                    // Services and permissions are checked again on every call, so the result
                    // follows settings changes made since the last call.
                    val baseContext = getApplication<Application>().baseContext
                    val isGpsEnabled = LocationUtils.isLocationServicesEnabled(baseContext)
                    val hasLocationPermissions = PermissionUtils.hasPermissions(baseContext, *PermissionUtils.LOCATION_PERMISSIONS)

                    // A null device fix disables the distance test, and isDistanceBeyondThreshold
                    // returns false for a null map location, so in those cases only a settings or
                    // permission problem can make the view eligible.
                    return if ((!isGpsEnabled || !hasLocationPermissions || (lastKnownLocationToUse != null && isDistanceBeyondThreshold(lastKnownLocationToUse, mapLocation)))) {
                        val mapMovingVisibility = getMapMovingVisibility()
                        if (mapMovingVisibility == ANIMATE_VISIBLE) {
                            ANIMATE_VISIBLE
                        } else {
                            ANIMATE_INVISIBLE
                        }
                    } else {
                        ANIMATE_INVISIBLE
                    }
                }
            }, ANIMATE_INVISIBLE)
        // LiveData setValue must run on the main thread, so this method has to be called there.
        // Skipping equal values avoids notifying observers when nothing changed.
        if (visibility != visibilityLiveData.value) {
            visibilityLiveData.value = visibility
        }
    }

    /**
     * Maps a dialog state, by exact class, to the event its confirm button sends, and null means
     * the state has no positive action. For the location-services dialog it also posts a
     * start_activity action that opens the system location settings under request code 19, so
     * every call for that state repeats the launch.
     */
    override fun getPositiveEventType(fromState: State<*>): Class<out Event<*>>? {
        return when (fromState.javaClass) {
            //region idle
            IdleExitAppDialogState::class.java -> ClickExitAppDialogPositiveEvent::class.java
            IdleChangePlusOneTypesErrorDialogState::class.java -> ClickIdleChangePlusOneTypesDoneEvent::class.java
            IdleEnableLocationServicesDialogState::class.java -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                postAction(UiAction("start_activity", IntentViewActionPayload(intent, 19)))

                ClickIdleEnableLocationServicesDialogPositiveEvent::class.java
            }

            else -> {
                null
            }
            //endregion
        }
    }

    /**
     * Only the exit-app and location-services dialogs have a cancel event here; the plus-one types
     * error dialog returns null even though it has a positive event.
     */
    override fun getNegativeEventType(fromState: State<*>): Class<out Event<*>>? {
        return when (fromState.javaClass) {
            //region idle
            IdleExitAppDialogState::class.java -> ClickExitAppDialogNegativeEvent::class.java
            IdleEnableLocationServicesDialogState::class.java -> ClickIdleEnableLocationServicesDialogNegativeEvent::class.java

            else -> {
                null
            }
            //endregion
        }
    }

    /**
     * Lists the same three dialog states that getPositiveEventType handles.
     */
    override fun getAlertStates(): List<Class<*>> {
        return listOf(
            IdleExitAppDialogState::class.java,
            IdleChangePlusOneTypesErrorDialogState::class.java,
            IdleEnableLocationServicesDialogState::class.java,
        )
    }

    /**
     * The base class is notified first. The when below then runs at most one branch, the first
     * whose condition holds, so branch order decides the action when a state matches several
     * conditions: a listed class that also implements an interface checked further down reaches
     * only the earlier branch. The proposal-readiness check and the persona check after the when
     * run on every call, whichever branch fired.
     */
    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)

        when {
            // Entering the exit state closes the hosting activity.
            isCurrentStateEntered(IdleExitAppState::class.java) -> {
                postAction(UiAction<Any>("finish_activity"))
            }
            // Centers the map on the payload's current map location, and posts nothing when that
            // location cannot be read.
            isCurrentStateEntered(OriginMapReadyAndMovingState::class.java) || isCurrentStateEntered(DestinationMapReadyAndMovingState::class.java) -> {

                ObjectUtils.resolveOrNull { (newState.payload as IdleStatePayload).currentMapLocation.googleStyleLatLng }?.let {
                    val settledLocationCameraPositionBuilder = CameraPosition.Builder()
                        .target(it)
                        .zoom(resolveOrDefault({ (newState.payload as IdleStatePayload).cameraZoomLevel }, 17f))
                    val position = settledLocationCameraPositionBuilder.build()

                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(it).zoom(17f).build())

                    // Only this branch passes a trailing 0 to MapCameraUpdatePayload; the other
                    // camera branches use the four-argument form.
                    val payload = MapCameraUpdatePayload(cameraUpdate,
                        LatLng.fromGoogle(it),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position),
                        0)
                    postAction(UiAction("map_camera_update_action", payload))
                }
            }

            // Moves to the current location or to a selected address suggestion get the same
            // camera handling as above. They also hide the keyboard, which is posted after the
            // camera action.
            isCurrentStateEntered(SetOriginMovingToCurrentLocationState::class.java) ||
                    isCurrentStateEntered(SetDestinationMovingToCurrentLocationState::class.java) ||
                    isCurrentStateEntered(SetDestinationMovingToOriginCurrentLocationState::class.java) ||
                    isCurrentStateEntered(SetOnMapDestinationMovingToCurrentLocationState::class.java) ||
                    isCurrentStateEntered(SetOnMapOriginMovingToCurrentLocationState::class.java) ||
                    isCurrentStateEntered(MapMovingToSelectedOriginAddressSuggestionState::class.java) ||
                    isCurrentStateEntered(MapMovingToSelectedDestinationAddressSuggestionState::class.java) -> {

                ObjectUtils.resolveOrNull { (newState.payload as IdleStatePayload).currentMapLocation.googleStyleLatLng }?.let {
                    val settledLocationCameraPositionBuilder = CameraPosition.Builder()
                        .target(it)
                        .zoom(resolveOrDefault({ (newState.payload as IdleStatePayload).cameraZoomLevel }, 17f))
                    val position = settledLocationCameraPositionBuilder.build()

                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(it).zoom(17f).build())

                    val payload = MapCameraUpdatePayload(cameraUpdate,
                        LatLng.fromGoogle(it),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position))
                    postAction(UiAction("map_camera_update_action", payload))
                    postAction(UiAction("set_keyboard_visibility_action", false))
                }
            }

            // Opens the timetable screen for the destination POI under request code 15, and
            // handleActivityResult handles what it returns. The POI is read from currentState
            // rather than newState, and a missing POI is passed on as null.
            isCurrentStateEntered(DestinationPoiPublicTransportWithTimetableSelectedState::class.java) || isCurrentStateEntered(DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java) -> {
                val timetableAvailablePoiEntity = ObjectUtils.resolveOrNull { (currentState as IdleState<*>).statePayload.destinationPoiEntity }
                val stopPoints = EntityUtils.isDropoffTransitTimetableReadOnly(timetableAvailablePoiEntity)
                val selectionIntent = PublicTransportTimetableActivity.createIntent(getApplication<Application>(), timetableAvailablePoiEntity, timetableAvailablePoiEntity?.latLng, timetableAvailablePoiEntity?.latLng, stopPoints, false)
                postAction(UiAction("start_activity", IntentViewActionPayload(selectionIntent, 15)))
            }
            // The origin variant passes fixed true values for the last two arguments instead of
            // the dropoff read-only check. On RESULT_OK with SetOriginState current,
            // handleActivityResult re-dispatches the origin POI.
            isCurrentStateEntered(OriginPoiPublicTransportWithTimetableSelectedState::class.java) || isCurrentStateEntered(OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java) -> {
                val timetableAvailablePoiEntity = ObjectUtils.resolveOrNull { (currentState as IdleState<*>).statePayload.originPoiEntity }
                val selectionIntent = PublicTransportTimetableActivity.createIntent(getApplication<Application>(), timetableAvailablePoiEntity, timetableAvailablePoiEntity?.latLng, timetableAvailablePoiEntity?.latLng, true, true)
                //public transport timetables
                postAction(UiAction("start_activity", IntentViewActionPayload(selectionIntent, 15)))
            }

            // Checked only on entry. SetOriginState and SetDestinationMovingToOriginPoiMarkerState
            // animate to the origin POI, and every other state implementing the interface animates
            // to the destination POI. The finish and cancel events carry a POI MarkerClickPayload.
            // Nothing is posted without a map location, but a missing POI still goes through as
            // null.
            newState is MapMovingToPoiStateInterface && isStateEntered -> {
                val targetPoiEntity = ObjectUtils.resolveOrNull {
                    when (newState) {
                        is SetOriginState, is SetDestinationMovingToOriginPoiMarkerState -> (newState.payload as IdleStatePayload).originPoiEntity
                        else -> (newState.payload as IdleStatePayload).destinationPoiEntity
                    }
                }

                val targetLatling = ObjectUtils.resolveOrNull { (newState.payload as IdleStatePayload).currentMapLocation }
                if (targetLatling != null) {
                    val markerClickPayload = MarkerClickPayload(MapMarkerType.POI, 0, null, targetPoiEntity, null)
                    val settledLocationCameraPositionBuilder = CameraPosition.Builder()
                        .target(GeoUtils.toGoogleLatLngFromLatLng(targetLatling))
                        .zoom(resolveOrDefault({ (newState.payload as IdleStatePayload).cameraZoomLevel }, 17f))

                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(settledLocationCameraPositionBuilder.build())

                    val payload = MapCameraUpdatePayload(cameraUpdate,
                        targetLatling,
                        Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload),
                        Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload))
                    postAction(UiAction("map_camera_update_action", payload))
                }
            }

            // Manual-selection moves center on currentMapLocation at the payload zoom, or 17, use
            // that same position in the finish and cancel events, and then hide the keyboard.
            newState is MapMovingToManualSelectionStateInterface && isStateEntered -> {
                val statePayload = newState.payload as IdleStatePayload
                val targetLatling = ObjectUtils.resolveOrNull { statePayload.currentMapLocation }

                val settledLocationCameraPositionBuilder = CameraPosition.Builder()
                    .target(GeoUtils.toGoogleLatLngFromLatLng(targetLatling))
                    .zoom(resolveOrDefault({ statePayload.cameraZoomLevel }, 17f))
                val position = settledLocationCameraPositionBuilder.build()
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(position)

                val payload = MapCameraUpdatePayload(cameraUpdate,
                    targetLatling,
                    Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                    Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position))
                postAction(UiAction("map_camera_update_action", payload))
                postAction(UiAction("set_keyboard_visibility_action", false))
            }

            // Any of the four POI-selected states opens the change-type bottom view in its POI
            // selection mode.
            isCurrentStateEntered(OriginPoiMarkerSelectedState::class.java) || isCurrentStateEntered(OriginOnMapPoiMarkerSelectedState::class.java) || isCurrentStateEntered(DestinationPoiMarkerSelectedState::class.java) || isCurrentStateEntered(DestinationOnMapPoiMarkerSelectedState::class.java) -> {
                postAction(UiAction("show_change_plus_one_types_view_action", AddressBottomView.ViewType.POI_SELECTION))
            }

            // Besides the three listed states, any entered state where currentState implements
            // MovingToFavoriteMarkerInterface also takes this branch.
            isCurrentStateEntered(SetOriginMovingToFavoriteMarkerState::class.java) || isCurrentStateEntered(SetDestinationMovingToFavoriteMarkerState::class.java) || isCurrentStateEntered(SetDestinationMovingToOriginFavoriteMarkerState::class.java) || (currentState is MovingToFavoriteMarkerInterface && isStateEntered) -> {
                // Uses the origin favorite for SetOriginMovingToFavoriteMarkerState (an instance
                // check, so subclasses count too) and for an entered
                // SetDestinationMovingToOriginFavoriteMarkerState, and the destination favorite
                // otherwise.
                val settledLocationFavorite = if (newState is SetOriginMovingToFavoriteMarkerState || isCurrentStateEntered(SetDestinationMovingToOriginFavoriteMarkerState::class.java)) {
                    ObjectUtils.resolveOrNull { (newState.payload as IdleStatePayload).originFavorite }
                } else {
                    ObjectUtils.resolveOrNull { (newState.payload as IdleStatePayload).destinationFavorite }
                }
                val targetLatLng = ObjectUtils.resolveOrNull { settledLocationFavorite?.latLng }

                // Both the favorite and its coordinates are required, otherwise nothing is posted.
                // The marker payload carries the favorite and its type into the finish and cancel
                // events.
                if (targetLatLng != null && settledLocationFavorite != null) {
                    val markerClickPayload = MarkerClickPayload(MapMarkerType.FAVORITE, settledLocationFavorite.type, null, null, settledLocationFavorite)
                    val settledLocationCameraPositionBuilder = CameraPosition.Builder()
                        .target(GeoUtils.toGoogleLatLngFromLatLng(targetLatLng))
                        .zoom(resolveOrDefault({ (newState.payload as IdleStatePayload).cameraZoomLevel }, 17f))

                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(settledLocationCameraPositionBuilder.build())

                    val payload = MapCameraUpdatePayload(cameraUpdate,
                        targetLatLng,
                        Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload),
                        Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload))
                    postAction(UiAction("map_camera_update_action", payload))
                }
            }

            // Entering these editing states refreshes the location view against the payload's map
            // location. statePayload is cast without a guard, so these states must carry an
            // IdleStatePayload.
            isCurrentStateEntered(SetOriginState::class.java) || isCurrentStateEntered(SetDestinationState::class.java) || isCurrentStateEntered(SetOriginMapMovingState::class.java) || isCurrentStateEntered(SetDestinationMapMovingState::class.java) || isCurrentStateEntered(SetOnMapDestinationState::class.java) -> {
                val statePayload = newState.statePayload as IdleStatePayload
                updateLocationVisibility(null, statePayload.currentMapLocation)
            }


            // Leaving the idle flow recomputes with both arguments null, so the device fix comes
            // from LocationTracker and the map location from currentState.
            previousState is IdleState<*> && newState !is IdleState<*> -> {
                updateLocationVisibility(null, null)
            }

            // Any entered state implementing RefreshEmailVerificationStateInterface starts the
            // account fetch, and that fetch's listeners dispatch the event that ends the refresh.
            isStateEntered && newState is RefreshEmailVerificationStateInterface<*> -> {
                callGetAccount()
            }
        }

        // An exact-class check, made on every notification for these two states and not only on
        // entry. It runs after the when, so it also runs when a branch above has already handled
        // the state.
        if (newState.javaClass == SetDestinationState::class.java || newState.javaClass == SetOriginState::class.java) {
            val statePayload = newState.statePayload as IdleStatePayload
            if (statePayload.isReadyForProposal) {
                when {
                    // If the origin lies inside a manual-selection polygon and has not been
                    // selected manually, manual origin selection is shown first; otherwise the
                    // destination is reported ready. Example: an origin inside a polygon with
                    // isOriginManuallySelected false dispatches
                    // ShowOriginManualSelectionBeforeProposalEvent, and once the flag is true the
                    // same origin proceeds to DestinationIsReadyForProposalEvent.
                    repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(statePayload.originLatLng.googleStyleLatLng) != null && !statePayload.isOriginManuallySelected -> {
                        stateMachine.dispatch(Event.Builder(ShowOriginManualSelectionBeforeProposalEvent::class.java))
                    }

                    else -> {
                        dispatchEvent(DestinationIsReadyForProposalEvent::class.java)
                    }
                }

            }
        }

        // Defaults to false; otherwise it reads the current idle payload's isActivePersonaChanged
        // flag through ActivePersonaChangedSupplier. It is evaluated on each notification, so the
        // sync below repeats on every state change for as long as the flag stays set.
        val getActivePersonaChanged = resolveCurrentStateClass(IdleState::class.java, ActivePersonaChangedSupplier, false)

        if (getActivePersonaChanged) {
            CitySynchronizer.syncFeatureToggles(getApplication<Application>())
            // Any APIError from the configuration fetch, not only an authentication error, is
            // dispatched as AuthErrorEvent.
            CitySynchronizer.fetchConfigurations(getApplication<Application>(), object : EmptyConfigurationListener() {
                override fun onError(apiError: APIError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
                }
            })
        }

    }

    /**
     * 15 is the timetable screen launched from onStateChanged, and 5 is handled below by ending
     * the add-favorite flow.
     */
    override fun getRequestCodes(): List<Int> {
        return listOf(15, 5)
    }

    /**
     * Returns true only for request code 15 with RESULT_OK, and the base handler's return value is
     * ignored. Code 5 ends the add-favorite flow whatever the result code, and a cancelled
     * timetable dismisses the POI selection animation.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        super.handleActivityResult(requestCode, resultCode, data)

        val isDismissed = when (requestCode) {
            5 -> {
                dispatchEvent(AddedFavoriteFinishedEvent::class.java)
                false
            }

            15 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // On the origin screen the selected origin POI is re-dispatched as
                    // PoiSelectedEvent instead of moving on to a proposal.
                    if (currentState is SetOriginState) {
                        val originPoiEntity = (currentState?.payload as IdleStatePayload).originPoiEntity
                        stateMachine.dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(originPoiEntity))
                    } else {
                        // Missing data or missing extras give -1 for both timestamps and 0 for the
                        // walking time. The code treats the timestamps as milliseconds and the
                        // walking time as seconds.
                        val rideStartTimestamp = data?.getLongExtra("public_transport_ride_timestamp", -1L) ?: -1L
                        val requestedPickupTS = data?.getLongExtra("public_transport_ride_end_timestamp", -1L) ?: -1L
                        val walkingTimeToSt = data?.getLongExtra("walking_time_to_wlp", 0L) ?: 0L
                        val params = HashMap<String, String>().apply {
                            // A positive departure time logs the timetable usage as
                            // departure_option, and anything else logs it as manual.
                            put("timetable_usage", if (rideStartTimestamp > 0) "departure_option" else "manual")
                            put("from_ts", rideStartTimestamp.toString())
                            put("to_ts", requestedPickupTS.toString())
                        }
                        AnalyticsContext.getInstance().addParametersToLog(PrescheduleTimeslotsAnalytics::class.java, params)
                        // The pickup time is the departure time minus the walking time. Example: a
                        // departure of 1,000,000 ms and 300 s of walking give 1,000,000 − 300,000
                        // = 700,000. With no positive departure time the payload carries null.
                        val requestedPickupTimestamp = if (rideStartTimestamp > 0) rideStartTimestamp - TimeUnit.SECONDS.toMillis(walkingTimeToSt) else null
                        dispatchEventWithPayload(DestinationIsReadyForProposalEvent::class.java, PublicTransportTimeTableSelectionPayload(requestedPickupTimestamp))
                    }

                    true
                } else {
                    dispatchEvent(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
                    false
                }
            }

            else -> {
                false
            }
        }

        return isDismissed
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(IdleViewModel3::class.java)

        /**
         * Returns true only for a gap strictly greater than 5 m, since distanceTo measures meters.
         * A null device fix falls back to exactly 5, which fails the strict comparison. Example: a
         * 12 m gap returns true, while exactly 5 m returns false.
         */
        private fun isDistanceBeyondThreshold(first: Location?, second: Location?): Boolean {
            val miniumumMoveDist = 5f
            // a missing map location never counts as a move beyond the threshold
            return second != null && ((first?.distanceTo(second) ?: miniumumMoveDist) > miniumumMoveDist)
        }
    }
}
