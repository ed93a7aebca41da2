/*
 * Shows a booking-flow step where the rider picks counts of passenger types and item types.
 * showStep hands control to the header base class, whose completion callback loads the types
 * through the activity-scoped ExtraPassengersViewModel. The response listener stores the response
 * and the two type lists, then rebuilds one PassengerElementView row per type. The rows also carry
 * over counts from PlusOneManager's cached selection. Each count change runs typeSelectedCallback,
 * which recomputes every row's add and remove buttons and tells the next-button observer whether
 * any passenger is selected. publishSelection posts the edited lists together with the response's
 * own lists.
 */
package via.rider.components.passengers

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.model.LatLng
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.prescheduling.BookingFlowHeaderView
import via.rider.components.tracking.BookingFlowStepTrackerHolder
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent
import via.rider.eventbus.event.EnabledEvent
import via.rider.eventbus.event.PingEvent
import via.rider.frontend.entity.rider.ConcessionPlusOneResponse
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.locator.RepositoryProvider
import via.rider.managers.AppSettings
import via.rider.managers.PlusOneManager
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent
import via.rider.util.DialogUtils
import via.statemachine.Event

class ExtraPassengersView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BookingFlowHeaderView(context, attrs, defStyleAttr), View.OnFocusChangeListener {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ExtraPassengersView::class.java)
    }

    // Last successful types response; it stays null until the first load returns, and while it is
    // null no rows are built.
    private var response: GetPassengersTypesResponse? = null
    // Passenger and item lists from PlusOneManager.copyPlusOneTypes; rows edit the counts on these
    // objects, and publishSelection reads them back.
    private var passengerTypes: List<PlusOneType>? = null
    private var itemTypes: List<PlusOneType>? = null

    // Told true or false whenever the passenger total may have changed; only passenger types,
    // never items, decide the value.
    private var enableNextButtonObserver: Observer<Boolean>? = null

    private var viewHeightChangeObserver: Observer<Void>? = null

    // Shared by every row, so any count change recomputes the limits for all rows; the type
    // argument is ignored and everything is derived from the stored lists.
    private val typeSelectedCallback = object : ActionCallback<PlusOneType> {
        override fun call(plusOneType: PlusOneType?) {
            var totalPassengers = 0
            var totalItems: Int
            var enableAddPassengersBtn: Boolean
            var enableRemovePassengersBtn: Boolean

            passengerTypes?.let {
                if (it.isNotEmpty()) {
                    totalPassengers = PlusOneManager.getPassengerCount(it)

                    response?.let {
                        // With maximumTotalPassengersCount 4, a total of 4 disables every
                        // passenger add button, and a total of 3 enables them again.
                        enableAddPassengersBtn = totalPassengers < it.maximumTotalPassengersCount
                        // Passenger removal stops at one, so at least one passenger always stays
                        // selected; items may go down to zero.
                        enableRemovePassengersBtn = totalPassengers > 1

                        setAddButtonsEnabled(enableAddPassengersBtn, true)
                        setRemoveButtonsEnabled(enableRemovePassengersBtn, true)
                    }
                }
            }

            // The item section runs even when the passenger list is empty, but it also needs a
            // response.
            itemTypes?.let {
                if (it.isNotEmpty()) {
                    totalItems = PlusOneManager.getPassengerCount(it)

                    response?.let {
                        enableAddPassengersBtn = totalItems < it.maximumTotalItemsCount
                        enableRemovePassengersBtn = totalItems > 0

                        setAddButtonsEnabled(enableAddPassengersBtn, false)
                        setRemoveButtonsEnabled(enableRemovePassengersBtn, false)
                    }
                }
            }

            // If the passenger list is null or empty, totalPassengers stays 0, and the next button
            // is reported as disabled.
            enableNextButtonObserver?.onChanged(totalPassengers > 0)
        }
    }

    private var viewModel: ExtraPassengersViewModel

    init {
        LayoutInflater.from(context).inflate(R.layout.extra_passengers_layout, this, true)
        // The cast requires the view to sit in a FragmentActivity; the ViewModel is scoped to that
        // activity, not to this view.
        viewModel = ViewModelProvider(this.context as FragmentActivity).get(ExtraPassengersViewModel::class.java)
    }

    private fun createElementView(plusOneType: PlusOneType) : PassengerElementView {
        val elementView = PassengerElementView(context)
        // Passing typeSelectedCallback links this row's count changes back to the button limits
        // computed above.
        elementView.bindPlusOneType(plusOneType, typeSelectedCallback)
        return elementView
    }

    private fun requestPlusOneTypes() {
        viewModel.loadPlusOneTypes(context, getProgressCallback(), getResponseListener(), getErrorListener())
    }

    /**
     * Notifies the EnableNextButtonObserver if any passenger count has previously selected.
     */
    private fun notifyEnableNextButton() {
        val isAtLeastOnePassengerSelected = hasPassengers()
        enableNextButtonObserver?.onChanged(isAtLeastOnePassengerSelected)
    }

    /**
     * Enables or disables all the add buttons for passengers or items, depending on the `findPassengers` parameter.
     *
     * @param enabled - Indicates if the buttons need to be enabled or not.
     * @param findPassengers - Indicates if the passenger buttons need to be modified or the items ones.
     */
    private fun setAddButtonsEnabled(enabled: Boolean, findPassengers: Boolean) {
        forEachElement(AddPassengersButtonCallback(enabled), findPassengers)
    }

    /**
     * Enables or disables all the minus buttons for passengers or items, depending on the `findPassengers` parameter.
     *
     * @param enabled - Indicates if the buttons need to be enabled or not.
     * @param findPassengers - Indicates if the passenger buttons need to be modified or the items ones.
     */
    private fun setRemoveButtonsEnabled(enabled: Boolean, findPassengers: Boolean) {
        forEachElement(RemovePassengersButtonCallback(enabled), findPassengers)
    }

    /**
     * Create new view elements (PassengerElementView) and add them into the viewport.
     */
    private fun refreshPassengerList() {

        // Without a response nothing is rebuilt, but the progress indicator is still hidden below.
        response?.let {
            // Clearing first keeps repeated refreshes, for example from onNextPressed, from
            // stacking duplicate rows.
            findViewById<LinearLayout>(ViewIds.passengersLayout).removeAllViews()

            passengerTypes?.let {
                // Item rows are added only inside this check, so an empty passenger list also
                // leaves the item types unshown.
                if (it.isNotEmpty()) {
                    val selectedResponse = PlusOneManager.getInstance().cachedPlusOneTypes
                    val selectedTypes = selectedResponse?.allPlusOneTypes

                    // Passenger rows are added before item rows, and forEachElement later tells
                    // them apart by isItem.
                    addElementViews(selectedTypes, passengerTypes)
                    addElementViews(selectedTypes, itemTypes)
                }
            }

            // Runs the limit check once over the new rows so buttons and the next-button observer
            // match the counts that were synced in.
            typeSelectedCallback.call(null)
        }

        // Stop showing loading
        showProgress(false)
    }

    private fun addElementViews(selectedTypes: List<PlusOneType>?, plusOneTypes: List<PlusOneType>?) {
        plusOneTypes?.let {
            if (!ListUtils.isEmpty(it)) {
                for (type in it) {
                    findViewById<LinearLayout>(ViewIds.passengersLayout).addView(createElementView(syncPassengerCount(type, selectedTypes)))
                }
            }
        }
    }

    // Runs from the observer given to handleFlowStep in showStep; it starts the request, sets
    // header texts and lets the host re-measure.
    private fun completeLoading() {
        requestPlusOneTypes()
        setInitialHeaderTexts()

        viewHeightChangeObserver?.onChanged(null)
    }

    /**
     * Update the users current passenger count if the type exists in one of the plus one list
     */
    private fun syncPassengerCount(originalType: PlusOneType, selectedTypes: List<PlusOneType>?): PlusOneType {
        // Mutates originalType in place and takes the count of the first entry with the same id.
        // For example, a fetched type with id 7 and count 0 gets count 2 if the cached selection
        // holds id 7 with 2. Without a match, the type keeps its own count.
        if (!ListUtils.isEmpty(selectedTypes)) {
            for (type in selectedTypes!!) {
                if (originalType.id == type.id) {
                    originalType.currentPassengersCount = type.currentPassengersCount
                    break
                }
            }
        }

        return originalType
    }

    /**
     * Iterates on all the elements (the passenger and item buttons) and apply a provided action.
     *
     * @param viewActionCallback - The action to be performed on each button.
     * @param findPassengers - Indicates if the passenger buttons need to be modified or the items ones.
     */
    private fun forEachElement(viewActionCallback: ActionCallback<PassengerElementView>, findPassengers: Boolean) {
        val passengerListLayout = findViewById<LinearLayout>(ViewIds.passengersLayout)

        if (passengerListLayout.childCount > 0) {
            for (i in 0 until passengerListLayout.childCount) {
                // Children that are not PassengerElementView are skipped, so other views in the
                // layout are left untouched.
                if (passengerListLayout.getChildAt(i) is PassengerElementView) {
                    val view = (passengerListLayout.getChildAt(i) as PassengerElementView)

                    if (findPassengers) {
                        if (!view.getPlusOneType().isItem) {
                            viewActionCallback.call(view)
                        }
                    } else {
                        if (view.getPlusOneType().isItem) {
                            viewActionCallback.call(view)
                        }
                    }
                }
            }
        }
    }

    private fun getErrorListener() = object : ErrorListener {
        override fun onErrorResponse(error: APIError?) {

            val appSettings = AppSettings.getInstance(context)

            // With the state machine on, the error goes to it as the payload of
            // PlusOneTypesErrorEvent, and no dialog is shown here.
            if (appSettings.isTripStateMachineEnabled) {
                RiderStateMachine.getInstance().dispatch(Event.Builder(PlusOneTypesErrorEvent::class.java).setPayload(error))
            } else {
                LOGGER.error("Failed to get plus one types response", error)

                // The ViewModel reports missing local data as a null error, so that case shows the
                // generic server error text.
                val errorMessage = if (error == null || TextUtils.isEmpty(error.message)) context.getString(R.string.error_server) else error.message

                // Dismissing the alert calls onNextPressed; after a failed load the response is
                // still null, so it posts a PingEvent or an EnabledEvent instead of refreshing.
                DialogUtils.showAlertWithListener(activity, errorMessage, DialogInterface.OnClickListener { _, _ ->
                    onNextPressed()
                })
            }
        }
    }

    private fun getProgressCallback() = object : ActionCallback<Boolean> {
        override fun call(show: Boolean?) {
            // Null progress values are ignored rather than treated as hide.
            if (show != null) {
                showProgress(show)
            }
        }
    }

    private fun getResponseListener() = object : ResponseListener<GetPassengersTypesResponse> {
        override fun onResponse(response: GetPassengersTypesResponse?) {
            this@ExtraPassengersView.response = response
            // The !! throws if the listener is ever called with a null response.
            passengerTypes = PlusOneManager.copyPlusOneTypes(response!!.plusOneTypePassengers)
            itemTypes = PlusOneManager.copyPlusOneTypes(response.plusOneTypeItems)

            val appSettings = AppSettings.getInstance(context)

            if (appSettings.isTripStateMachineEnabled) {
                val plusOneManager = PlusOneManager.getInstance()
                // The fetched lists are registered with PlusOneManager only in state-machine mode;
                // the list refresh below runs in both modes.
                plusOneManager.setRiderPlusOneTypes(ConcessionPlusOneResponse(passengerTypes, itemTypes))

                val repositoryProvider = RepositoryProvider.getInstance()
                // The feature toggle decides whether the machine gets the preschedule event or the
                // on-demand event.
                if (repositoryProvider.getFeatureToggleRepository().shouldBlockOnDemandBooking()) {
                    RiderStateMachine.getInstance().dispatch(Event.Builder(PrescheduleExtraPassengersResponseEvent::class.java))
                } else {
                    RiderStateMachine.getInstance().dispatch(Event.Builder(OnDemandExtraPassengersResponseEvent::class.java))
                }
            }

            refreshPassengerList()
        }
    }

    /**
     * Returns whether at least one passenger is selected.
     */
    fun hasPassengers(): Boolean {
        // Items are excluded, so a selection made up of items alone counts as no passengers.
        var totalPassengers = 0

        passengerTypes?.let {
            if (it.isNotEmpty()) {
                totalPassengers = PlusOneManager.getPassengerCount(it)
            }
        }

        return totalPassengers > 0
    }

    /**
     * Refreshes the passenger list when the types were already loaded, otherwise posts the matching flow event.
     */
    fun onNextPressed() {
        // When types are already loaded, the rows are just rebuilt and no event is posted.
        response?.let {
            passengerTypes?.let {
                if (it.isNotEmpty()) {
                    refreshPassengerList()
                    return
                }
            }
        }

        // Which event is posted depends only on whether the booking flow step tracker reports
        // finished.
        if (!BookingFlowStepTrackerHolder.getInstance().isFinished()) {
            ViaRiderApplication.getInstance().eventBus.post(PingEvent())
        } else
            ViaRiderApplication.getInstance().eventBus.post(EnabledEvent())
    }

    fun publishSelection() {
        // Publish selection
        ViaRiderApplication.getInstance().eventBus.post(ConfirmChangePlusOneTypeEvent(
                passengerTypes, response?.plusOneTypePassengers, itemTypes, response?.plusOneTypeItems))
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            // Hide the keyboard view
            KeyboardUtils.hideKeyboard(context, v)
        }
    }

    // Notifies at once with the current state, so a newly attached observer does not wait for the
    // next count change.
    fun setEnableNextButtonObserver(enableNextButtonObserver: Observer<Boolean>) {
        this.enableNextButtonObserver = enableNextButtonObserver
        notifyEnableNextButton()
    }

    fun setOnViewHeightChangeObserver(viewHeightChangeObserver: Observer<Void>) {
        this.viewHeightChangeObserver = viewHeightChangeObserver
    }

    fun setRouteLatLng(originLatLng: LatLng?, destinationLatLng: LatLng?) {
        // These fields belong to the header base class; this method only stores them.
        this.originLatLng = originLatLng
        this.destinationLatLng = destinationLatLng
    }

    fun showFirstStep(makeTimeslotsMethodsRequest: Boolean) {
        // The same flag decides both whether the title shows and whether the time slots request is
        // made.
        showStep(makeTimeslotsMethodsRequest, makeTimeslotsMethodsRequest)
    }

    fun showStep(showTitle: Boolean, makeTimeslotsMethodsRequest: Boolean, shouldForceLoading: Boolean = false) {
        // Made visible before handing control to handleFlowStep, which later calls completeLoading
        // through the observer.
        visibility = View.VISIBLE

        super.handleFlowStep(showTitle, Observer { completeLoading() }, makeTimeslotsMethodsRequest, shouldForceLoading)
    }

    override val step: BookingFlowTrackingStep
        get() = BookingFlowTrackingStep.EXTRA_PASSENGERS

    override val flowTrackingHeader: BookingFlowTrackingHeaderView
        get() = findViewById<BookingFlowTrackingHeaderView>(ViewIds.flowTrackingHeader)

    override fun showProgress(show: Boolean) {
        // Swaps the scrolling list for the Lottie animation while loading, and back afterwards.
        findViewById<NestedScrollView>(ViewIds.svPassengersMain).visibility = if (show) View.GONE else View.VISIBLE

        findViewById<LottieAnimationView>(ViewIds.loadingAnimation).apply {
            visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                playAnimation()
            } else {
                cancelAnimation()
            }
        }

        // Showing or hiding the list changes the view's height, so the host is told to re-measure.
        viewHeightChangeObserver?.onChanged(null)
    }
}
