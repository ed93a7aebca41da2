/*
 * Base header for booking-flow steps: subclasses supply the step, the tracking header view and a
 * progress indicator, and this class drives the shared step tracker and the header's visibility.
 * On the first step, handleFlowStep fills the header and can ask the timeslots manager which
 * booking types apply between the current origin and destination. A response that includes
 * IMMEDIATE drops the SCHEDULE step from the shared tracker before the observer is told to
 * continue. Errors are logged and posted on the app event bus and never reach the observer. The
 * back button goes either to the rider state machine or to the event bus, depending on a ride
 * manager flag.
 */
package via.rider.components.prescheduling

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import via.rider.ViaRiderApplication
import via.rider.activities.CommonBaseMapActivity
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.eventbus.event.EnabledEvent
import via.rider.eventbus.event.TimeSlotsMethodsErrorEvent
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.managers.PreschedulingTimeslotsManager
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.util.GeoUtils
import via.statemachine.Event

abstract class BookingFlowHeaderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private companion object {
        private val logger = ViaLogger.getLogger(BookingFlowHeaderView::class.java)
    }

    /**
     * Must be set by the owner before handleFlowStep; while it is null, requestPrescheduling skips
     * the request and lets the flow continue.
     */
    var activity: CommonBaseMapActivity? = null
    /**
     * Both points are needed for the timeslots request and are converted with GeoUtils before
     * being sent; subclasses are expected to set them.
     */
    protected var originLatLng: LatLng? = null
    protected var destinationLatLng: LatLng? = null

    abstract val step: BookingFlowTrackingStep
    abstract val flowTrackingHeader: BookingFlowTrackingHeaderView
    abstract fun showProgress(show: Boolean)

    private class TimeslotsMethodsListener(
        private val observer: Observer<Boolean>
    ) : ResponseListener<PrescheduledTimeslotsMethodsResponse> {
        // SCHEDULE is removed and marked completed only when the list is non-empty and contains
        // IMMEDIATE; the observer receives true on every response either way.
        override fun onResponse(timeslotsMethodsResponse: PrescheduledTimeslotsMethodsResponse) {
            val bookingTypes = timeslotsMethodsResponse.bookingTypes
            if (!bookingTypes.isNullOrEmpty()
                && bookingTypes.contains(BookingTypeEnum.IMMEDIATE)) {
                val tracker = BookingFlowStepTrackerHolder.getInstance()
                val step = BookingFlowTrackingStep.SCHEDULE
                tracker.removeStep(step.name)
                tracker.markCompleted(step.name)
            }
            observer.onChanged(true)
        }
    }

    private fun requestPrescheduling(
        observer: Observer<Boolean>
    ) {
        // Copies the mutable properties into locals so the null checks below smart-cast, and the
        // values sent to the manager are the ones that were checked.
        val closureOriginLatLng = originLatLng
        val closureDestinationLatLng = destinationLatLng
        val curActivity = activity
        // The request needs the V3 toggle, both points and an activity; if any of these is
        // missing, the observer is signalled at once with no network call.
        if (FeatureToggleRepository(context).isPreschedulingV3Enabled() && closureOriginLatLng != null && closureDestinationLatLng != null && curActivity != null) {
            showProgress(true)
            PreschedulingTimeslotsManager.getInstance()
                .startWithListener(
                    curActivity,
                    GeoUtils.fromGoogleLatLng(closureOriginLatLng),
                    GeoUtils.fromGoogleLatLng(closureDestinationLatLng),
                    TimeslotsMethodsListener(observer),
                    TimeslotsErrorListener
                )
        } else {
            observer.onChanged(true)
        }
    }

    /**
     * Example: with isFirstStep, makeTimeslotsMethodsRequest and continueFlow all true, the
     * observer gets true right away and again when the response arrives, so it can be called more
     * than once.
     */
    fun handleFlowStep(
        isFirstStep: Boolean,
        observer: Observer<Boolean>,
        makeTimeslotsMethodsRequest: Boolean,
        continueFlow: Boolean
    ) {
        if (isFirstStep) {
            // Passing false makes the header complete its progress instead of moving to this step.
            setInitialHeaderTexts(false)
            if (makeTimeslotsMethodsRequest) {
                requestPrescheduling(observer)
            }
            if (continueFlow) {
                observer.onChanged(true)
            }
        } else {
            // Later steps skip the header setup and the request and continue at once.
            observer.onChanged(true)
        }
    }

    open protected fun setInitialHeaderTexts(showProgress: Boolean = true) {
        val stepName = step.name
        // The header is used only when the tracker accepts this step name and the header reports
        // enough steps; otherwise it is set to GONE below, and no title or back listener is set.
        val isTrackerActive = BookingFlowStepTrackerHolder.getInstance().selectStep(stepName) && flowTrackingHeader.hasEnoughSteps()
        if (isTrackerActive) {
            // True moves the header's progress to this step, and false fills it completely.
            if (showProgress) {
                flowTrackingHeader.updateForStep(stepName)
            } else {
                flowTrackingHeader.completeProgress()
            }
            val title = context.getString(step.titleId)
            flowTrackingHeader.setTitleText(title)
            flowTrackingHeader.setBackButtonListener(PreviousStepClickListener(), stepName)
        }
        flowTrackingHeader.visibility = if (!isTrackerActive) GONE else VISIBLE
    }

    /**
     * A stateless singleton shared by every request; an error is only logged and posted on the
     * bus, so the observer waiting on that request is not notified.
     */
    private object TimeslotsErrorListener : ErrorListener {
        override fun onErrorResponse(error: APIError) {
            logger.error("Failed to get timeslots methods", error)
            ViaRiderApplication.getInstance()
                .eventBus.post(TimeSlotsMethodsErrorEvent(error))
        }
    }

    private class PreviousStepClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // With the trip state machine enabled, the back press becomes a
            // FlowTrackerPreviousStepEvent and returns early; otherwise an EnabledEvent is posted
            // on the app event bus.
            if (RepositoriesContainer.getInstance().rideManager.isTripStateMachineEnabled) {
                RiderStateMachine.getInstance().dispatch(Event.Builder(FlowTrackerPreviousStepEvent::class.java))
                return
            }
            ViaRiderApplication.getInstance().eventBus.post(EnabledEvent())
        }
    }
}
