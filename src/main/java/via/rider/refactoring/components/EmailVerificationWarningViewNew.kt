/*
 * Shows an email-not-verified warning banner that animates between a collapsed, narrow, invisible
 * state and an expanded, full-width, visible one. initViews measures the view, pins the content
 * height, starts collapsed and subscribes to account updates. Each account update, and each
 * view-model binding, calls refreshVisibility, which expands or collapses based on the view
 * model's emailVerificationVisibility. expand and collapse act only when appearanceState changes,
 * and applyAppearance then animates width and visibility through delayed transitions. Tapping the
 * refresh icon starts a five-second poll that collapses the banner once the account reports the
 * email as verified.
 */
package via.rider.refactoring.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.locator.RepositoryProvider as RepositoriesContainer
import via.rider.databinding.ItemAttentionBinding
import via.rider.frontend.entity.verification.VerificationState
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType

class EmailVerificationWarningViewNew : BaseCustomView<ItemAttentionBinding, AddressesViewModel> {
    /**
     * Stays null until the collapse in initViews. expand and collapse compare against it, so
     * repeated calls with the same target do not re-run the transitions.
     */
    private var appearanceState: AppearanceState? = null
    /**
     * Screen width minus toolbar_payment_margin on each side. It is computed once in initViews.
     */
    private var expandedWidth = 0
    private var collapsedWidth = 0
    /**
     * Non-null exactly while a poll is running, and isTimerRunning relies on that.
     */
    private var countDownTimer: CountDownTimer? = null

    private lateinit var revealTransition: TransitionSet
    private lateinit var fadeTransition: Fade
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    override fun getLayoutResourceId(): Int {
        return R.layout.email_not_verified_component_layout
    }

    /**
     * The refresh click listener is installed only through this call, because applyToolbarMargin
     * also sets it.
     */
    fun setToolbarHeight(toolbarHeight: Int) {
        applyToolbarMargin(toolbarHeight)
    }

    override fun onViewModelBound(viewModel: AddressesViewModel) {
        super.onViewModelBound(viewModel)
        // Applies the freshly bound view model's state at once instead of waiting for the next
        // account update.
        refreshVisibility()
    }

