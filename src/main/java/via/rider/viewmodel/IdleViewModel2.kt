/*
 * Exposes text, visibility, colour and enabled flags for the pickup and drop-off buttons of the
 * map-pin selection screen, and turns button clicks into state machine events. Every getter reads
 * the current state of the inherited state machine when it is called, so values change as the
 * machine moves between SetOriginState, SetDestinationState and other IdleState types, and nothing
 * is cached. Most getters pass a mapper and a fallback value to resolveCurrentStateClass. The
 * in-zone flag of the current payload picks between the normal and the out-of-zone variants. Click
 * handlers clear the stored location type, record the analytics selection option and dispatch an
 * event that carries the current map location.
 */
package via.rider.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorRes
import androidx.lifecycle.Observer
import app.viewmodel.BaseViewModel
import com.leanplum.Leanplum
import hall.georgia.R
import via.rider.LocationTypeHolder
import via.rider.ViaRiderApplication
import via.rider.frontend.error.AuthError
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlatformConfigManager
import via.rider.model.AddressType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.statemachine.Event

class IdleViewModel2(application: Application) : BaseRiderViewModel<IdleState<*>>(application) {
    /**
     * Null until setCameraAnimationObserver supplies one, and that setter can set it back to null.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams?>? = null

    /**
     * Payload of the current state when it resolves as an IdleState, otherwise a new
     * IdleStatePayload wrapping a fresh CorePayload(). The getter runs on every read, so two reads
     * can return two different objects.
     */
    private val idleStatePayloadOrDefault: IdleStatePayload
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            IdlePayloadGetter, IdleStatePayload(CorePayload())
        )

    private val isPayloadInZone: Boolean
        get() {
            // Reads the payload straight from getState() rather than through
            // resolveCurrentStateClass, so no fallback payload applies here. Every in-zone check
            // in this class goes through this getter.
            val basePayload: IdleStatePayload = getState().getPayload()
            return basePayload.isInZone()
        }

    // region Getters/Setters

    /**
     * @return [String] destination button text.
     */
    val destinationButtonText: String
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, String> {
                override fun apply(castState: IdleState<*>): String {
                    // The zone decision uses the current state's payload, not castState. Out of
                    // zone, a null or zero-length custom text from the payload falls back to the
                    // localized out_of_zone string. In zone, and whenever the mapper is not
                    // applied, the text is set_dropoff.
                    return if (!isPayloadInZone) {
                        val outOfZoneText = (castState.getPayload() as IdleStatePayload).getOutOfZoneText()
                        if (TextUtils.isEmpty(outOfZoneText)) {
                            ViaRiderApplication.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.out_of_zone)
                        } else {
                            outOfZoneText
                        }
                    } else {
                        ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.set_dropoff)
                    }
                }
            },
            ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.set_dropoff)
        )

    /**
     * @return [AnimatedVisibility.ANIMATE_VISIBLE] if the button should be visible, otherwise [AnimatedVisibility.GONE].
     */
    fun getDestinationButtonVisibility(): AnimatedVisibility {
        // Leaves the decision entirely to the state through DestinationButtonVisibilityMapper. The
        // origin button differs, because it is also forced to GONE when out of zone.
        val result: AnimatedVisibility = resolveCurrentStateClass(
            IdleState::class.java,
            DestinationButtonVisibilityMapper, AnimatedVisibility.GONE
        )
        logger.debug("getDestinationButtonVisibility: " + (result == AnimatedVisibility.ANIMATE_VISIBLE))
        return result
    }

    /**
     * @return [View.VISIBLE] if the button should be visible, otherwise [View.GONE].
     */
    fun getOutOfZoneButtonVisibility(): Int {
        val result: Int = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, Int> {
                override fun apply(state: IdleState<*>?): Int {
                    // This is the inverse of the zone flag, so this button is shown exactly when
                    // getOriginButtonVisibility is forced to GONE for being out of zone.
                    return if (!isPayloadInZone) View.VISIBLE else View.GONE
                }
            }, View.GONE
        )
        logger.debug("getOOZButtonVisibility: " + (result == View.VISIBLE))
        return result
    }

    /**
     * @return proper out of zone arrow drawable.
     */
    val outOfZoneArrowDrawable: Drawable
        get() = if (isOriginState) {
            // The arrow and the colour both depend on isOriginState. Any state that is not a
            // SetOriginState, including states that are not IdleState at all, gets the destination
            // variants.
            this.getApplication<Application>().getResources().getDrawable(R.drawable.ic_origin_ooz_arrow, null)
        } else {
            this.getApplication<Application>().getResources()
                .getDrawable(R.drawable.ic_destination_ooz_arrow, null)
        }

    /**
     * @return proper color resource id depending on the state.
     */
    @ColorRes
    fun getOutOfZoneButtonColor(): Int {
        return if (isOriginState) R.color.colorPrimary else R.color.colorAccent
    }

    /**
     * @return proper text for different [IdleState] implementations.
     */
    val originButtonText: String
        get() = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, String> {
                override fun apply(castState: IdleState<*>): String {
                    // Follows the same fallback rule as destinationButtonText. In zone, and when
                    // the mapper is not applied, the text is the localized confirm string.
                    return if (!isPayloadInZone) {
                        val outOfZoneText = castState.getPayload().getOutOfZoneText()
                        if (TextUtils.isEmpty(outOfZoneText)) {
                            ViaRiderApplication.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.out_of_zone)
                        } else {
                            outOfZoneText
                        }
                    } else {
                        ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.confirm)
                    }
                }
            },
            ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.confirm)
        )

    /**
     * @return [AnimatedVisibility.ANIMATE_VISIBLE] if the button should be visible, otherwise [AnimatedVisibility.GONE].
     */
    fun getOriginButtonVisibility(): AnimatedVisibility {
        val result: AnimatedVisibility = resolveCurrentStateClass(
            IdleState::class.java,
            object : BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {

                override fun apply(castState: IdleState<*>): AnimatedVisibility {
                    // Being out of zone overrides what the state asks for: the button is GONE even
                    // if the state would animate it in.
                    return if (isPayloadInZone) {
                        castState.getOriginButtonVisibility()
                    } else {
                        AnimatedVisibility.GONE
                    }
                }
            }, AnimatedVisibility.GONE
        )
        logger.debug("getOriginButtonVisibility: " + (result == AnimatedVisibility.ANIMATE_VISIBLE))
        return result
    }

    /**
     * @return should the set destination button be enabled.
     */
    val isSetDestinationButtonClickable: Boolean
        get() {
            // Resolved only against SetOriginState, with true as the fallback, so the destination
            // button counts as clickable whenever the mapper is not applied.
            val result: Boolean = resolveCurrentStateClass(
                SetOriginState::class.java,
                SetDestinationClickableGetter,
                true
            )
            return result
        }

    /**
     * @return should the set destination button be enabled.
     */
    val isSetDestinationEnabled: Boolean
        get() {
            // Needs both a SetDestinationState and an in-zone payload. The state is checked only
            // for its type, and the fallback is false.
            val result: Boolean = resolveCurrentStateClass(
                SetDestinationState::class.java,
                object : BaseViewModel.StateMapper<SetDestinationState<*>, Boolean> {

                    override fun apply(state: SetDestinationState<*>?): Boolean {
                        return isPayloadInZone
                    }
                }, false
            )
            return result
        }

    /**
     * @return should the set origin button be enabled.
     */
    val isSetOriginButtonClickable: Boolean
        get() {
            // Mirrors isSetDestinationButtonClickable: the flag comes from the SetOriginState
            // itself, and the fallback is true.
            val result: Boolean = resolveCurrentStateClass(

                SetOriginState::class.java,

                SetOriginClickableGetter,
                true
            )
            return result
        }

    /**
     * @return should the set origin button be enabled.
     */
    val isSetOriginEnabled: Boolean
        get() {
            // Same rule as isSetDestinationEnabled, applied to SetOriginState.
            val result: Boolean = resolveCurrentStateClass(
                SetOriginState::class.java,
                object : BaseViewModel.StateMapper<SetOriginState<*>, Boolean> {

                    override fun apply(state: SetOriginState<*>?): Boolean {
                        return isPayloadInZone
                    }
                }, false
            )
            return result
        }

    /**
     * @return [View.GONE] if the help support actions are visible, otherwise [View.VISIBLE];
     * [View.INVISIBLE] outside of [SetOnMapInterface] states.
     */
    val helpSupportVisibility: Int
        get() {
            val result =
                resolveInterfaceOrDefault(SetOnMapInterface::class.java, object : BaseViewModel.StateInterfaceMapper<SetOnMapInterface<*>, Int> {

                    override fun transform(somi: SetOnMapInterface<*>?): Int {
                        // The flag is read from idleStatePayloadOrDefault, not from the
                        // SetOnMapInterface value passed in. A matching state that is not an
                        // IdleState is therefore judged by the fallback payload.
                        return if (idleStatePayloadOrDefault
                                .getCorePayload()
                                .isHelpSupportActionsVisible()
                        ) View.GONE else View.VISIBLE
                    }
                }, View.INVISIBLE)
            return result
        }

    // endregion
    val isOriginState: Boolean
        get() = getCurrentState() is SetOriginState<*>

    // region View Click Handlers
    fun onOutOfZoneButtonClick(view: View?) {
        // Origin and destination out-of-zone clicks map to separate events. Any state other than
        // SetOriginState dispatches the destination event.
        if (isOriginState) {
            stateMachine.dispatch(Event.Builder<ClickOriginOutOfZoneButtonEvent>(ClickOriginOutOfZoneButtonEvent::class.java))
        } else {
            stateMachine.dispatch(Event.Builder<ClickDestinationOutOfZoneButtonEvent>(ClickDestinationOutOfZoneButtonEvent::class.java))
        }
    }

    /**
     * Handler for click on set destination button.
     */
    fun onSetDestinationClick(view: View?) {
        // Clears the remembered drop-off location type and tags the analytics context as a map-pin
        // choice before the event is dispatched.
        LocationTypeHolder.getInstance().clearLocationType(AddressType.DROPOFF)
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .setDropoffSelectionOption("map", "map pin")
        stateMachine.dispatch(
            Event.Builder<ClickSetDestinationEvent>(ClickSetDestinationEvent::class.java)
                .setPayload(idleStatePayloadOrDefault.getCurrentMapLocation())
        )
    }

    /**
     * Handler for set origin button click.
     */
    fun onSetOriginClick(view: View?) {
        // The payload captures the map location at the moment of the click, before anything else
        // runs.
        val payload: ClickSetOriginEventPayload = ClickSetOriginEventPayload(
            idleStatePayloadOrDefault.currentMapLocation
        )
        LocationTypeHolder.getInstance().clearLocationType(AddressType.PICKUP)
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .setPickupSelectionOption("map", "map pin")
        stateMachine.dispatch(Event.Builder<ClickSetOriginEvent>(ClickSetOriginEvent::class.java).setPayload(payload))
        // The map location is evaluated again after the dispatch. Only an AuthError is forwarded,
        // as an AuthErrorEvent; every other error, including null, is dropped.
        fetchCity(idleStatePayloadOrDefault.currentMapLocation, null, object : ErrorListener {
            override fun onErrorResponse(error: APIError?) {
                if (error is AuthError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                }
            }
        }, false)
        // The content refresh runs only when the platform config enables Leanplum.
        if (PlatformConfigManager.FrameworksHelper.isLeanplumEnabled()) {
            Leanplum.forceContentUpdate()
        }
    }

    // endregion
    fun setCameraAnimationObserver(cameraAnimationObserver: Observer<CameraAnimationParams?>?): IdleViewModel2 {
        // Returns this so the call can be chained.
        this.cameraAnimationObserver = cameraAnimationObserver
        return this
    }

    // region StateMappers
    private object DestinationButtonVisibilityMapper :
        BaseViewModel.StateMapper<IdleState<*>, AnimatedVisibility> {

        override fun apply(obj: IdleState<*>): AnimatedVisibility {
            return obj.getDestinationButtonVisibility()
        }
    }

    /**
     * The cast assumes every IdleState carries an IdleStatePayload; any other payload type throws
     * ClassCastException.
     */
    private object IdlePayloadGetter : BaseViewModel.StateMapper<IdleState<*>, IdleStatePayload> {

        override fun apply(castState: IdleState<*>): IdleStatePayload {
            return castState.getPayload() as IdleStatePayload
        }
    }

    /**
     * Reads the state's own clickable flag for the destination button. Like the other mapper
     * objects here, it holds no state and is shared across calls.
     */
    private object SetDestinationClickableGetter :
        BaseViewModel.StateMapper<SetOriginState<*>, Boolean> {

        override fun apply(obj: SetOriginState<*>): Boolean {
            return obj.getSetDestinationButtonClickable()
        }
    }

    private object SetOriginClickableGetter : BaseViewModel.StateMapper<SetOriginState<*>, Boolean> {

        override fun apply(obj: SetOriginState<*>): Boolean {
            return obj.getSetOriginButtonClickable()
        }
    } // endregion

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(IdleViewModel2::class.java)
    }
}
