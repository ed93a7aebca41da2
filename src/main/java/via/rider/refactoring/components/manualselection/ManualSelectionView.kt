/*
 * Renders the manual pickup or dropoff selection sheet from the rider state machine's current
 * state, and sends the user's choices back to it as events. refresh reads the state through the
 * view model and picks one of four cases. It then fills the shared binding with either fixed
 * inactive-state texts or the selected polygon and a list of whitelisted locations. The close and
 * got-it buttons dispatch close events carrying that side's polygon, and list taps dispatch a
 * selection event through dispatchSelection. After each refresh the registered height observer is
 * told, so a host can read bottomSheetPeekHeight again.
 */
package via.rider.refactoring.components.manualselection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.databinding.ManualSelectionBinding
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.ride.LabeledLocation
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper
import via.statemachine.Event

class ManualSelectionView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseCustomView<ManualSelectionBinding, AddressesViewModel>(context, attrs, defStyle) {
    /**
     * Called with a null value at the end of every refresh. It is set only through
     * setOnViewHeightChangeObserver, and a later call replaces the earlier observer.
     */
    private var viewHeightObserver: Observer<Void>? = null

    /**
     * Recomputed on each read by measuring the main container, so it reflects whatever the last
     * refresh put into the binding.
     */
    val bottomSheetPeekHeight: Int
        get() = measureHeight(binding.manualSelectionMain)

