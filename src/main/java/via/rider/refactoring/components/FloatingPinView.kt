/*
 * Animates a pickup marker inside this view: while the bound IdleViewModel reports the map moving,
 * the marker's bottom margin rises from its resting height to a flying height, and once movement
 * stops it drops to zero and bounces back to rest. Two AnimatorSet fields hold the latest liftoff
 * and landing runs, and starting one cancels the other. The landed check and the running state of
 * both sets decide which animation, if any, onViewModelChanged starts. Separately,
 * onDimensionsChange moves the whole view through its own margins in its parent.
 */
package via.rider.refactoring.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.databinding.PickupBubbleBinding
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.IdleViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.DimensionsHelper

class FloatingPinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : BaseCustomView<PickupBubbleBinding, IdleViewModel>(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Resting bottom margin of the marker in pixels, read once in init. It is the fallback when
     * the marker has no margin params and the threshold for landed.
     */
    private val defaultBottomMargin: Int
    private var liftoffAnimator: AnimatorSet? = null
    private var landAnimator: AnimatorSet? = null

    override fun getLayoutResourceId(): Int =
        R.layout.layout_floating_pin_view

    override fun getDimensions(): List<Dimension>? {
        return DimensionsHelper.getDimensions(this)
    }

    /**
     * When the marker's params carry no margins, this returns defaultBottomMargin, so landed
     * reports true.
     */
    private val currentMarkerBottomMargin: Int
        get() {
            val layoutParams = binding.ivPickUpMarker.layoutParams
            return if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin
            } else {
                defaultBottomMargin
            }
        }
    /**
     * These are the margins of this view itself, not of the marker. The cast throws unless the
     * parent supplies RelativeLayout params.
     */
    private val floatingPinLayoutParams: RelativeLayout.LayoutParams
        get() = layoutParams as RelativeLayout.LayoutParams

    /**
     * Plays two steps in order: the flying margin down to 0 over 250 ms with acceleration, then 0
     * up to the resting margin over 70 ms with deceleration, giving a drop and a short bounce. It
     * always starts from the flying margin, not from the marker's current margin.
     */
    private fun animateLand() {
        if (liftoffAnimator != null) {
            liftoffAnimator!!.cancel()
        }
        landAnimator = AnimatorSet()
        landAnimator!!.playSequentially(
                createMovementAnimator(
                        resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin), 0,
                        (250).toLong(), AccelerateInterpolator()),
                createMovementAnimator(
                        0, resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                        (70).toLong(), DecelerateInterpolator()))

        landAnimator!!.start()
    }

    /**
     * Also true during the first landing step, while the margin falls from rest toward 0.
     */
    private val landed: Boolean
        get() = currentMarkerBottomMargin <= defaultBottomMargin

    /**
     * Raises the marker from the resting margin to the flying margin over 300 ms. Any landing is
     * cancelled first so the two sets never write the margin at the same time.
     */
    private fun animateLiftoff() {
        if (landAnimator != null) {
            landAnimator!!.cancel()
        }
        liftoffAnimator = AnimatorSet()
        liftoffAnimator!!.play(createMovementAnimator(
                resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
                (300).toLong(), AccelerateInterpolator()))

        liftoffAnimator!!.start()
    }

    /**
     * Moves this whole view's bottom margin from its current value to the target over 200 ms and
     * starts the animator before returning it. Each frame reassigns the layout params so the
     * parent lays the view out again.
     */
    private fun animateMarginBottomMovement(@IntRange(from = 0) to: Int): Animator {
        val marginAnimation = ValueAnimator.ofInt(floatingPinLayoutParams.bottomMargin, to)
        marginAnimation.duration = 200
        marginAnimation.addUpdateListener { animation ->
            val layoutParams = floatingPinLayoutParams
            layoutParams.bottomMargin = Integer.parseInt(animation.animatedValue.toString())
            setLayoutParams(layoutParams)
            logger.debug("animateMarginBottomMovement bottomMargin: " + floatingPinLayoutParams.bottomMargin)
        }
        marginAnimation.start()
        return marginAnimation
    }

    /**
     * Builds an animator that writes each value into the marker's bottom margin but does not start
     * it, because the caller's AnimatorSet does. The listener's cast throws unless the marker has
     * MarginLayoutParams.
     */
    private fun createMovementAnimator(@IntRange(from = 0) from: Int, @IntRange(from = 0) to: Int,
                                       animDuration: Long, animInterpolator: TimeInterpolator): Animator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = animDuration
        animator.interpolator = animInterpolator
        animator.addUpdateListener { animation ->
            val layoutParams = binding.ivPickUpMarker.layoutParams
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.bottomMargin = Integer.parseInt(animation.animatedValue.toString())
            binding.ivPickUpMarker.layoutParams = marginLayoutParams
            logger.debug(
                    "animateMovement bottomMargin: " + marginLayoutParams.bottomMargin)
        }

        return animator
    }

    /**
     * Left and right margins are reset to 0.
     */
    private fun setFloatingPinMargins(@IntRange(from = 0) top: Int, @IntRange(from = 0) bottom: Int) {
        floatingPinLayoutParams.setMargins(0, top, 0, bottom)
        this.requestLayout()
    }

    protected override fun observeViewModel(viewModelLiveData: MutableLiveData<IdleViewModel>) {
        binding.setViewModel(viewModelLiveData)
    }

    /**
     * Returns true if at least one TOP or BOTTOM dimension differed from the current margin and
     * was applied; nulls, other types and equal values are skipped. A bottom change animates when
     * the current bottom margin is above 0, for example from 120 to 200 over 200 ms, but is set at
     * once when it is 0.
     */
    fun onDimensionsChange(vararg dimensions: Dimension?): Boolean {
        var changed = false
        for (dimension in dimensions) {
            val bottomMargin = floatingPinLayoutParams.bottomMargin
            if (dimension != null && dimension.type === DimensionType.BOTTOM) {
                if (bottomMargin != dimension.value) {
                    if (bottomMargin > 0) {
                        animateMarginBottomMovement(dimension.value)
                    } else {
                        setFloatingPinMargins(floatingPinLayoutParams.topMargin, dimension.value)
                    }

                    logger.debug(
                            "onDimensionsChange bottomMargin: $bottomMargin")
                } else { // no change
                    continue // skip the changed = true statement and make the next loop iteration
                }
            } else if (dimension != null && dimension.type === DimensionType.TOP) {
                if (floatingPinLayoutParams.topMargin != dimension.value) {
                    setFloatingPinMargins(dimension.value, bottomMargin)
                    logger.debug(
                            "onDimensionsChange topMargin: " + floatingPinLayoutParams.topMargin)
                } else { // no change
                    continue// skip the changed = true statement and make the next loop iteration
                }
            } else {
                // neither a top nor a bottom dimension
                continue
            }
            changed = true
        }

        return changed
    }

    /**
     * When the map is not moving, nothing happens if the marker is at rest with no liftoff
     * running, or if a landing is still running; otherwise it lands. For example, after a finished
     * liftoff the margin sits at the flying height, above rest, so landed is false and animateLand
     * runs.
     */
    override fun onViewModelChanged(viewModel: IdleViewModel?) {
        super.onViewModelChanged(viewModel)

        if (viewModel != null && viewModel.isMapMoving) {
            // Lifts off only if resting at the bottom or still landing, and only if no
            // liftoff is already under way.
            if (landed || landAnimator?.isRunning == true) {
                if (liftoffAnimator?.isRunning != true) {
                    logger.debug("animateLiftoff: " +
                            "currentMarkerBottomMargin = " + currentMarkerBottomMargin)
                    animateLiftoff()
                }
            }
        } else if (landed && liftoffAnimator?.isRunning != true
                || landAnimator?.isRunning == true) {
            //do none
        } else {
            logger.debug("animateLand: " +
                    "currentMarkerBottomMargin = " + currentMarkerBottomMargin)
            animateLand()
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(FloatingPinView::class.java)
    }

    init {
        defaultBottomMargin = context.resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin)
    }

}
