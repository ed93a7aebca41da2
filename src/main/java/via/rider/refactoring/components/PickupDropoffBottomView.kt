/*
 * Hosts the pickup and dropoff address bottom sheet and reshapes its sections as the sheet slides
 * between collapsed and expanded. onSlide and onStateChanged both feed applySlideOffset, which
 * scales heights, margins and alpha from sizes that init measures once, so init must finish before
 * any slide arrives. On each sheet state or model change, section visibilities are copied from the
 * AddressesViewModel, and dragging, expanded and collapsed states are also dispatched to the rider
 * state machine. getBottomSheetPeekHeight derives the collapsed height and reports
 * suggestion-driven changes to the height observer. View lookups go through findViewCached, which
 * shares a lazily created id-to-view map.
 */
package via.rider.refactoring.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.BaseCustomView
import app.viewmodel.animation.TransitionAnimation
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hall.georgia.R
import java.util.Calendar
import java.util.HashMap
import okhttp3.internal.immutableListOf
import via.rider.callbacks.BottomSheetStateHandler
import via.rider.callbacks.BottomSheetUtils
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.map.OriginConfirmButtonView
import via.rider.components.passengers.AddRemovePassengersView
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.databinding.BaseChangeLocationBinding
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.CalculationUtils
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.refactoring.adapters.AddressSuggestionsAdapterNew
import via.rider.statemachine.RiderStateMachine
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.util.KeyboardLayoutListener
import via.rider.util.KeyboardPaddingAdjuster
import via.rider.util.TextDisplayUtil
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionsHelper
import via.statemachine.Event
import via.statemachine.State
import via.rider.infra.interfaces.ActionCallback

