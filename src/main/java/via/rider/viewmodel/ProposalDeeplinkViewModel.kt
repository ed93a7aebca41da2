/*
 * Runs the proposal deeplink step of the trip state machine. On entering
 * ProcessingProposalDeeplinkState, the deeplink from the idle payload is resolved on an IO thread.
 * The result comes back on the main thread as ProposalDeeplinkIsReadyEvent, or as
 * ProposalDeeplinkErrorEvent on failure. AuthErrorState instead posts the no-credentials UI action
 * carrying the state's payload. As a TransitionProvider, it maps the OK button of the
 * ProposalDeeplinkErrorState alert to a reset event. progressVisibility derives the map marker
 * progress animation visibility from the current state.
 */
package via.rider.viewmodel

import android.app.Application
import android.view.View.GONE
import android.view.View.VISIBLE
import app.viewmodel.BaseViewModel
import app.viewmodel.TransitionProvider
import app.viewmodel.TransitionResolver
import app.viewmodel.UiAction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import via.rider.infra.logging.ViaLogger
import via.rider.frontend.entity.ride.ProposalType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.util.ProposalDeeplinkResolver
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

class ProposalDeeplinkViewModel(application: Application) :
    BaseRiderViewModel<BaseRiderTripState<*>>(application), TransitionProvider {
    /**
     * Holds the resolution subscriptions so onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()

    /*
        Proposal deeplink
     */
    private fun prepareDeeplink(
        newState: State<*>, proposalDeeplink: ProposalDeeplinkWrapper?
    ) {
        if (proposalDeeplink != null) {
            // The new state's payload is cast to IdleStatePayload without a check, so the resolver
            // gets the map location saved in the idle payload.
            disposables.add(
                ProposalDeeplinkResolver(
                    getApplication<Application>(),
                    proposalDeeplink,
                    (newState.statePayload as IdleStatePayload).currentMapLocation
                ).resolve().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ preparedDeeplink: ProposalDeeplinkWrapper ->
                        dispatchEventWithPayload(
                            ProposalDeeplinkIsReadyEvent::class.java, preparedDeeplink
                        )
                    }) { ex: Throwable ->
                        dispatchEventWithPayload(
                            ProposalDeeplinkErrorEvent::class.java,
                            ex
                        )
                    })
        } else {
            // A missing deeplink is reported as an error event too, so the machine still receives
            // an event after entering the processing state.
            dispatchEventWithPayload(
                ProposalDeeplinkErrorEvent::class.java,
                NullPointerException("Proposal deeplink is null")
            )
        }
    }

    /*
       States change
    */ override fun onStateChanged(
        newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType?
    ) {
        // The base handling runs first; the checks below only add deeplink and auth behavior on
        // top of it.
        super.onStateChanged(newState, previousState, stateChangeType)

        if (newState is AuthErrorState) {
            postAction(UiAction("no_auth_credentials_action",
                (newState as? AuthErrorState)?.payload))
        } else if (isCurrentStateEntered(ProcessingProposalDeeplinkState::class.java)) {
            // A payload of another type yields null here, which prepareDeeplink turns into an
            // error event.
            val proposalDeeplink: ProposalDeeplinkWrapper? =
                (newState.statePayload as? IdleStatePayload)?.proposalDeeplink
            prepareDeeplink(newState, proposalDeeplink)
        }
    }

    /**
     * Matches the exact class, so subclasses of ProposalDeeplinkErrorState get no positive event.
     */
    override fun getPositiveEventType(fromState: State<*>): Class<out Event<*>>? {
        return if (fromState.javaClass == ProposalDeeplinkErrorState::class.java) {
            ProposalDeeplinkResetOriginErrorOkBtnEvent::class.java
        } else null
    }

    /**
     * No state defines a negative-button event.
     */
    override fun getNegativeEventType(
        fromState: State<*>?
    ): Class<out Event<Any?>>? = null

    override fun getPositivePayload(
        fromState: State<*>?, payloadType: Class<out Event<*>>?
    ): Any? = TransitionResolver.resolveExitValue(this, fromState, payloadType)

    override fun getNegativePayload(
        fromState: State<*>?, payloadType: Class<out Event<*>>?
    ): Any? = TransitionResolver.resolveEnterValue(this, fromState, payloadType)

    /**
     * Disposing stops pending resolutions from dispatching events after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Only the deeplink error state is shown as an alert.
     */
    override fun getAlertStates(): List<Class<*>>? {
        return listOf(ProposalDeeplinkErrorState::class.java)
    }

    val progressVisibility: Int
        get() {
            // Branches are tried in order, so the two request states are matched before the
            // general ProposalState branch. For example, a PENDING proposal in
            // RequestingAcceptProposalState gives GONE, while a non-pending one without booking
            // confirmation uses the state's own visibility.
            return when (val currentState = state) {
                is RequestingAcceptProposalState -> ifStateReturnOrElse(
                    RequestingAcceptProposalState::class.java,
                    object : BaseViewModel.StateMapper<RequestingAcceptProposalState, Int> {
                        override fun apply(choice: RequestingAcceptProposalState): Int {
                            // Pending proposals and rides that show a booking confirmation hide the marker animation
                            return if (choice.payload.selectedProposalContainer.proposalType === ProposalType.PENDING) {
                                GONE
                            } else if (choice.payload.selectedProposalContainer.proposal.rideInfo.shouldShowBookingConfirmation) {
                                GONE
                            } else {
                                (state as ProposalState<*>).mapMarkerProgressAnimationVisibility
                            }
                        }
                    },
                    (state as ProposalState<*>).mapMarkerProgressAnimationVisibility
                )

                is RequestingAcceptPrescheduleProposalState -> currentState.mapMarkerProgressAnimationVisibility

                is ProposalState<*> -> currentState.mapMarkerProgressAnimationVisibility

                is IdleState<*> -> currentState.mapMarkerProgressAnimationVisibility

                is RefreshEmailVerificationStateInterface<*>, is ProcessingProposalDeeplinkState -> VISIBLE

                else -> GONE
            }
        }

    companion object {
        private val logger = ViaLogger.getLogger(ProposalDeeplinkViewModel::class.java)
    }
}
