/*
 * A bottom sheet that lets a rider change how many extra passengers of each type, and how many
 * extra items, go on a ride. show() makes the sheet visible, asks ExtraPassengersViewModel to load
 * the types and sets the footer's Done action. The response listener stores the response and the
 * passenger and item lists. renderContent then rebuilds one element view per type, laying cached
 * counts over the response's counts, and refreshes the Add/Remove buttons through countCallback.
 * Done caches both lists in the session manager and tells the view model. Bottom sheet state
 * changes switch the system bar style and the footer and shadow visibility.
 */
package via.rider.components.passengers

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mparticle.MParticle
import hall.georgia.R
import app.viewmodel.BaseCustomView
import via.rider.ViewIds
import via.rider.callbacks.BottomSheetStateHandler
import via.rider.callbacks.BottomSheetUtils
import via.rider.callbacks.StickyFooterProvider
import via.rider.components.SizeAdjustingTextView
import via.rider.databinding.BaseSheetBinding
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.managers.PlusOneManager as ConcessionPlusOneResponseManager
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.util.JsonPayloads
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper
import via.statemachine.Event

class ChangePlusOneTypesView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseCustomView<BaseSheetBinding, AddressesViewModel>(context, attrs, defStyleAttr),
        View.OnFocusChangeListener,
        BottomSheetStateHandler,
        StickyFooterProvider {

    /**
     * Scoped to the hosting activity, so the cast fails with a ClassCastException unless the
     * context is a FragmentActivity.
     */
    private val passengersViewModel: ExtraPassengersViewModel = ViewModelProvider(context as FragmentActivity).get(ExtraPassengersViewModel::class.java)
    /**
     * Stays null until the first load succeeds; renderContent and countCallback do nothing useful
     * while it is null.
     */
    private var response: GetPassengersTypesResponse? = null
    private var visibilityObserver: Observer<Boolean>? = null
    /**
     * Holds only one observer. It is notified on show() and on every loading toggle so the host
     * can re-measure the sheet.
     */
    private var heightObserver: Observer<Void>? = null
    /**
     * Created lazily by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The lists bound to the element views and saved on Done. They come from copyPlusOneTypes, not
     * straight from the response.
     */
    private var passengerTypes: MutableList<PlusOneType>? = null
    private var itemTypes: MutableList<PlusOneType>? = null

    /**
     * Callback to be executed on any increment/decrement event, checks conditions for enabling/disabling 'Add'/'Remove' buttons.
     */
    private val countCallback = ActionCallback<PlusOneType> {
        // Counts the passengers and checks them against the response limit. With a maximum of 4, a
        // count of 4 disables Add, and a count of 1 disables Remove, so at least one passenger
        // always stays. The callback's argument is ignored.
        this.passengerTypes?.let { types ->
            if (types.isNotEmpty()) {
                val currentCount = ConcessionPlusOneResponseManager.getPassengerCount(types)
                // This exits the whole callback, so a missing response also skips the item branch
                // below.
                val response = response ?: return@ActionCallback
                val enableAdd = currentCount < response.maximumTotalPassengersCount
                val enableRemove = currentCount > 1
                setAddButtonsEnabled(enableAdd, true)
                setRemoveButtonsEnabled(enableRemove, true)
            }
        }

        // Items use their own limit and may drop to zero, so Remove is disabled only at a count of
        // 0.
        this.itemTypes?.let { types ->
            if (types.isNotEmpty()) {
                val currentCount = ConcessionPlusOneResponseManager.getPassengerCount(types)
                val response = response ?: return@ActionCallback
                val enableAdd = currentCount < response.maximumTotalItemsCount
                val enableRemove = currentCount > 0
                setAddButtonsEnabled(enableAdd, false)
                setRemoveButtonsEnabled(enableRemove, false)
            }
        }
    }

    init {
        context.resources.getDimensionPixelSize(R.dimen.change_plus_one_types_collapsed_peek_height)
    }

    /**
     * Returned as the sticky footer. Its click listener is attached in show().
     */
    private val footerView: PlusOneTypesFooterView = PlusOneTypesFooterView(context)

    /**
     * Each access builds a new listener. Errors go to the state machine as an
     * IdlePlusOneTypesErrorEvent carrying the error as payload.
     */
    private val errorListener: ErrorListener
        get() = ErrorListener { error -> RiderStateMachine.getInstance().dispatch(Event.Builder(IdlePlusOneTypesErrorEvent::class.java).setPayload(error)) }
    /**
     * A null loading flag is ignored, so the loading state stays as it was.
     */
    private val progressCallback: ActionCallback<Boolean>
        get() = ActionCallback { loading ->
            if (loading != null) {
                setLoading(loading)
            }
        }
    private val responseListener: ResponseListener<GetPassengersTypesResponse>
        get() = object : ResponseListener<GetPassengersTypesResponse> {
            override fun onResponse(response: GetPassengersTypesResponse) {
                // The response is stored before the lists because renderContent reads the limits,
                // titles and analytics data from it.
                this@ChangePlusOneTypesView.response = response

                this@ChangePlusOneTypesView.passengerTypes = ConcessionPlusOneResponseManager.copyPlusOneTypes(response.plusOneTypePassengers)
                this@ChangePlusOneTypesView.itemTypes = ConcessionPlusOneResponseManager.copyPlusOneTypes(response.plusOneTypeItems)

                renderContent()
            }
        }

    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.change_plus_one_types_layout
    }

    override fun getStickyFooterView(): View = footerView

    override fun observeViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        binding.setViewModel(viewModel)
    }

    val bottomSheetPeekHeight: Int
        get() {
            // The main layout is measured at the exact screen width and at most the screen height,
            // so a result that reaches screenHeight means the content fills the screen.
            val mainLayout = findViewCached(ViewIds.changePlusOneTypesMain) as RelativeLayout
            return measureHeight(mainLayout)
        }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        BottomSheetUtils.dispatchSlide(this, bottomSheet, slideOffset)
    }

    /**
     * Only STATE_EXPANDED counts as full screen. Every other state shows the shadow and hides the
     * footer. When the sheet expands but the content is shorter than the screen, the footer keeps
     * the GONE set by the earlier state.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        val isFullScreen = newState == BottomSheetBehavior.STATE_EXPANDED
        setFullScreenMode(isFullScreen)

        // In the expanded state, the shadow is hidden unless the content fills the screen
        if (isFullScreen) {
            // hide the shadow
            footerView.setShadowVisibility(View.GONE)
            val collapsedPeekHeight = bottomSheetPeekHeight
            // the content fills the screen - show the shadow and the footer
            if (collapsedPeekHeight >= screenHeight) {
                footerView.setShadowVisibility(View.VISIBLE)
                val footer = findViewCached(ViewIds.footer)
                footer.visibility = View.VISIBLE
            }
        }
        // any other state
        else {
            // show the shadow
            footerView.setShadowVisibility(View.VISIBLE)
            // hide the footer
            val footer = findViewCached(ViewIds.footer)
            footer.visibility = View.GONE
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Hides the keyboard only when a watched view loses focus.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(context, v)
        }
    }

    /**
     * Reads the same dimension as the init block, but as a pixel offset, which is truncated rather
     * than rounded.
     */
    fun getCollapsedPeekHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.change_plus_one_types_collapsed_peek_height)
    }

    override fun getStateToPerformCloseAction(): Int {
        return BottomSheetUtils.defaultCloseState(this)
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void>) {
        // Replaces any previous observer.
        this.heightObserver = observer
    }

    /**
     * Switches the system bars between the expanded (full screen) look and the regular one.
     */
    private fun setFullScreenMode(fullScreen: Boolean) {
        if (fullScreen) {
            // The light status bar flag exists only from API 23 (M). Older versions get a solid
            // grey status bar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = (context as Activity).window
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // For below Marshmallow just solid color
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            // Leaving full screen drops the light status bar flag and restores the regular status
            // bar color.
            val window = (context as Activity).window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setStatusBarColor(R.color.status_bar_color)
        }
    }

    /**
     * Needs an Activity context. It writes the color only when it differs from the current one.
     */
    fun setStatusBarColor(@ColorRes colorResId: Int) {
        val window = (context as Activity).window
        val color = resolveColor(colorResId)
        if (window.statusBarColor != color) {
            window.statusBarColor = color
        }
    }

    @ColorInt
    private fun resolveColor(@ColorRes res: Int): Int {
        return ContextCompat.getColor(context, res)
    }

    fun show() {
        // The sheet becomes visible before the fetch starts. The height observer fires right away,
        // and the Done listener is set again on every show().
        visibility = View.VISIBLE
        fetchPassengersTypes()
        heightObserver?.onChanged(null)
        footerView.setOnClickListener { saveSelectedTypes() }
    }

    private fun getSubtitleText(response: GetPassengersTypesResponse): String {
        // TextUtils.isEmpty covers both null and "", so either one falls back to the local string.
        val subtitle = if (TextUtils.isEmpty(response.title)) resources.getString(R.string.any_additional_passengers) else response.title
        return subtitle
    }

    private fun getConfirmationText(response: GetPassengersTypesResponse): String {
        // An empty or null server button title falls back to the local "done" string.
        val confirmation = if (TextUtils.isEmpty(response.confirmationButtonTitle)) resources.getString(R.string.done) else response.confirmationButtonTitle
        return confirmation
    }

    private fun fetchPassengersTypes() {
        passengersViewModel.loadPlusOneTypes(context, progressCallback, responseListener, errorListener)
    }

    private fun renderContent() {
        // With no response, the method only stops the loading state and leaves the old rows in
        // place.
        val response = response ?: run {
            setLoading(false)
            return
        }

        val cleanup = findViewCached(ViewIds.passengerElementsContainer) as LinearLayout
        // Clearing first keeps repeated renders from stacking duplicate rows.
        cleanup.removeAllViews()

        val passengerTypes = passengerTypes
        // Item rows are added only when the passenger list is not empty.
        if (passengerTypes != null && passengerTypes.isNotEmpty()) {
            // get all cached plus one types
            val cachedPlusOneTypes = ConcessionPlusOneResponseManager.getInstance().cachedPlusOneTypes
            // When nothing is cached, this is null and the counts from the response are shown
            // unchanged.
            val allPlusOneTypes = cachedPlusOneTypes?.allPlusOneTypes
            // add passenger type views
            addTypeViews(allPlusOneTypes, this.passengerTypes)
            // add item type views
            addTypeViews(allPlusOneTypes, itemTypes)
        }

        // this call should refresh the buttons if counts are already at their limits
        countCallback.call(null)

        visibilityObserver?.onChanged(true)
        // Logged on every render, including every later show().
        logPassengerChangeStart(response)

        // update live labels
        val subtitle = findViewCached(ViewIds.tvHeaderSubtitle) as SizeAdjustingTextView
        subtitle.text = getSubtitleText(response)
        footerView.setDoneButtonText(getConfirmationText(response))

        // Loading ends last, so the content appears only after the labels are set.
        setLoading(false)
    }

    /**
     * Internal utility to add plus one type and plus one item views to the layout.
     * 1) sets current available passengers from cached plus one types
     * 2) creates the views to be added to the layout
     * 3) adds the views to the layout
     */
    private fun addTypeViews(cachedTypes: MutableList<PlusOneType>?, types: MutableList<PlusOneType>?) {
        if (types == null || types.isEmpty()) {
            return
        }

        // Each type gets its cached count before its view is built, so the view binds the overlaid
        // value.
        for (type in types) {
            cachedTypes?.let {
                // copy the current count from the cached value to the current one we show
                applySelectedCount(type, it)
            }
            val viewGroup = findViewCached(ViewIds.passengerElementsContainer) as LinearLayout
            viewGroup.addView(createElementView(type))
        }
    }

    /**
     * Matches by id and stops at the first match, changing originalType in place. For example, a
     * response type with id 7 and count 0, plus a cached id 7 with count 2, ends with count 2.
     * Types with no cached match keep the server value.
     */
    private fun applySelectedCount(originalType: PlusOneType, cachedTypes: MutableList<PlusOneType>?) {
        // if there are no cached types, we keep using the server response.
        if (ListUtils.isEmpty(cachedTypes)) {
            return
        }

        // cached types do contain values - so we need to extract a matching type from that list
        for (cachedType in cachedTypes!!) {
            if (originalType.id == cachedType.id) {
                // overwrite the value in the server response with its cached counter-part
                originalType.currentPassengersCount = cachedType.currentPassengersCount
                break
            }
        }
    }

    private fun createElementView(plusOneType: PlusOneType): PassengerElementView {
        // Every row shares the same countCallback, so a change in one row refreshes the limits on
        // all rows of its kind.
        val element: PassengerElementView = PlusOneTypeElementView(context)
        element.bindPlusOneType(plusOneType, countCallback)
        return element
    }

    private fun saveSelectedTypes() {
        // The lists are cached before the view model is notified, so whatever it triggers next can
        // already see the new counts.
        RepositoriesContainer.getInstance().sessionManager.cachePlusOneTypes(this.passengerTypes, this.itemTypes)

        val viewModel = viewModel
        viewModel.onChangePlusOneTypesDone()
    }

    private fun logPassengerChangeStart(response: GetPassengersTypesResponse) {
        // A missing ride id selects the "set_pu_do" phase. Otherwise the phase is "wfr" and the
        // ride id is added.
        val rideId = RepositoriesContainer.getInstance().rideRepository.rideId.orElse(null)
        val plusOneTypesPassengersJson = JsonPayloads.passengerCountsJson(response.plusOneTypePassengers)
        val plusOneTypesItemsJson = JsonPayloads.passengerCountsJson(response.plusOneTypeItems)
        AnalyticsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, HashMap<String?, String?>().apply {
            // The casts fail unless the view model's state is an IdleState. The counts come from
            // that state's payload, not from the lists edited in this view.
            put("num_of_pax", (viewModel.state as IdleState<*>).payload.passengersCount.toString())
            put("pax_types", plusOneTypesPassengersJson)
            if (rideId == null) {
                put("phase", "set_pu_do")
            } else {
                put("phase", "wfr")
                put("ride_id", rideId.toString())
            }

            put("num_of_extra_items", (viewModel.state as IdleState<*>).payload.plusOneTypesItemsCount.toString())
            put("extra_items_types", plusOneTypesItemsJson)
        })
    }

    /**
     * With passenger true, only non-item rows get the callback; with false, only item rows do.
     * Children that are not PassengerElementView are skipped.
     */
    private fun forEachPassengerElement(viewActionCallback: ActionCallback<PassengerElementView>, passenger: Boolean) {
        val cleanup = findViewCached(ViewIds.passengerElementsContainer) as LinearLayout

        // no need in loop through zero elements
        if (cleanup.childCount <= 0) {
            return
        }
        for (i in 0 until cleanup.childCount) {
            if (cleanup.getChildAt(i) is PassengerElementView) {
                val currentView = cleanup.getChildAt(i) as PassengerElementView
                if (passenger) {
                    if (!currentView.plusOneType.isItem) {
                        viewActionCallback.call(currentView)
                    }
                } else {
                    if (currentView.plusOneType.isItem) {
                        viewActionCallback.call(currentView)
                    }
                }
            }
        }
    }

    private fun measureHeight(view: View): Int {
        // The width is exact at the screen width, and the height is bounded by the screen height.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    /**
     * Enables/disables all passenger/item 'Add' buttons.
     * @param enabled whether or not to enable these buttons
     */
    private fun setAddButtonsEnabled(enabled: Boolean, passengers: Boolean) {
        forEachPassengerElement(AddPassengersEnabler(enabled), passengers)
    }

    /**
     * Enables or disables every passenger or item 'Remove' button, chosen by the passengers flag.
     */
    private fun setRemoveButtonsEnabled(enabled: Boolean, passengers: Boolean) {
        forEachPassengerElement(RemovePassengersEnabler(enabled), passengers)
    }

    private fun setLoading(isLoading: Boolean) {
        val contentView = findViewCached(ViewIds.svMain) as NestedScrollView
        contentView.visibility = if (isLoading) View.GONE else View.VISIBLE

        // INVISIBLE rather than GONE keeps the Done button's space in the footer while loading.
        val footerVisibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        footerView.setDoneButtonVisibility(footerVisibility)

        // The animation shows and plays only while loading, and is cancelled otherwise.
        val animationView = findViewCached(ViewIds.loadingAnimation) as LottieAnimationView
        animationView.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            animationView.playAnimation()
        } else {
            animationView.cancelAnimation()
        }
        // The content's visibility changes the sheet height, so the host is told to re-measure.
        heightObserver?.onChanged(null)
    }

    /**
     * Small callbacks that set one button's enabled state on each row that forEachPassengerElement
     * visits.
     */
    private class AddPassengersEnabler(private val enable: Boolean) : ActionCallback<PassengerElementView> {
        override fun call(passengerElementView: PassengerElementView) {
            passengerElementView.setAddPassengersBtnEnabled(enable)
        }
    }

    private class RemovePassengersEnabler(private val enable: Boolean) : ActionCallback<PassengerElementView> {
        override fun call(passengerElementView: PassengerElementView) {
            passengerElementView.setRemovePassengersBtnEnabled(enable)
        }
    }

    /**
     * Finds a view by id, caching the lookup result.
     */
    fun findViewCached(id: Int): View {
        // Entries stay for the life of this view, so each id keeps the first view found for it.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var foundView = viewCache!![id]
        if (foundView == null) {
            foundView = findViewById(id)
            viewCache!![id] = foundView
        }
        return foundView
    }

    companion object {
        private val logger = ViaLogger.getLogger(ChangePlusOneTypesView::class.java)
    }
}