class PickupDropoffBottomView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView<BaseChangeLocationBinding, AddressesViewModel>(context, attrs, defStyleAttr),
    BottomSheetStateHandler {

    /**
     * Created on the first findViewCached call; an id whose lookup returned null is stored as
     * null, and that id is looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Destination suggestion count recorded at the last peek-height update; zero sends
     * getBottomSheetPeekHeight into its initial branch, which stores a height without notifying
     * the observer.
     */
    private var lastSuggestionCount = 0
    /**
     * Last computed peek height; it is returned unchanged while the sheet is expanded, and also
     * when the dropoff-first change conditions are not met.
     */
    private var bottomSheetPeekHeight = 0

    /** Height of the collapsed top section, measured only once */
    private var collapsedTopHeight = 0
    /**
     * Created on the first observeViewModel call and reused on later calls.
     */
    private var suggestionsAdapter: AddressSuggestionsAdapterNew? = null
    /**
     * Set on the first dragging callback so the keyboard is hidden only once per drag; cleared
     * again when the sheet settles expanded or collapsed.
     */
    private var keyboardShown = false
    /**
     * Index into greetingList of the greeting shown next during the 12 to 15 o'clock window; it
     * wraps to zero after the last entry.
     */
    private var greetingIndex = 0
    /**
     * Receives a new peek height when the dropoff-first suggestion list grows or shrinks; null
     * until setOnViewHeightChangeObserver is called, and the call is skipped while it is null.
     */
    private var viewHeightChangeObserver: Observer<Int>? = null

    /** Initialized once in init */
    private var collapsedTopSpaceHeight = 0

    /** Initialized once in init */
    private var destinationDescribeHeight = 0

    /** Initialized once in init */
    private var destinationTopMargin = 0

    /** Initialized once in init */
    private var destinationBottomMargin = 0

    /** Initialized once in init */
    private var originDescribeHeight = 0

    /** Initialized once in init */
    private var setOnMapHeight = 0
    /**
     * Adjusts padding of the main layout and suggestion list while the keyboard is shown; its
     * global layout listener is added when the sheet expands and removed when it collapses.
     */
    private lateinit var scrollHelper: KeyboardPaddingAdjuster

    /**
     * @return list of pairs of greeting text and whether the user's first name should be shown.
     */
    private val greetingList: List<Pair<String, Boolean>>
        get() {
            // A new list is built on each read. The boolean marks greetings after which the first
            // name is shown in tvHeaderTitleName.
            return immutableListOf(
                Pair(context.getString(R.string.hi_there), false),
                Pair(context.getString(R.string.howdy), false),
                Pair(context.getString(R.string.hi), true),
                Pair(context.getString(R.string.hello), true)
            )
        }

    /**
     * Builds a new 200 ms animator on each read. The origin row is measured at screen width to get
     * its height, then origin slides up from one row below and destination slides down from one
     * row above while the swap icon turns 180 degrees, so the rows appear to trade places.
     * Example: a 120 px origin row animates origin translationY from 120 to 0 and destination from
     * -120 to 0.
     */
    private val swapAnimator: Animator
        get() {
            binding.rlOrigin.measure(
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
            )
            val originStartTranslation: Float = binding.rlOrigin.measuredHeight.toFloat()
            val transitionToOrigin = ObjectAnimator.ofFloat(
                binding.rlOrigin,
                "translationY",
                originStartTranslation,
                0f
            )
            val transitionToDestination = ObjectAnimator.ofFloat(
                binding.rlDestination,
                "translationY",
                -originStartTranslation, 0f
            )
            val rotation =
                ObjectAnimator.ofFloat(binding.ivSwapIcon, "rotation", 0f, 180f)
            val animatorSet = AnimatorSet()
            animatorSet.duration =
                200
            animatorSet.playTogether(transitionToDestination, transitionToOrigin, rotation)
            return animatorSet
        }

    /**
     * Walks the account chain from the repository container inside ObjectUtils.resolveOrNull; the
     * nullable result is passed to TextDisplayUtil.setTextOrHide by the header code.
     */
    private val userFirstName: String?
        get() = ObjectUtils.resolveOrNull {
            RepositoriesContainer.getInstance().accountResponseRepository.accountResponse.riderAccount.riderProfile.name.firstName
        }

    /**
     * Base heights are measured here, before any slide. applySlideOffset later overwrites
     * layoutParams.height with scaled values, so measuring afterwards would start from an already
     * reduced size instead of the full one.
     */
    init {
        updateTopMargin(true)
        setHeaderTitleText(false)

        measureViewHeight(findViewCached(R.id.llCollapsedTop) as LinearLayout)

        // The collapsed top spacer uses a fixed dimension rather than a measured height;
        // setSlidingDownHeight shrinks it from this value to zero.
        collapsedTopSpaceHeight = context.resources.getDimensionPixelSize(R.dimen.margin_16)

        destinationDescribeHeight = measureViewHeight(findViewCached(R.id.rlDescribeDestination) as RelativeLayout)

        // Margins are stored so setSlidingUpHeight can scale them together with the height; if the
        // params are not MarginLayoutParams the value falls back to zero.
        destinationTopMargin =
            ((findViewCached(R.id.rlDescribeDestination) as RelativeLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0
        destinationBottomMargin =
            ((findViewCached(R.id.rlDescribeDestination) as RelativeLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0

        originDescribeHeight = measureViewHeight(findViewCached(R.id.rlDescribeOrigin) as RelativeLayout)

        setOnMapHeight = measureViewHeight(findViewCached(R.id.llSetOnMap) as LinearLayout)

        (findViewCached(R.id.rvAddressSuggestions) as RecyclerView).itemAnimator = null

        AccessibilityUtils.changeTalkBackViewClassNameToButton(findViewCached(R.id.llSetOnMap) as LinearLayout)

        // Before the helper changes padding, the suggestion list stops any fling in progress.
        scrollHelper = KeyboardPaddingAdjuster(
            findViewCached(R.id.llPickupDropoffMain) as LinearLayout,
            findViewCached(R.id.rvAddressSuggestions) as RecyclerView,
            screenHeight,
            object : KeyboardLayoutListener {
                override fun onBeforePaddingChange() {
                    (findViewCached(R.id.rvAddressSuggestions) as RecyclerView).stopScroll()
                }

                override fun onAfterPaddingChange() {
                }
            }
        )

        // A clickable view consumes the touches it receives, so taps on the sheet do not reach
        // views beneath it.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        ViewCompat.setAccessibilityDelegate(this, PickupDropoffAccessibilityDelegate())
    }

    /**
     * Sets the top margin of llExpandedTop: with addMargin it is the system status bar height when
     * the platform defines that resource, else 24 dp; without addMargin it is zero.
     */
    private fun updateTopMargin(addMargin: Boolean) {
        var calculatedTopMargin = 0
        if (addMargin) {
            // use hardcoded value
            calculatedTopMargin =
                CalculationUtils.dpToPx(context, 24f).toInt()
            // use status bar height when it is available
            val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource name is not found, so the 24 dp value
            // stays.
            if (resId > 0) {
                calculatedTopMargin = resources.getDimensionPixelSize(resId)
            }
        }
        // The cast throws if llExpandedTop's params are not MarginLayoutParams; reassigning
        // layoutParams afterwards requests a new layout with the changed margin.
        val layoutParams = (findViewCached(R.id.llExpandedTop) as LinearLayout).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(
            layoutParams.leftMargin,
            calculatedTopMargin,
            layoutParams.rightMargin,
            layoutParams.bottomMargin
        )
        (findViewCached(R.id.llExpandedTop) as LinearLayout).layoutParams = layoutParams
        LOG.debug("calculateTopMargin")
    }

    /**
     * method used for sliding down scenario to decrease height for view.
     */
    private fun setSlidingDownHeight(
        slideOffset: Float,
        originalHeight: Int,
        viewToChange: View
    ) {
        // Alpha falls twice as fast as the height, so the view is fully transparent at offset 0.5
        // while its height reaches zero only at 1. Example: original 48 px at offset 0.25 gives
        // alpha 0.5 and height 36.
        viewToChange.alpha = 1 - 2 * slideOffset
        val offsetHeight = (originalHeight * (1 - slideOffset)).toInt()
        LOG.debug("offsetHeight:  " + offsetHeight + " alpha: " + viewToChange.alpha)
        val layoutParams = viewToChange.layoutParams
        layoutParams.height = offsetHeight
        viewToChange.layoutParams = layoutParams
    }

    /**
     * method used for sliding up scenario to increase height for view.
     */
    private fun setSlidingUpHeight(
        viewToChange: View,
        slideOffset: Float,
        originalHeight: Int,
        originalMarginTop: Int? = 0,
        originalMarginBottom: Int? = 0
    ) {
        // Height and both margins scale linearly with slideOffset. Margins default to 0 rather
        // than null, so callers that omit them have those margins set to zero at every offset.
        // Example: height 80 and top margin 16 at offset 0.5 give height 40 and top margin 8.
        viewToChange.alpha = slideOffset
        val offsetHeight = (originalHeight * slideOffset).toInt()
        val layoutParams = viewToChange.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = offsetHeight

        // Each setMargins call reuses the current values of the other sides, so the bottom update
        // keeps the top margin written just before it.
        if (originalMarginTop != null) {
            val offsetMarginTop = (originalMarginTop * slideOffset).toInt()
            layoutParams.setMargins(
                layoutParams.leftMargin,
                offsetMarginTop,
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
        }
        if (originalMarginBottom != null) {
            val offsetMarginBottom = (originalMarginBottom * slideOffset).toInt()
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                offsetMarginBottom
            )
        }
        viewToChange.layoutParams = layoutParams
        LOG.debug("changeSlidingUpHeight offsetHeight:  " + offsetHeight + " alpha: " + viewToChange.alpha + " layoutParams " + layoutParams + " " + viewToChange)
    }

    /**
     * On API 23 and up, expanding adds the light status bar flag, which darkens the status bar
     * icons; earlier versions lack that flag, so a grey status bar color is set instead. Leaving
     * full screen removes the light flag and restores the normal status bar color. This runs on
     * every slide frame.
     */
    private fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Throws ClassCastException if the view is not hosted directly in an Activity
                // context.
                val decorView = (context as Activity).window.decorView
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            val decorView = (context as Activity).window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            setStatusBarColor(R.color.status_bar_color)
        }
    }

    @ColorInt
    private fun resolveColor(@ColorRes colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    /**
     * A null model leaves every visibility unchanged. Each view gets the visibility of the model
     * property paired with it here, and the passenger button value drives both the divider and the
     * passenger view.
     */
    private fun setBindingVisibilities(addressesViewModel: AddressesViewModel?) {
        LOG.debug("setBindingVisibilities")
        if (addressesViewModel != null) {
            binding.rlReadOnlyOriginAddress.visibility =
                addressesViewModel.readOnlyOriginAddressVisibility
            binding.rlReadOnlyDestinationAddress.visibility =
                addressesViewModel.destinationSearchVisibility
            binding.rlDescribeOrigin.visibility =
                addressesViewModel.describeOriginAddressVisibility
            binding.rlDescribeDestination.visibility =
                addressesViewModel.suggestionsVisibility
            binding.rlAddress.visibility =
                addressesViewModel.suggestionsListVisibility
            binding.pbProgressBarAddresses.visibility =
                addressesViewModel.editVisibility
            binding.llSetOnMap.visibility = addressesViewModel.destinationInputVisibility
            binding.originConfirmButton.visibility =
                addressesViewModel.originConfirmButtonVisibility
            val showPassengerButton = addressesViewModel.addPassengerButtonVisibility
            binding.tvBottomLineDivider.visibility =
                showPassengerButton
            binding.addRemovePassengersView.visibility =
                showPassengerButton
            binding.llExpandedTop.visibility =
                addressesViewModel.addressesHeaderVisibility
            // The collapsed top is shown when the sheet is collapsed. Its alpha is driven
            // separately during the slide.
            binding.llCollapsedTop.visibility =
                if (addressesViewModel.isBottomSheetCollapsed) View.VISIBLE else View.GONE
            binding.originOOZSpace.visibility =
                addressesViewModel.setOriginHintVisibility
            binding.tvHeaderOOZNote.visibility =
                addressesViewModel.setOriginVisibility
        }
    }

    /**
     * sets different title on header depending on the time of day
     *
     * @param incrementNextGreetingIndex if true, increment greeting index
     */
    private fun setHeaderTitleText(incrementNextGreetingIndex: Boolean = true) {
        (findViewCached(R.id.tvHeaderTitleName) as CustomTextView).visibility = View.GONE

        // Hour windows: 5 to 11 morning, 12 to 15 the rotating greeting, 16 to 18 afternoon, 19 to
        // 21 evening, and 22 to 4 night. The name view was set to GONE above and is shown again
        // only for a rotating greeting flagged true.
        val calendar = Calendar.getInstance()
        val hourInDay = calendar[Calendar.HOUR_OF_DAY]

        if (5 <= hourInDay && 11 >= hourInDay) {
            (findViewCached(R.id.tvHeaderTitle) as CustomTextView).text =
                context.getString(R.string.good_morning)
        } else if (12 <= hourInDay && 15 >= hourInDay) {
            // show the current greeting of the list
            val headerTitleItem = greetingList[greetingIndex]
            (findViewCached(R.id.tvHeaderTitle) as CustomTextView).text =
                headerTitleItem.first
            // cycle through greetings
            if (incrementNextGreetingIndex) {
                // Wraps at the end of the list; with four greetings, index 3 goes back to 0. init
                // passes false, so the first greeting shown does not advance the index.
                if (greetingList.size == greetingIndex + 1) {
                    greetingIndex = 0
                } else {
                    greetingIndex++
                }
            }
            // Only greetings flagged true add the first name; for the others the name view stays
            // GONE.
            if (headerTitleItem.second) {
                TextDisplayUtil.setTextOrHide(findViewCached(R.id.tvHeaderTitleName) as CustomTextView, userFirstName)
            }
        } else if (16 <= hourInDay && 18 >= hourInDay) {
            (findViewCached(R.id.tvHeaderTitle) as CustomTextView).text =
                context.getString(R.string.good_afternoon)
        } else if (19 <= hourInDay && 21 >= hourInDay) {
            (findViewCached(R.id.tvHeaderTitle) as CustomTextView).text =
                context.getString(R.string.good_evening)
        } else {
            (findViewCached(R.id.tvHeaderTitle) as CustomTextView).text =
                context.getString(R.string.good_night)
        }
    }

    /**
     * Measures at exact screen width and at most screen height, not at the parent's real size; the
     * call also updates the view's measuredHeight, which getVisibleHeight reads later.
     */
    private fun measureViewHeight(view: View): Int {
        view.measure(
            MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    /**
     * Reads measuredHeight from whatever measure pass ran last; INVISIBLE and GONE views both
     * count as zero.
     */
    private fun getVisibleHeight(view: View): Int {
        return if (view.visibility == View.VISIBLE)
            view.measuredHeight else
            0
    }

    /**
     * Sets the header title text appearance and typeface depending on the view model state.
     */
    private fun updateTitleTypeface() {
        // The smaller medium subtitle style is used only when no current location is available and
        // the sheet is not collapsed; all other cases get the bold H3 style.
        if (!viewModel.isCurrentLocationAvailable && !viewModel.isBottomSheetCollapsed) {
            TextViewCompat.setTextAppearance(binding.tvHeaderTitle, R.style.TextAndroidSubtitle1)
            binding.tvHeaderTitle.applyFont(context.getString(R.string.typeface_medium))
        } else {
            TextViewCompat.setTextAppearance(binding.tvHeaderTitle, R.style.TextAndroidH3)
            binding.tvHeaderTitle.applyFont(context.getString(R.string.typeface_bold))
        }
    }

    /**
     * Main entry function of the actual sliding transition.
     */
    private fun applySlideOffset(slideOffset: Float) {
        // Offset 0 is collapsed and 1 is expanded. Expanded-only sections fade in and grow with
        // the offset, while read-only rows, the confirm button, the arrow and the passenger
        // controls fade out. Example at 0.5: the destination description is at half height, the
        // collapsed top is fully transparent, and the read-only rows are at alpha 0.5.
        LOG.debug("slideOffset $slideOffset")
        (findViewCached(R.id.llExpandedTop) as LinearLayout).alpha = slideOffset
        (findViewCached(R.id.rlDescribeOrigin) as RelativeLayout).alpha = slideOffset
        (findViewCached(R.id.rlDescribeDestination) as RelativeLayout).alpha = slideOffset

        // Only the destination description passes its margins; the origin description and
        // set-on-map calls omit them, so the zero defaults apply.
        setSlidingUpHeight(
            findViewCached(R.id.rlDescribeDestination) as RelativeLayout,
            slideOffset,
            destinationDescribeHeight,
            destinationTopMargin,
            destinationBottomMargin
        )

        setSlidingUpHeight(
            findViewCached(R.id.rlDescribeOrigin) as RelativeLayout,
            slideOffset,
            originDescribeHeight
        )

        // Throws if llCollapsedTopSpace is missing from the layout.
        setSlidingDownHeight(
            slideOffset,
            collapsedTopSpaceHeight,
            findViewCached(R.id.llCollapsedTopSpace)!!
        )

        (findViewCached(R.id.llCollapsedTop) as LinearLayout).alpha = 1 - 2 * slideOffset

        setSlidingUpHeight(
            findViewCached(R.id.llSetOnMap) as LinearLayout,
            slideOffset,
            setOnMapHeight
        )

        (findViewCached(R.id.rlReadOnlyOriginAddress) as RelativeLayout).alpha = 1 - slideOffset
        (findViewCached(R.id.rlReadOnlyDestinationAddress) as RelativeLayout).alpha = 1 - slideOffset
        (findViewCached(R.id.originConfirmButton) as OriginConfirmButtonView).alpha = 1 - slideOffset
        (findViewCached(R.id.ivBottomSheetStateArrowButton) as FrameLayout).alpha = 1 - slideOffset
        findViewCached(R.id.tvBottomLineDivider)!!.alpha = 1 - slideOffset
        (findViewCached(R.id.addRemovePassengersView) as AddRemovePassengersView).alpha =
            1 - slideOffset

        // Switch to full screen once the sheet is almost fully expanded.
        setFullScreen(slideOffset >= 0.96)

        // Skipped until observeViewModel has created the adapter.
        suggestionsAdapter?.setSlideAlpha(slideOffset)
    }

    /**
     * Restores the offset-0 layout and shows the state arrow, which onStateChanged hides while the
     * sheet is expanded.
     */
    fun resetToCollapsed() {
        applySlideOffset(0f)
        binding.ivBottomSheetStateArrowButton.visibility = VISIBLE
    }

    override fun getTransitionAnimation(
        newState: State<*>?,
        previousState: State<*>?
    ): TransitionAnimation? {
        // && binds tighter than ||, so every SwapOriginToDestinationState gets the animation, but
        // SwapDestinationToOriginState gets it only when the previous state implements
        // EditIdleAddressStateInterface. When the animation ends, the model is told the swap is
        // finished.
        return if (newState is SwapOriginToDestinationState ||
            newState is SwapDestinationToOriginState && previousState is EditIdleAddressStateInterface<*>
        ) {
            TransitionAnimation(swapAnimator, null, object : ActionCallback<Any?> {
                override fun call(payload: Any?) {
                    (viewModel as AddressesViewModel).onSwapFinished()
                }
            })
        } else null
    }

    /**
     * Visibilities are refreshed on every state, and the arrow is hidden only when expanded.
     * Settling and hidden states get no further handling.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        setBindingVisibilities(viewModel as AddressesViewModel)
        binding.ivBottomSheetStateArrowButton.visibility =
            if (newState == BottomSheetBehavior.STATE_EXPANDED) View.GONE else View.VISIBLE
        when (newState) {
            BottomSheetBehavior.STATE_DRAGGING -> {
                // Each dispatched event carries the raw BottomSheetBehavior state int as its
                // payload.
                RiderStateMachine.getInstance()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )
                // Both address fields lose focus as soon as a drag starts.
                binding.etOrigin.clearFocus()
                binding.etDestination.clearFocus()
                // The flag limits hideKeyboard to the first dragging callback until the sheet
                // settles.
                if (!keyboardShown) {
                    keyboardShown = true
                    KeyboardUtils.hideKeyboard(context, bottomSheet)
                }
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                // The keyboard padding listener is active only while the sheet is expanded.
                scrollHelper.addGlobalLayoutListener()
                RiderStateMachine.getInstance()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )
                keyboardShown = false
            }
            // The listener is removed before padding is reset, and applySlideOffset(0f) then
            // forces the collapsed layout whatever offset onSlide last delivered.
            BottomSheetBehavior.STATE_COLLAPSED -> {
                keyboardShown = false
                scrollHelper.removeGlobalLayoutListener()
                KeyboardUtils.hideKeyboard(
                    context,
                    findViewCached(R.id.etDestination) as CustomEditText
                )
                RiderStateMachine.getInstance()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )
                scrollHelper.resetPadding()
                applySlideOffset(0f)
            }
        }
    }

    /**
     * Calculates bottom sheet peek height in collapsed state.
     *
     * @return bottom sheet peek height
     */
    fun getBottomSheetPeekHeight(): Int {
        // The peek height is measured while the sheet is not expanded; when expanded, the last
        // computed peek height is returned unchanged.
        if (!viewModel.isBottomSheetExpanded) {
            // In dropoff-first mode, peek height is the collapsed top height plus one suggestion
            // row per destination suggestion. Example: a 200 px top, 64 px rows and 3 suggestions
            // give 392 px.
            if (RepositoriesContainer.getInstance().rideManager.isDropoffFirstEnabled) {
                scrollHelper.resetPadding()
                // A row is inflated without a parent only so it can be measured; with a null root
                // the row's own XML layout params are not applied.
                val suggestionView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_suggestions_item_new, null, false)
                val singleDestinationSuggestionHeight = measureViewHeight(suggestionView)
                val destinationSuggestionsCount =
                    viewModel.destinationSuggestions.size
                val totalDestinationListHeight =
                    singleDestinationSuggestionHeight * destinationSuggestionsCount
                // Cached after the first nonzero result, so later visibility changes of the
                // divider or passenger view do not change it.
                if (collapsedTopHeight == 0) { // collapsed top height is measured only once
                    val lineDividerHeight =
                        getVisibleHeight(findViewCached(R.id.tvBottomLineDivider)!!)
                    // These heights come from the views' last measure pass, and are zero for views
                    // that are not VISIBLE.
                    val addRemovePassengersHeight =
                        getVisibleHeight(findViewCached(R.id.addRemovePassengersView) as AddRemovePassengersView)
                    collapsedTopHeight = if (viewModel.addPassengerButtonVisibility == View.VISIBLE) {
                        measureViewHeight(findViewCached(R.id.llCollapsedTop) as LinearLayout) + measureViewHeight(
                            findViewCached(R.id.rlReadOnlyDestinationAddress) as RelativeLayout
                        ) + lineDividerHeight + addRemovePassengersHeight
                    } else {
                        measureViewHeight(findViewCached(R.id.llCollapsedTop) as LinearLayout) + measureViewHeight(
                            findViewCached(R.id.rlReadOnlyDestinationAddress) as RelativeLayout
                        )
                    }
                }
                val peekHeight = collapsedTopHeight + totalDestinationListHeight
                LOG.debug(
                    ("adding list height in DO first " +
                            "collapsed listHeight: " + totalDestinationListHeight + " " + destinationSuggestionsCount +
                            " items newPeekHeight " + peekHeight + " bottomSheetPeekHeight " + bottomSheetPeekHeight + " " + (viewModel.addPassengerButtonVisibility == View.VISIBLE) + " " + (viewModel.currentState as IdleState<*>).javaClass)
                )

                // checking height of the destination suggestions list when:
                // - current state is Destination
                // - current destination suggestions list is not empty
                // - at most 3 items in the list
                // - last item count is not 0
                if (viewModel.isDestinationStateActive && (destinationSuggestionsCount > 0) && (
                            destinationSuggestionsCount <= 3) && (lastSuggestionCount > 0) && ((destinationSuggestionsCount > lastSuggestionCount && (peekHeight > bottomSheetPeekHeight)) || (destinationSuggestionsCount < lastSuggestionCount && (peekHeight < bottomSheetPeekHeight)))
                ) {
                    // The observer is notified only for 1 to 3 suggestions in the destination
                    // state, when the count and the height move in the same direction. Example:
                    // the last count was 2 with 328 px stored; 3 suggestions give 392 px, so the
                    // observer receives 392. Counts above 3, a drop to zero, or a height moving
                    // the other way leave both stored values unchanged.
                    viewHeightChangeObserver?.onChanged(peekHeight)
                    bottomSheetPeekHeight = peekHeight
                    lastSuggestionCount = destinationSuggestionsCount
                } else if (lastSuggestionCount == 0) {
                    // init
                    bottomSheetPeekHeight = peekHeight
                    // The first computation stores its values without notifying the observer; with
                    // zero suggestions lastSuggestionCount stays 0, so this branch runs again on
                    // the next call.
                    lastSuggestionCount = destinationSuggestionsCount
                }
            } else {
                // Outside dropoff-first mode, the peek height is the measured height of the whole
                // main layout.
                bottomSheetPeekHeight = measureViewHeight(findViewCached(R.id.llPickupDropoffMain) as LinearLayout)
            }
        }
        // While expanded, this is the value computed before the sheet expanded.
        return bottomSheetPeekHeight
    }

    /**
     * The adapter is created once and attached only if the list has none, so repeated calls keep
     * the same adapter; the layout then starts in its collapsed shape.
     */
    override fun observeViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>?) {
        binding.viewModel = addressesViewModel
        if (suggestionsAdapter == null) {
            suggestionsAdapter = AddressSuggestionsAdapterNew(context, addressesViewModel, screenWidth, screenHeight)
        }
        if (binding.rvAddressSuggestions.adapter == null) {
            binding.rvAddressSuggestions.adapter = suggestionsAdapter
        }
        applySlideOffset(0f)
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // BottomSheetUtils gets the slide first, then this view updates its own layout.
        BottomSheetUtils.dispatchSlide(this, bottomSheet, slideOffset)
        applySlideOffset(slideOffset)
    }

    /**
     * Sets the observer notified when the height of the view changes
     *
     * @param observer - the observer to set
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Int>) {
        viewHeightChangeObserver = observer
    }

    /**
     * Sets the color of the status bar.
     *
     * @param colorResId color resource of the status bar
     */
    fun setStatusBarColor(@ColorRes colorResId: Int) {
        // The color is resolved and compared first, so the repeated calls made during a slide
        // write the status bar color only when it changes.
        val window = (context as Activity).window
        val colorInt = resolveColor(colorResId)
        if (window.statusBarColor != colorInt) {
            window.statusBarColor = colorInt
        }
    }

    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }

    /**
     * Throws if the LiveData holds no value yet; the binding's viewState is taken from that value.
     */
    override fun setViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        super.setViewModel(viewModel)
        binding.viewState = viewModel.value!!.getViewStateLiveData()
    }

    /**
     * Unlike the call in init, this advances the rotating greeting index.
     */
    fun refreshHeaderTitle() {
        setHeaderTitleText()
    }

    /**
     * In dropoff-first mode with the sheet expanded, the keyboard padding listener is removed and
     * the padding reset after visibilities and the title style are updated.
     */
    override fun onViewModelChanged(addressesViewModel: AddressesViewModel?) {
        super.onViewModelChanged(viewModel)
        setBindingVisibilities(addressesViewModel)
        updateTitleTypeface()
        if (RepositoriesContainer.getInstance().rideManager.isDropoffFirstEnabled && viewModel.isBottomSheetExpanded) {
            scrollHelper.removeGlobalLayoutListener()
            scrollHelper.resetPadding()
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.pickup_dropoff_bottom_layout
    }

    override fun getStateToPerformCloseAction(): Int {
        // Which state counts as closed is left to BottomSheetUtils.
        return BottomSheetUtils.defaultCloseState(this)
    }

    /**
     * Adds no overrides, so the default AccessibilityDelegateCompat behavior applies to this view.
     */
    internal class PickupDropoffAccessibilityDelegate : AccessibilityDelegateCompat()

    companion object {

        /**
         * One logger is shared by all instances and used for debug output of slide and height
         * values.
         */
        private val LOG = ViaLogger.getLogger(
            PickupDropoffBottomView::class.java
        )
    }

    /**
     * Looks up a view by id and caches the result.
     */
    fun findViewCached(id: Int): View? {
        // Checks the cache first and calls findViewById only on a miss, storing whatever that call
        // returns.
        if (viewCache == null) viewCache = HashMap()

        var view: View? = viewCache!![id]
        if (view == null) {
            // Searches this view and its descendants.
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