    override fun initViews() {
        elevation = resources.getDimension(R.dimen.view_default_elevation)
        binding.cvEmailNotVerified.radius = resources.getDimensionPixelSize(R.dimen.view_default_radius).toFloat()
        setupTransitions()
        expandedWidth =
            resources.displayMetrics.widthPixels - 2 * resources.getDimensionPixelOffset(R.dimen.toolbar_payment_margin)
        // The measure happens before the text and refresh icon are hidden below, so the stored
        // height reflects the layout with those two children in their layout-defined visibility.
        measure(
            MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.heightPixels,
                MeasureSpec.AT_MOST
            )
        )
        val layoutParams = binding.rlContent.layoutParams as FrameLayout.LayoutParams
        // With the height pinned here, the later expand and collapse changes only the card width,
        // not the banner's height.
        layoutParams.height = measuredHeight
        binding.rlContent.layoutParams = layoutParams
        binding.ivRefresh.visibility = View.GONE
        binding.tvEmailVerification.visibility = View.GONE
        collapsedWidth = resources.getDimensionPixelOffset(R.dimen.email_verification_warning_collapsed_width)
        // appearanceState is still null at this point, so this collapse always applies: the width
        // becomes collapsedWidth and the view becomes INVISIBLE.
        collapse()
        observeAccountChanges()
    }

    private fun observeAccountChanges() {
        // Tied to the lifecycle of the screen hosting this view, so account updates re-check
        // visibility while that screen exists.
        RepositoriesContainer.getInstance().locationManager.observeAccount(
            findLifecycleOwner(),
            Observer<GetAccountResponse> { refreshVisibility() }
        )
    }

    /**
     * Walks the ContextWrapper chain through baseContext, so an activity wrapped in, for example,
     * a themed context is still found. If no context in the chain is a LifecycleOwner, it falls
     * back to the process lifecycle, and the observation then lasts as long as the app process.
     */
    private fun findLifecycleOwner(): LifecycleOwner {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is LifecycleOwner) return ctx
            ctx = ctx.baseContext
        }
        return ProcessLifecycleOwner.get()
    }

    fun setEmailVerificationWarningText(warning: String?) {
        binding.tvEmailVerification.text = warning
    }

    /**
     * When visible, the reported height is the card's measured height plus the top-margin
     * dimension twice, for example 120 + 2 × 16 = 152. In any other state, including INVISIBLE
     * after a collapse, it reports 0 × 0, so no space is reserved.
     */
    override fun getDimensions(): List<Dimension> {
        if (visibility == VISIBLE) {
            val height =
                binding.cvEmailNotVerified.measuredHeight + resources.getDimensionPixelSize(R.dimen.email_verification_top_margin) * 2
            logger.debug("EmailVerificationWarningViewNew getDimensions height: $height")
            return listOf(Dimension(EmailVerificationWarningViewNew::class.java, DimensionType.TOP, height, measuredWidth))
        }
        return listOf(Dimension(EmailVerificationWarningViewNew::class.java, DimensionType.TOP, 0, 0))
    }

    override fun observeViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>) {
        binding.setViewModel(addressesViewModel)
    }

    private fun refreshVisibility() {
        // Any other value, including a missing view model, leads to a collapse.
        if (viewModelLiveData?.value?.emailVerificationVisibility == View.VISIBLE) {
            // The title is reloaded only when the banner is not already showing, so updates that
            // arrive while it is expanded keep the current text.
            if (visibility != View.VISIBLE) {
                setEmailVerificationWarningText(ObjectUtils.resolveOrNull(WarningTitleSupplier))
            }
            expand()
        } else {
            collapse()
        }
    }

    /**
     * When no timer exists, this only clears the field.
     */
    fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }

        countDownTimer = null
    }

    // Checks the account every second for five seconds and collapses once the email is verified
    private fun startVerificationPolling() {
        // Restarting cancels the previous poll, so at most one timer runs and the five-second
        // window starts over.
        if (isTimerRunning) {
            cancelTimer()
        }
        countDownTimer = object : CountDownTimer(5000L, 1000L) {
            override fun onFinish() {
                // Clearing the field lets isTimerRunning report false after the timer ends on its
                // own.
                countDownTimer = null
            }

            override fun onTick(millisUntilFinished: Long) {
                // This reads from the application's accountManager. A missing account, or any
                // state other than VERIFIED, lets polling continue until the timer finishes.
                val accountResponse = ViaRiderApplication.getInstance().accountManager.accountResponse2
                if (accountResponse?.riderAccount?.emailVerificationState?.state == VerificationState.VERIFIED) {
                    cancelTimer()
                    collapse()
                }
            }
        }
        countDownTimer?.start()
    }

    private val isTimerRunning: Boolean
        get() = countDownTimer != null

    fun expand() {
        expand(null)
    }

    /**
     * When the banner is already expanded, the listener still gets onTransitionEnd at once with an
     * empty TransitionSet, so a caller waiting for completion is not left waiting.
     */
    fun expand(transitionListenerAdapter: TransitionListenerAdapter?) {
        if (AppearanceState.EXPANDED != this.appearanceState) {
            this.appearanceState = AppearanceState.EXPANDED
            applyAppearance(transitionListenerAdapter)
        } else if (transitionListenerAdapter != null) {
            transitionListenerAdapter.onTransitionEnd(TransitionSet())
        }
    }

    fun collapse() {
        collapse(null)
    }

    /**
     * Mirrors expand: when the banner is already collapsed, the listener is still notified
     * immediately with an empty TransitionSet.
     */
    fun collapse(transitionListenerAdapter: TransitionListenerAdapter?) {
        if (AppearanceState.COLLAPSED != this.appearanceState) {
            this.appearanceState = AppearanceState.COLLAPSED
            applyAppearance(transitionListenerAdapter)
        } else if (transitionListenerAdapter != null) {
            transitionListenerAdapter.onTransitionEnd(TransitionSet())
        }
    }

    /**
     * beginDelayedTransition is called before the layout-param and visibility changes so that it
     * captures the start state and animates to the new one. Making those changes first would skip
     * the animation.
     */
    private fun applyAppearance(listener: TransitionListenerAdapter?) {
        val layoutParams = binding.cvEmailNotVerified.layoutParams
        if (null != this.appearanceState) {
            when (appearanceState) {
                AppearanceState.COLLAPSED -> {
                    // A new AutoTransition is created for each collapse, so a listener is attached
                    // to this run only.
                    val transition: Transition = AutoTransition()
                    transition.duration = 150L
                    if (null != listener) {
                        transition.addListener(listener)
                    }
                    TransitionManager.beginDelayedTransition(this, transition)
                    layoutParams.width = collapsedWidth
                    binding.cvEmailNotVerified.layoutParams = layoutParams
                    visibility = INVISIBLE
                    binding.tvEmailVerification.visibility = GONE
                    binding.ivRefresh.visibility = GONE
                }
                AppearanceState.EXPANDED -> {
                    if (null != listener) {
                        // revealTransition is shared across expands. The extra one-shot listener
                        // removes both itself and the caller's listener on end or cancel, so
                        // listeners do not pile up from one expand to the next.
                        revealTransition.addListener(listener)
                        revealTransition.addListener(object : TransitionListenerAdapter() {
                            override fun onTransitionCancel(transition: Transition) = onTransitionEnd(transition)

                            override fun onTransitionEnd(transition: Transition) {
                                revealTransition.removeListener(listener)
                                revealTransition.removeListener(this)
                            }
                        })
                    }
                    TransitionManager.beginDelayedTransition(this, revealTransition)
                    layoutParams.width = expandedWidth
                    binding.cvEmailNotVerified.layoutParams = layoutParams
                    visibility = VISIBLE
                    binding.tvEmailVerification.visibility = VISIBLE
                    binding.ivRefresh.visibility = VISIBLE
                }
                else -> {}
            }
        }
    }

    private fun setupTransitions() {
        // The inner set runs a fade (300 ms, starting after 100 ms) together with a bounds change
        // (500 ms). When the set ends or is cancelled, the attention icon shakes.
        val set = TransitionSet()
        val fade = Fade()
        fade.duration = 300L
        fade.startDelay = 100L
        val bounds = ChangeBounds()
        bounds.duration = 500L
        set.addTransition(fade)
        set.addTransition(bounds)
        set.ordering = TransitionSet.ORDERING_TOGETHER
        set.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionCancel(transition: Transition) {
                super.onTransitionCancel(transition)
                shakeAttentionIcon()
            }

            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                shakeAttentionIcon()
            }
        })
        // The ordering is sequential: fadeTransition runs first, then the inner set. The shake
        // therefore comes at the end of the whole reveal.
        revealTransition = TransitionSet()
        fadeTransition = Fade()
        fadeTransition.duration = 300L
        fadeTransition.removeTarget(binding.ivRefresh)
        revealTransition.addTransition(fadeTransition)
        revealTransition.addTransition(set)
        revealTransition.ordering = TransitionSet.ORDERING_SEQUENTIAL
    }

    private enum class AppearanceState {
        COLLAPSED, EXPANDED
    }

    private fun applyToolbarMargin(toolbarHeight: Int) {
        // A click first starts (or restarts) the polling and then passes the click on to the view
        // model.
        setRefreshEmailClickListener { view: View? ->
            startVerificationPolling()
            viewModel.onRefreshEmailClick(view)
        }
        // The top margin is the toolbar height plus the top-margin dimension, for example 56 + 16
        // = 72.
        val layoutParams = binding.cvEmailNotVerified.layoutParams as MarginLayoutParams
        layoutParams.topMargin = (toolbarHeight
                + resources.getDimensionPixelSize(R.dimen.email_verification_top_margin))
    }

    private fun setRefreshEmailClickListener(onClickListener: OnClickListener) {
        binding.ivRefresh.setOnClickListener(onClickListener)
    }

    private fun shakeAttentionIcon() {
        // The icon swings between -30° and 30°, 100 ms per pass, reversing direction each time. A
        // repeatCount of 5 gives six passes, about 600 ms in total.
        val animator =
            ObjectAnimator.ofFloat(binding.ivAttention, "rotation", -30f, 30f)
        animator.setDuration(100)
        animator.repeatCount = 5
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // After an even number of reversing passes the icon stops back at -30°, so its
                // rotation is reset to 0 here.
                binding.ivAttention.rotation = 0f
            }
        })
        animator.start()
    }

    private object WarningTitleSupplier : Supplier<String> {
        override fun get(): String? {
            return RepositoriesContainer.getInstance().locationManager.accountResponse2.riderAccount.emailVerificationState.warningTitle
        }

    }

    companion object {
        /**
         * This is the shared logger; getDimensions writes the computed height to it.
         */
        private val logger: ViaLogger = ViaLogger.getLogger(
            EmailVerificationWarningViewNew::class.java
        )
    }
}
