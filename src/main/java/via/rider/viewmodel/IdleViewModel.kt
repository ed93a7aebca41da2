/*
 * Builds the display values for the idle screen's address bubble and map marker from the state
 * machine's current IdleState: hint and label text, colors, arrow and marker icons, and bubble
 * visibility and animation. Most of these depend on two derived flags. isCurrentLocationFlow
 * decides between pickup and destination from the state class and the ride manager's dropoff-first
 * setting, and isInZone is read from the state payload. Each property is recomputed on every read,
 * and only currentState is kept between reads. The private mapper objects at the bottom pull
 * values from the payload and are passed to the inherited resolve helpers. onBubbleClick uses the
 * same flag to send either an origin click event or a destination click event.
 */
package via.rider.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import app.viewmodel.BaseViewModel
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.configurations.CustomIcon
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.SelectorDrawables
import via.statemachine.Event

class IdleViewModel(application: Application) :
    BaseRiderViewModel<IdleState<*>>(application) {
    /**
     * The pickup flow shows the origin address, which falls back to pickup_default_address.
     * Otherwise it shows the destination address, which falls back to the
     * where_would_you_like_to_go prompt.
     */
    val hintText: String
        get() = if (isCurrentLocationFlow) originHintText else whereToGoText
    val textColor: Int
        get() = if (isInZone) R.color.color_grey100 else R.color.color_grey70
    val typefaceName: String
        get() = ViaRiderApplication.getInstance().getLocalizedResources()
            .getString(R.string.typeface_regular)
    val labelText: String
        get() = if (isCurrentLocationFlow) ViaRiderApplication.getInstance().getLocalizedResources()
            .getString(R.string.current_location) else ViaRiderApplication.getInstance().getLocalizedResources()
            .getString(R.string.destination)

    /**
     * Out of zone this is always grey100, whatever the flow. In zone, pickup uses colorPrimary and
     * destination uses colorAccent.
     */
    val bubbleTextColor: Int
        get() {
            return if (!isInZone) {
                R.color.color_grey100
            } else {
                if (isCurrentLocationFlow) R.color.colorPrimary else R.color.colorAccent
            }
        }
    /**
     * Flow and zone together pick one of four icons. For example, pickup flow while out of zone
     * gives ic_right_up, and destination flow while in zone gives ic_do_right_down.
     */
    val arrowIcon: Int
        @DrawableRes
        get() {
            return if (isCurrentLocationFlow) {
                if (isInZone) R.drawable.ic_pu_right_up else R.drawable.ic_right_up
            } else {
                if (isInZone) R.drawable.ic_do_right_down else R.drawable.ic_right_down
            }
        }
    /**
     * When bubbleVisibility is anything other than VISIBLE, this returns plain GONE and the class
     * lists are never consulted. Otherwise the two class lists, VisibleAnimationGetter (whose
     * result is always ANIMATE_VISIBLE) and ANIMATE_GONE are handed to
     * resolveProtectedMatchOrDefault.
     */
    val bubbleAnimation: AnimatedVisibility
        get() = if (bubbleVisibility == View.VISIBLE) {
            resolveProtectedMatchOrDefault(
                listOf(
                    SetOriginState::class.java,
                    SetDestinationState::class.java,
                    SetOnMapOriginState::class.java,
                    SetOnMapDestinationState::class.java
                ),
                listOf(
                    SetDestinationMapMovingState::class.java,
                    SetOriginMapMovingState::class.java,
                    SetOnMapDestinationMapMovingState::class.java,
                    SetOnMapOriginMapMovingState::class.java,
                    EditOriginAddressState::class.java,
                    EditDestinationAddressState::class.java
                ),
                VisibleAnimationGetter,
                AnimatedVisibility.ANIMATE_GONE
            )
        } else AnimatedVisibility.GONE
    /**
     * The checks run in order, so the pickup flow wins. A SetDestinationState with dropoff-first
     * enabled gets ORIGIN_PIN, not DESTINATION_PIN. Only these two cases build a selector with the
     * disabled marker. A null state and every other state get the disabled marker alone.
     */
    val markerIcon: Drawable
        get() {
            return if (currentState != null) {
                if (isCurrentLocationFlow) {
                    SelectorDrawables.createSelector(
                        SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN),
                        SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                    )
                } else if (currentState is SetDestinationState) {
                    SelectorDrawables.createSelector(
                        SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DESTINATION_PIN),
                        SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                    )
                } else {
                    SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                }
            } else {
                SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
            }
        }
    /**
     * ViewVisibleGetter always yields VISIBLE, and View.GONE is the value passed alongside it for
     * IdleState resolution.
     */
    val bubbleVisibility: Int
        get() = resolveCurrentStateClass(IdleState::class.java, ViewVisibleGetter, View.GONE)
    /**
     * The payload flag is resolved only for SetOriginState and SetDestinationState, with false
     * passed as the default. Both textColor and bubbleTextColor depend on this result.
     */
    val isInZone: Boolean
        get() = resolveAnyStateOrDefault(
            listOf(
                SetOriginState::class.java,
                SetDestinationState::class.java
            ), OriginDestinationInZoneGetter, false
        )
    /**
     * This is true for any current state that implements MapMovingStateInterface, whatever its
     * concrete class.
     */
    val isMapMoving: Boolean
        get() = currentState is MapMovingStateInterface<*>
    /**
     * The prompt string appears twice: once as the default passed here and once inside
     * WhereToGoTextResolver, which uses it when the address is null or empty.
     */
    private val whereToGoText: String
        private get() = resolveCurrentStateClass(
            IdleState::class.java,
            WhereToGoTextResolver,
            ViaRiderApplication.getInstance().getLocalizedResources()
                .getString(R.string.where_would_you_like_to_go)
        )
    private val originHintText: String
        /**
         * The default passed here is an empty string, but OriginTextResolver itself replaces a
         * null or empty origin with pickup_default_address.
         */
        private get() = resolveCurrentStateClass(IdleState::class.java, OriginTextResolver, "")
    /**
     * This reads the same payload field as isInZone, but the resolution goes through IdleState as
     * a whole rather than the two listed state classes.
     */
    val isInIdleInZone: Boolean
        get() = resolveCurrentStateClass(IdleState::class.java, IdleInZoneGetter, false)

    // Whether the bubble refers to the pickup point rather than the destination.
    private val isCurrentLocationFlow: Boolean
        /**
         * The result is true when the state is non-null and either of two conditions holds. The
         * first needs dropoff-first enabled and a state whose class is exactly SetDestinationState
         * or SetDestinationMapMovingState, or which is an instance of either of the two refresh or
         * WAV states. The second is that the state is an instance of any of the seven listed
         * classes, whatever the dropoff-first setting.
         */
        private get() {
            val currentState = currentState as IdleState<*>?
            return (currentState != null && (repositoriesContainer.rideManager
                .isDropoffFirstEnabled && (currentState.javaClass == SetDestinationState::class.java ||
                    currentState.javaClass == SetDestinationMapMovingState::class.java || ObjectUtils.isInstanceOfAny(
                    currentState,
                    RefreshEmailVerificationSetDestinationState::class.java,
                    RequestingWavToggleInDestinationState::class.java
                )) || ObjectUtils.isInstanceOfAny(
                currentState,
                SetOriginState::class.java,
                SetDestinationMovingToOriginFavoriteMarkerState::class.java,
                SetDestinationAfterProposalState::class.java,
                SetDestinationMovingToOriginCurrentLocationState::class.java,
                IdleChangePlusOneTypesState::class.java,
                SetDestinationMovingToOriginPoiMarkerState::class.java,
                SetOnMapDestinationMovingToOriginManualSelectionState::class.java
            )))
        }

    /**
     * The event type is chosen from the flow flag at the moment of the click, so the same bubble
     * can open origin or destination editing depending on the current state.
     */
    fun onBubbleClick(view: View?) {
        if (isCurrentLocationFlow) {
            stateMachine.dispatch(
                Event.Builder<Event<*>>(
                    ClickOriginAddressBubbleViewEvent::class.java
                )
            )
        } else {
            stateMachine.dispatch(
                Event.Builder<Event<*>>(
                    ClickDestinationAddressBubbleViewEvent::class.java
                )
            )
        }
    }

    /**
     * The destination's default address is read through a Supplier handed to
     * ObjectUtils.resolveOrNull. A null result, or an empty string with length 0, is replaced by
     * the localized where_would_you_like_to_go prompt.
     */
    private object WhereToGoTextResolver : BaseViewModel.StateMapper<IdleState<*>, String> {
        override fun apply(state: IdleState<*>): String {
            var destinationValue =
                ObjectUtils.resolveOrNull(DestinationAddressSupplier(state))
            if (destinationValue == null || destinationValue.length == 0) {
                destinationValue = ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.where_would_you_like_to_go)
            }
            return destinationValue
        }

        /**
         * The supplier defers the chained payload.destinationAddress.defaultAddress read until
         * ObjectUtils.resolveOrNull calls get.
         */
        private class DestinationAddressSupplier(private val state: IdleState<*>) :
            Supplier<String> {
            override fun get(): String? = state.payload.destinationAddress.defaultAddress
        }
    }

    /**
     * This reads statePayload.isInZone. The body is identical to IdleInZoneGetter, but isInZone
     * reaches it through the two listed state classes only.
     */
    private object OriginDestinationInZoneGetter : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
        override fun apply(castState: IdleState<*>): Boolean {
            return castState.statePayload.isInZone
        }
    }

    private object IdleInZoneGetter : BaseViewModel.StateMapper<IdleState<*>, Boolean> {
        override fun apply(castState: IdleState<*>): Boolean {
            return castState.statePayload.isInZone
        }
    }

    /**
     * This mirrors WhereToGoTextResolver for the origin. A null or empty origin default address
     * becomes the localized pickup_default_address string.
     */
    private object OriginTextResolver : BaseViewModel.StateMapper<IdleState<*>, String> {
        override fun apply(state: IdleState<*>): String {
            var originValue =
                ObjectUtils.resolveOrNull(OriginAddressSupplier(state))
            if (originValue == null || originValue.length == 0) {
                originValue = ViaRiderApplication.getInstance().getLocalizedResources()
                    .getString(R.string.pickup_default_address)
            }
            return originValue
        }

        private class OriginAddressSupplier(private val state: IdleState<*>) :
            Supplier<String> {
            override fun get(): String? = state.payload.originAddress.defaultAddress
        }
    }

    /**
     * The state is ignored and ANIMATE_VISIBLE is always returned, so whatever selects this mapper
     * decides the outcome.
     */
    private object VisibleAnimationGetter : BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {
        override fun apply(castState: IdleState<*>): AnimatedVisibility {
            return AnimatedVisibility.ANIMATE_VISIBLE
        }
    }

    /**
     * The state is ignored and View.VISIBLE is always returned.
     */
    private object ViewVisibleGetter : BaseViewModel.StateMapper<IdleState<*>, Int> {
        override fun apply(castState: IdleState<*>): Int {
            return View.VISIBLE
        }
    }

    companion object {
        private val LOG = ViaLogger.getLogger(IdleViewModel::class.java)
    }
}
