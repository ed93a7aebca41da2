/*
 * Shows the booking-flow header: a title, an optional back button, a step label and an animated
 * progress bar, reading step order and progress from the shared BookingFlowStepTrackerHolder,
 * whose steps must be set first. Every label or progress update passes through updateTracking,
 * which shows or hides the label, adjusts the root's top margin and then animates the bar.
 */
package via.rider.components.tracking

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.IntRange
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.repository.RiderConfigurationRepository

class BookingFlowTrackingHeaderView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

  init {
    LayoutInflater.from(context).inflate(R.layout.flow_tracking_header, this, true)
  }

  /**
   * Falls back to 2 when the configuration map or its threshold is null.
   */
  private fun getMinNumOfSteps(): Int {
    return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance())
      .appConfigurationMap?.minNumOfStepsToShowTrackingNumber ?: 2
  }

  private fun updateTracking(tracking: String?, @IntRange(from = 0, to = 100) progress: Int) {
    val rlRoot = findViewById<RelativeLayout>(ViewIds.rlRoot)
    val params = rlRoot.layoutParams as ViewGroup.MarginLayoutParams
    // A null or empty label hides the tracker text and uses the smaller top margin; otherwise the
    // text shows and the margin grows to make room for it.
    if (tracking.isNullOrEmpty()) {
      findViewById<CustomTextView>(ViewIds.tvTracker).visibility = View.GONE
      params.setMargins(
        params.leftMargin,
        resources.getDimensionPixelOffset(R.dimen.tracking_header_margin_top),
        params.rightMargin,
        params.bottomMargin,
      )
    } else {
      findViewById<CustomTextView>(ViewIds.tvTracker).apply {
        visibility = View.VISIBLE
        text = tracking
      }
      params.setMargins(
        params.leftMargin,
        resources.getDimensionPixelOffset(R.dimen.tracking_header_margin_top_with_tracker),
        params.rightMargin,
        params.bottomMargin,
      )
    }
    // Reassigning the mutated params makes the view lay out again with the new margin.
    findViewById<RelativeLayout>(ViewIds.rlRoot).layoutParams = params
    setProgressAnimate(progress)
  }

  /**
   * Animates from the bar's present value to the target over 500 ms, so repeated calls continue
   * from wherever the bar is.
   */
  private fun setProgressAnimate(@IntRange(from = 0, to = 100) progressTo: Int) {
    ObjectAnimator.ofInt(
      findViewById<ProgressBar>(ViewIds.progressBar),
      "progress",
      findViewById<ProgressBar>(ViewIds.progressBar).progress,
      progressTo,
    )
      .apply {
        duration = 500
        interpolator = DecelerateInterpolator()
      }
      .start()
  }

  /**
   * With 3 tracked steps and a threshold of 2, this is true.
   */
  fun hasEnoughSteps() = BookingFlowStepTrackerHolder.getInstance().getStepCount() >= getMinNumOfSteps()

  /**
   * Passes no label, so the step text is hidden while the bar moves.
   */
  fun updateProgress(@IntRange(from = 0, to = 100) progress: Int) = updateTracking(null, progress)

  fun completeProgress() = updateProgress(100)

  fun setBackButtonListener(
    listener: OnClickListener,
    step: String,
    forceShowBackButton: Boolean = false,
  ) {
    // The back icon is shown for any step after the first one, or when forced.
    val showBackIcon =
      BookingFlowStepTrackerHolder.getInstance().indexOfStep(step)?.let { it > 0 } == true || forceShowBackButton

    findViewById<ImageView>(ViewIds.ivBack).apply {
      visibility = if (showBackIcon) VISIBLE else GONE
      setOnClickListener(if (showBackIcon) listener else null)
    }
  }

  /**
   * The label is null, hiding the text, when the tracker has fewer than two steps or lacks this
   * step; progress follows the tracker's current step, not the one passed in.
   */
  fun updateForStep(step: String) {
    BookingFlowStepTrackerHolder.getInstance().apply {
      updateTracking(this.getStepLabel(step), this.getProgressPercent())
    }
  }

  fun getProgress() = findViewById<ProgressBar>(ViewIds.progressBar).progress

  fun setTitleText(text: String) {
    findViewById<CustomTextView>(ViewIds.tvHeaderTitle).text = text
  }
}
