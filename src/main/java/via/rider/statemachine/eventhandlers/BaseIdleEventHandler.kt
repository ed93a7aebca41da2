/*
 * Builds the idle states, and their IdleStatePayload, that idle event handlers move to.
 * restorePreviousIdleState rebuilds an IdleState saved under a fixed key, and otherwise falls back
 * to resetPickup. resetPickup builds the after-proposal state class with a payload from
 * buildIdlePayload. buildIdlePayload takes the core payload from the current state, else from the
 * latest SetOriginState or SetDestinationState in history, else starts at the default location,
 * then clears the destination, selection flags, camera and markers. The ride manager's
 * dropoff-first flag picks between the origin and destination classes in both places.
 */
package via.rider.statemachine.eventhandlers

import com.google.android.material.bottomsheet.BottomSheetBehavior
import via.rider.callbacks.CorePayloadProvider
import via.rider.frontend.entity.location.LatLng
import via.rider.locator.RepositoryProvider
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.feedback.RideFeedbackState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.util.GeoUtils
import via.rider.util.LocationTracker
import via.statemachine.State
import via.statemachine.StateMachine

abstract class BaseIdleEventHandler(stateMachine: StateMachine) : AbstractEventHandler(stateMachine) {
    /**
     * Assigned in init from the RepositoryProvider singleton, so it is set before any method can
     * read it.
     */
    private lateinit var repositoriesContainer: RepositoryProvider

    init {
        setRepositoriesContainer(RepositoryProvider.getInstance())
    }

    fun getRepositoriesContainer(): RepositoryProvider {
        return repositoriesContainer
    }

    // Goes back to the idle state saved before the proposal, or resets the pickup if there is none
    fun restorePreviousIdleState(state: State<*>): State<*> {
        // Any result that is not an IdleState, including null, goes to resetPickup instead.
        val previousState = stateMachine.popSavedPreviousStateByKey<State<*>>("CLICK_SET_ADDRESS_BEFORE_PROPOSAL_STATE_KEY")

        return if (previousState is IdleState<*>) {
            val payload = previousState.payload
            // The new state has the saved state's own class and carries the same payload object.
            stateMachine.buildState(
                State.builder(
                    previousState.javaClass
                )
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else {
            resetPickup(state)
        }
    }

    /**
     * Origin fields are left untouched, so the pickup survives; destination, manual-selection
     * flags, zoom and bottom sheet go back to their defaults.
     */
    private fun resetPayload(payload: IdleStatePayload, resetPassengers: Boolean) {
        payload.destinationLatLng = null
        payload.destinationAddress = null
        payload.destinationPoiEntity = null
        payload.setIsOriginManuallySelected(false)
        payload.setIsDestinationManuallySelected(false)
        payload.cameraZoomLevel = 17f
        payload.bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
        // Passengers go back to 1 with 0 plus-one items, and the session is reset, only when the
        // caller asks for it.
        if (resetPassengers) {
            payload.passengersCount = 1
            payload.plusOneTypesItemsCount = 0
            repositoriesContainer.sessionManager.reset()
        }
        payload.clearMarkers()
    }

    /**
     * With the default resetPassengers of false, the passenger count and the session stay as they
     * were.
     */
    fun resetPickup(state: State<*>, resetPassengers: Boolean = false) : State<*>{
        return buildState(
            afterProposalStateClass,
            buildIdlePayload(state, resetPassengers),
            false
        )
    }

    private fun setRepositoriesContainer(repositoriesContainer: RepositoryProvider) {
        this.repositoriesContainer = repositoriesContainer
    }

    /**
     * The getter runs on every access, so it follows the current flag: false gives
     * SetOriginAfterProposalState and true gives SetDestinationAfterProposalState.
     */
    protected val afterProposalStateClass get() : Class<out State<*>> =
        when (repositoriesContainer.rideManager.isDropoffFirstEnabled) {
            false -> {
                SetOriginAfterProposalState::class.java
            }
            true -> {
                SetDestinationAfterProposalState::class.java
            }
        }

    protected fun buildIdlePayload(state: State<*>, resetPassengers: Boolean): IdleStatePayload {
        val idlePayload: IdleStatePayload
        if (state.statePayload is CorePayloadProvider) {
            idlePayload = IdleStatePayload((state.statePayload as CorePayloadProvider).corePayload)
        } else {
            // The state's payload has no core payload, so the latest origin or destination state
            // in history is used, chosen by the same flag.
            val stateClassType: Class<*> =
                when (repositoriesContainer.rideManager.isDropoffFirstEnabled) {
                    false -> SetOriginState::class.java
                    true -> SetDestinationState::class.java
                }

            val setOriginState = stateMachine.getStateInHistoryByClassType(stateClassType as Class<State<*>>) as IdleState<*>?

            idlePayload = when (setOriginState) {
                // If no such state is in history, the payload starts fresh with its origin at the
                // default location.
                null -> {
                    IdleStatePayload().apply {
                        originLatLng = getDefaultLocation()
                    }
                }
                else -> {
                    // The cast throws if the found state's payload is not a CorePayloadProvider.
                    IdleStatePayload((setOriginState.statePayload as CorePayloadProvider).corePayload)
                }
            }
        }
        // The reset runs after copying, whichever of the three sources supplied the payload.
        resetPayload(idlePayload, resetPassengers)
        idlePayload.isReadyForProposal = false
        val isOriginSet = idlePayload.originLatLng != null
        // Only a RideFeedbackState source gets a default origin here; for example, a copied core
        // payload with a null origin from any other state keeps its null origin.
        if (!isOriginSet && state is RideFeedbackState) {
            idlePayload.originLatLng = getDefaultLocation()
        }
        return idlePayload
    }

    /**
     * Combines the LocationTracker singleton with the city held by the city repository.
     */
    fun getDefaultLocation(): LatLng = GeoUtils.getCurrentOrFallbackLatLng(
        LocationTracker.getInstance(), repositoriesContainer.cityRepository.city
    )
}

/** The handlers built on this class read the repositories as a property. */
internal val BaseIdleEventHandler.repositoriesContainer: RepositoryProvider
    get() = getRepositoriesContainer()
