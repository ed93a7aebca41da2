/*
 * Hosts one bottom sheet that swaps among four content views: pickup/dropoff, passenger types, POI
 * selection and manual selection. Each child view is built in initViews, gets the shared view
 * model in setViewModel, and is placed into the sheet by switchView, which records currentViewType
 * and then asks the view model to recalculate height. Child height observers feed
 * updatePeekHeight, which stores the last applied value in peekHeight so it can be reused when
 * switching back to pickup/dropoff. Sheet callbacks go to BottomSheetUtils, and getDimensions
 * reports the sheet height only in a visible idle state. initViews must run before setViewModel,
 * because the children are lateinit and reading one before it is assigned throws.
 */
package via.rider.refactoring.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.viewmodel.BaseCustomView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hall.georgia.R
import via.rider.ViewIds
import via.rider.callbacks.BottomSheetStateHandler
import via.rider.callbacks.BottomSheetUtils
import via.rider.components.GenericBottomSheetView
import via.rider.components.passengers.ChangePlusOneTypesView
import via.rider.databinding.AddressBottomBinding
import via.rider.infra.logging.ViaLogger
import via.rider.refactoring.components.manualselection.ManualSelectionView
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * A custom view that manages the bottom section of an address view.
 * It uses a bottom sheet to show different views based on the current state.
 */
class AddressBottomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView<AddressBottomBinding, AddressesViewModel>(context, attrs, defStyleAttr),
    BottomSheetStateHandler {
    /**
     * Guards the one-time sheet setup in showPickupDropoffInBottomSheet; switchView clears it so
     * that returning to PICKUP_DROPOFF redoes the full setup instead of only adjusting the peek
     * height.
     */
    private var pickupDropoffShown = false

    enum class ViewType {
        PICKUP_DROPOFF, CHANGE_PASSENGERS, POI_SELECTION, MANUAL_SELECTION
    }

    override fun getLayoutResourceId() = R.layout.address_bottom_layout

    private lateinit var pickupDropoffBottomView: PickupDropoffBottomView
    private lateinit var changePlusOneTypesView: ChangePlusOneTypesView
    private lateinit var poiSelectionView: PoiSelectionView
    private lateinit var manualSelectionView: ManualSelectionView

    /**
     * Set once a peek height has been applied or the sheet reached STATE_EXPANDED; while set,
     * repeat pickup/dropoff shows no longer push a new peek height from the collapsed branch.
     */
    private var peekHeightUpdated = false

    /**
     * Written by switchView before the matching view is shown, so showViewInBottomSheet and
     * onViewModelAttached can compare against it.
     */
    var currentViewType: ViewType = ViewType.PICKUP_DROPOFF
        private set

    /**
     * Last peek height applied to the sheet; updatePeekHeight uses it to skip repeats, and
     * switchView passes it as the override when going back to pickup/dropoff.
     */
    private var peekHeight: Int = 0

    override fun initViews() {
        initPickupDropoffView()
        initChangePlusOneTypesView()
        initPoiSelectionView()
        initManualSelectionView()

        binding.bsAddressBottomSheet.setBottomSheetListener(this)
    }

    private fun initPickupDropoffView() {
        pickupDropoffBottomView = PickupDropoffBottomView(context)
        // Pickup/dropoff height changes go straight to updatePeekHeight, whatever view is current.
        pickupDropoffBottomView.setOnViewHeightChangeObserver(Observer { peekHeight ->
            updatePeekHeight(peekHeight)
        })
    }

    private fun initChangePlusOneTypesView() {
        changePlusOneTypesView = ChangePlusOneTypesView(context)
        changePlusOneTypesView.setOnViewHeightChangeObserver(Observer {
            // Reads the view's own peek height instead of the observed value; zero or negative is
            // ignored.
            val peekHeight = changePlusOneTypesView.bottomSheetPeekHeight

            if (peekHeight > 0) {
                // A peek height that reaches the screen height expands the sheet. If
                // CHANGE_PASSENGERS is already current, only the sheet state changes; otherwise a
                // full switch to it is made.
                if (peekHeight >= screenHeight) {
                    showViewInBottomSheet(
                        BottomSheetBehavior.STATE_EXPANDED,
                        ViewType.CHANGE_PASSENGERS
                    )
                }

                val layoutParams = changePlusOneTypesView.layoutParams
                logger.debug("ChangePlusOneTypesView, peekHeight = $peekHeight, layoutParams.height ${layoutParams.height} mScreenHeight: $screenHeight")
                // The view itself is resized to the peek height, then laid out again, and the view
                // model recalculates heights from the new size.
                layoutParams.height = peekHeight
                changePlusOneTypesView.layoutParams = layoutParams
                changePlusOneTypesView.requestLayout()
                (viewModel as AddressesViewModel).calculateHeight()
            }
        })
    }

    private fun initManualSelectionView() {
        manualSelectionView = ManualSelectionView(context)
    }


    private fun initPoiSelectionView() {
        poiSelectionView = PoiSelectionView(context)
    }

    private fun updatePeekHeight(peekHeight: Int) {
        // Example: stored 0 and the observer reports 300, so the sheet gets 300 and the flag is
        // set. A second 300 is skipped, and so are 0 or negative values.
        if (peekHeight > 0 && peekHeight != this.peekHeight) {
            logger.debug("updatePeekHeight peekHeight = $peekHeight")
            binding.bsAddressBottomSheet.peekHeight = peekHeight
            setPeekHeight(peekHeight)
            peekHeightUpdated = true
        }
    }

    private fun setPeekHeight(peekHeight: Int) {
        logger.debug("setPeekHeight, peekHeight = $peekHeight")
        this.peekHeight = peekHeight
    }

    private fun showPickupDropoffInBottomSheet(peekHeight: Int? = null, targetState : Int? = null) {
        // An explicit positive peek height overrides the view's own measurement. If both are 0 on
        // a first show, nothing is shown and pickupDropoffShown stays false, so a later call
        // retries.
        var mutablePeekHeight = pickupDropoffBottomView.getBottomSheetPeekHeight()
        if (peekHeight != null && peekHeight > 0) {
            mutablePeekHeight = peekHeight
        }

        // A null target falls back to collapsed, the only target for which the init event is
        // dispatched below.
        val mutableTargetState = targetState ?: BottomSheetBehavior.STATE_COLLAPSED
        logger.debug("showPickupDropoffInBottomSheet, peekHeight = $mutablePeekHeight targetState: $mutableTargetState")


        // First show: place the view, lock the sheet as non-hideable and undimmed, with the close
        // button and outside touches off, and remember the height.
        if (!pickupDropoffShown) {
            if (mutablePeekHeight > 0) {
                val view = findViewById<GenericBottomSheetView>(ViewIds.bsAddressBottomSheet)
                view.showView(
                    pickupDropoffBottomView,
                    null,
                    mutablePeekHeight,
                    false,
                    BottomSheetBehavior.STATE_COLLAPSED,
                    mutableTargetState,
                    false
                )
                view.setHideable(false)
                view.hideBlurView()
                view.setCloseStates(BottomSheetBehavior.STATE_HIDDEN)
                view.setContentDimmed(false)
                view.setDisableUserActions(false)
                view.setTouchOutsideVisible(false)
                view.setCloseButtonVisible(false)
                view.setTouchOutsideClickable(false)

                pickupDropoffShown = true
                // Only the stored field is updated here; the sheet receives this height through
                // showView above.
                setPeekHeight(mutablePeekHeight)

                // Only a collapsed target tells the state machine that the pickup/dropoff sheet is
                // initialised, and resets the child view to its collapsed layout to match.
                if (mutableTargetState == BottomSheetBehavior.STATE_COLLAPSED) {
                    RiderStateMachine.getInstance().dispatch(
                        Event.Builder(PickupDropoffBottomStateInitEvent::class.java)
                            .setPayload(mutableTargetState)
                    )
                    pickupDropoffBottomView.resetToCollapsed()
                }
            }
        } else {
            // Later calls leave the content alone and at most raise the peek height, and only
            // while collapsed and before any peek height has been applied or the sheet has been
            // expanded.
            val view = findViewById<GenericBottomSheetView>(ViewIds.bsAddressBottomSheet)
            // Only update the peek height while collapsed and not yet updated
            if (view.state == BottomSheetBehavior.STATE_COLLAPSED && !peekHeightUpdated) {
                updatePeekHeight(mutablePeekHeight)
            }
        }

    }

    private fun showChangePlusOneTypesViewInBottomSheet() {
        // Uses the view's collapsed peek height. show() below runs even when that height is 0 and
        // the sheet was not updated.
        val peekHeight = changePlusOneTypesView.getCollapsedPeekHeight()
        logger.debug("showChangePlusOneTypesViewInBottomSheet, peekHeight = $peekHeight")

        if (peekHeight > 0) {
            binding.bsAddressBottomSheet.showView(
                changePlusOneTypesView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )
            binding.bsAddressBottomSheet.setHideable(false)
            binding.bsAddressBottomSheet.hideBlurView()
            binding.bsAddressBottomSheet.setCloseStates(BottomSheetBehavior.STATE_HIDDEN)
            binding.bsAddressBottomSheet.setContentDimmed(false)
            binding.bsAddressBottomSheet.setTouchOutsideVisible(false)
            binding.bsAddressBottomSheet.setCloseButtonVisible(false)
            binding.bsAddressBottomSheet.setTouchOutsideClickable(false)
        }

        changePlusOneTypesView.show()
    }

    private fun showManualSelectionInBottomSheet() {
        // Refreshes first so the peek height measured next reflects current content.
        manualSelectionView.refresh()
        val peekHeight = manualSelectionView.bottomSheetPeekHeight
        logger.debug("showManualSelectionViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            binding.bsAddressBottomSheet.showView(
                manualSelectionView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )
            binding.bsAddressBottomSheet.setHideable(false)
            binding.bsAddressBottomSheet.hideBlurView()
            binding.bsAddressBottomSheet.setCloseStates(BottomSheetBehavior.STATE_HIDDEN)
            // Unlike pickup/dropoff and passengers, manual selection dims the map content and
            // shows the touch-outside layer, though outside touches stay unclickable.
            binding.bsAddressBottomSheet.setContentDimmed(true)
            binding.bsAddressBottomSheet.setTouchOutsideVisible(true)
            binding.bsAddressBottomSheet.setCloseButtonVisible(false)
            binding.bsAddressBottomSheet.setTouchOutsideClickable(false)
        }
    }

    private fun showPoiSelectionInBottomSheet() {
        // Binds the POI before measuring so its peek height fits the bound content; the sheet is
        // dimmed like manual selection.
        poiSelectionView.bindPoi()
        val peekHeight = poiSelectionView.getBottomSheetPeekHeight()
        logger.debug("showPoiSelectionViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            binding.bsAddressBottomSheet.showView(
                poiSelectionView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )
            binding.bsAddressBottomSheet.setHideable(false)
            binding.bsAddressBottomSheet.hideBlurView()
            binding.bsAddressBottomSheet.setCloseStates(BottomSheetBehavior.STATE_HIDDEN)
            binding.bsAddressBottomSheet.setContentDimmed(true)
            binding.bsAddressBottomSheet.setTouchOutsideVisible(true)
            binding.bsAddressBottomSheet.setCloseButtonVisible(false)
            binding.bsAddressBottomSheet.setTouchOutsideClickable(false)
        }
    }

    fun showView(viewType: ViewType) {
        // Shows a view type collapsed; targetState only affects PICKUP_DROPOFF, since the other
        // branches always collapse.
        switchView(viewType, BottomSheetBehavior.STATE_COLLAPSED)
    }

    fun switchView(viewType: ViewType, targetState: Int) {
        currentViewType = viewType
        // Each branch rebuilds the sheet for its view; targetState is passed on only for
        // PICKUP_DROPOFF.
        when (viewType) {
            ViewType.POI_SELECTION -> {
                showPoiSelectionInBottomSheet()
            }

            ViewType.CHANGE_PASSENGERS -> {
                showChangePlusOneTypesViewInBottomSheet()
            }

            ViewType.PICKUP_DROPOFF -> {
                // Clearing the flag forces the full first-show path, reusing the stored peek
                // height when it is positive.
                pickupDropoffShown = false
                showPickupDropoffInBottomSheet(peekHeight, targetState)
            }

            ViewType.MANUAL_SELECTION -> {
                showManualSelectionInBottomSheet()
            }
        }

        (viewModel as AddressesViewModel).calculateHeight()
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Forwards to shared handling first, then marks expansion so collapsed-branch peek updates
        // stop.
        BottomSheetUtils.dispatchStateChanged(this, bottomSheet, newState)
        logger.debug("onBottomSheetStateChanged, newState = " + newState)
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            peekHeightUpdated = true;
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        BottomSheetUtils.dispatchSlide(this, bottomSheet, slideOffset)
    }

    fun getPeekHeight(): Int {
        // Reports the sheet's peek height including its sticky bottom view, not the stored
        // peekHeight field.
        return binding.bsAddressBottomSheet.peekHeightIncludingStickBottomView
    }

    override fun observeViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>?) {
        binding.setViewModel(addressesViewModel)
    }

    override fun setViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        super.setViewModel(viewModel)
        // Every child shares the same LiveData view model; all four must already exist from
        // initViews.
        pickupDropoffBottomView.setViewModel(viewModel)
        changePlusOneTypesView.setViewModel(viewModel)
        poiSelectionView.setViewModel(viewModel)
        manualSelectionView.setViewModel(viewModel)

    }

    fun collapsePickupDropoffView() {
        pickupDropoffBottomView.resetToCollapsed()
    }

    override fun onViewModelAttached(viewModel: AddressesViewModel?) {
        super.onViewModelAttached(viewModel)
        // Shows pickup/dropoff collapsed using the view's own measurement. pickupDropoffShown is
        // not cleared here, so an already shown sheet only gets the collapsed peek-height update.
        if (currentViewType == ViewType.PICKUP_DROPOFF) {
            showPickupDropoffInBottomSheet(null, BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    fun showViewInBottomSheet(bottomSheetState: Int, type: ViewType) {
        // Same type: only the sheet state changes and listeners are notified. Different type: a
        // full switch with that state as the target.
        if (currentViewType == type) {
            val view = findViewById<GenericBottomSheetView>(ViewIds.bsAddressBottomSheet)
            view.setStateAndNotify(bottomSheetState)
        } else {
            switchView(type, bottomSheetState)
        }
    }

    override fun getStateToPerformCloseAction(): Int {
        return BottomSheetUtils.defaultCloseState(this)
    }

    override fun getDimensions(): List<Dimension> {
        val stateMachine: StateMachine = RiderStateMachine.getInstance()
        val state: State<*> = stateMachine.state
        val viewModel = viewModel as AddressesViewModel
        val animatedVisibility: AnimatedVisibility = viewModel.animatedVisibility
        // Reports height only in an idle state that is not a SetOnMapInterface state, with
        // ANIMATE_VISIBLE. Example: sheet peek 320 and width 1080 give a BOTTOM dimension of 320
        // and 1080; any other case gives 0 and 0.
        if (state is IdleState<*> && state !is SetOnMapInterface<*> && animatedVisibility == AnimatedVisibility.ANIMATE_VISIBLE) {
            val width = this.measuredWidth
            val bottomHeight = getPeekHeight()
            logger.debug("getDimensions, peekHeight = $peekHeight bottomHeight: $bottomHeight animatedVisibility: $animatedVisibility")
            return mutableListOf(
                Dimension(
                    AddressBottomView::class.java,
                    DimensionType.BOTTOM,
                    bottomHeight,
                    width
                )
            )

        }
        return mutableListOf(
            Dimension(
                AddressBottomView::class.java,
                DimensionType.BOTTOM,
                0,
                0
            )
        )
    }

    companion object {
        /**
         * One logger shared by all instances, used for peek-height and state tracing.
         */
        private val logger = ViaLogger.getLogger(
            AddressBottomView::class.java
        )
    }

}