    /**
     * Measures at exactly the screen width while allowing any height up to the screen height, then
     * returns the height the view settled on.
     */
    private fun measureHeight(view: View): Int {
        view.measure(
            MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    /**
     * Sets observer to be notified of view height changes
     *
     * @param observer - observer to be notified of view height changes
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        viewHeightObserver = observer
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.manual_selection_layout
    }

    override fun observeViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>?) {
        binding.setViewModel(addressesViewModel)
    }

    /**
     * Sets the title prompt for pickup or dropoff. A null type leaves the title's previous text
     * unchanged.
     */
    private fun setHeaderText(type: ManualSelectionWhitelistType?) {
        if (type != null) {
            when (type) {
                ManualSelectionWhitelistType.PICKUP -> binding.tvLocationTypeTitle.setText(R.string.please_select_pickup_location)
                ManualSelectionWhitelistType.DROPOFF -> binding.tvLocationTypeTitle.setText(R.string.please_select_dropoff_location)
                else -> {}
            }
        }
    }

    /**
     * Makes the button visible and sets its click to dispatch the close event for that side.
     * PICKUP sends originManuallySelectedPolygon as the payload and DROPOFF sends
     * destinationSelectedPolygon. The polygon is read from the payload when the click happens, not
     * when the listener is set.
     */
    private fun bindCloseButton(
        type: ManualSelectionWhitelistType,
        payload: IdleStatePayload,
        closeButton: View
    ) {
        closeButton.visibility = VISIBLE
        closeButton.setOnClickListener {
            when (type) {
                ManualSelectionWhitelistType.PICKUP -> RiderStateMachine.getInstance().dispatch(
                    Event.Builder(ClickManualSelectionOriginListDialogCloseButtonEvent::class.java)
                        .setPayload(payload.originManuallySelectedPolygon)
                )

                ManualSelectionWhitelistType.DROPOFF -> RiderStateMachine.getInstance().dispatch(
                    Event.Builder(ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java)
                        .setPayload(payload.destinationSelectedPolygon)
                )

                else -> {}
            }
        }
    }

    /**
     * Shows the inactive-state message. Both buttons close the section, the title and the location
     * list are hidden, and the description is shown. All texts come from string resources rather
     * than from the payload.
     */
    private fun showInactiveState(type: ManualSelectionWhitelistType, payload: IdleStatePayload) {

        payload.manualSelectionInactiveDialogDetails.header
        payload.manualSelectionInactiveDialogDetails.body

       bindCloseButton(type, payload, binding.btnClose)

        // Unlike the active state, got-it is visible here and acts as a second close button.
        bindCloseButton(type, payload, binding.btnGotIt)

        binding.btnClose.contentDescription = resources.getString(R.string.talkback_close_manual_selection_section)

        binding.tvTitle.visibility = GONE

        binding.tvLocationName.setText(R.string.sorry_title)
        binding.tvLocationTypeTitle.setText(R.string.airport_service_inactive_default_header_single_line)
        binding.tvDescription.setText(R.string.airport_service_default_body_single_line)


        binding.tvDescription.visibility = VISIBLE
        binding.rvManualSelections.visibility = GONE
    }

    /**
     * Shows the polygon selected for this side and the whitelisted locations from
     * whitelistResponsePayload. Got-it is hidden, and only the close button is bound.
     */
    private fun showActiveState(type: ManualSelectionWhitelistType, payload: IdleStatePayload) {
        val selectedPolygon = when (type) {
            ManualSelectionWhitelistType.PICKUP -> payload.originManuallySelectedPolygon
            ManualSelectionWhitelistType.DROPOFF -> payload.destinationSelectedPolygon

        }

        val lableLocationvalues = payload.whitelistResponsePayload?.locations

        bindCloseButton(type, payload, binding.btnClose)

        binding.btnGotIt.visibility = GONE

        // With no selected polygon, the title, its visibility, the location name and the close
        // button's description keep whatever an earlier refresh set.
        selectedPolygon?.let { polygon ->
            if (polygon.isAirport) {
                binding.tvTitle.setText(R.string.airport)
                binding.tvTitle.visibility = VISIBLE
                binding.btnClose.contentDescription =
                    resources.getString(R.string.talkback_close_terminal_selection_section)
            } else {
                binding.tvTitle.visibility = GONE
                binding.btnClose.contentDescription =
                    resources.getString(R.string.talkback_close_manual_selection_section)
            }
            binding.tvLocationName.text = polygon.label
        }
        binding.tvDescription.visibility = GONE
        setHeaderText(type)
        // A null or empty location list hides the list view, and no adapter is created.
        if (lableLocationvalues.isNullOrEmpty()) {
            binding.rvManualSelections.visibility = GONE
        } else {

            binding.rvManualSelections.visibility = VISIBLE
            // Each refresh that shows locations builds a new adapter, which replaces the previous
            // adapter and its listener.
            val adapter = ManualSelectionAdapter()

            adapter.setItems(lableLocationvalues)

            binding.rvManualSelections.adapter = adapter

            // A row tap goes straight to dispatchSelection with the side captured here. For
            // example, a pickup sheet sends ClickOriginWhitelistSelectedEvent.
            adapter.setOnManualSelectionItemSelectedListener(object : ManualSelectionItemListener {
                override fun onItemSelected(item: LabeledLocation) {
                    dispatchSelection(item, type)
                }
            })
        }


    }

    /**
     * Sends event to [RiderStateMachine] that a manual selection item has been selected.
     * @param selection - manual selection item that was selected
     * @param type - the type of whitelist to dispatch
     */
    fun dispatchSelection(selection: LabeledLocation, type: ManualSelectionWhitelistType) {
        // PICKUP maps to the origin event and DROPOFF to the destination event, with the tapped
        // location as the payload.
        val eventClass = when (type) {
            ManualSelectionWhitelistType.PICKUP -> ClickOriginWhitelistSelectedEvent::class.java
            ManualSelectionWhitelistType.DROPOFF -> ClickDestinationWhitelistSelectedEvent::class.java
        }

        RiderStateMachine.getInstance().dispatch(
            Event.Builder(eventClass)
                .setPayload(selection)
        )
    }

    /**
     * Updates the view from the current manual selection state
     */
    fun refresh() {
        // Records whether a case has matched, which makes the checks below a priority order:
        // inactive origin, inactive destination, active origin, then active destination. Only the
        // first entered state is rendered.
        var showingManualSelectionState = false
        val viewModel = viewModel as AddressesViewModel

        //Inactive origin state
        if (viewModel.isCurrentStateEntered(ManualSelectionInactiveOriginState::class.java)) {
            // The cast relies on the check above having confirmed that this state class is the
            // current one.
            val state = viewModel.getCurrentState() as ManualSelectionInactiveOriginState
            showInactiveState(ManualSelectionWhitelistType.PICKUP, state.payload)
            showingManualSelectionState = true
        }

        //Inactive destination state
        if (!showingManualSelectionState && viewModel.isCurrentStateEntered(ManualSelectionInactiveDestinationState::class.java)) {
            val state =
                viewModel.getCurrentState() as ManualSelectionInactiveDestinationState
            showInactiveState(ManualSelectionWhitelistType.DROPOFF, state.payload)
            showingManualSelectionState = true
        }

        //Active origin state
        if (!showingManualSelectionState && viewModel.isCurrentStateEntered(ShowManualSelectionOriginState::class.java)) {
            val state = viewModel.getCurrentState() as ShowManualSelectionOriginState
            showActiveState(ManualSelectionWhitelistType.PICKUP, state.payload)
            showingManualSelectionState = true
        }

        //Active destination state
        if (!showingManualSelectionState && viewModel.isCurrentStateEntered(ShowManualSelectionDestinationState::class.java)) {
            val state =
                viewModel.getCurrentState() as ShowManualSelectionDestinationState
            showActiveState(ManualSelectionWhitelistType.DROPOFF, state.payload)
        }


        // Fires even when no case matched and the view was left unchanged.
        viewHeightObserver?.onChanged(null)
    }


    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(ManualSelectionView::class.java)
    }
}
