/*
 * Supplies a Lottie-backed loading skeleton for booking details. It names the skeleton layout and
 * the flash animation file that the LottieSkeletonView base uses. After the base initialises the
 * layout, it shows or hides the travel reason and notes placeholder rows according to the feature
 * toggles.
 */
package via.rider.components.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import hall.georgia.R
import via.rider.ViewIds
import via.rider.components.skeleton.LottieSkeletonView
import via.rider.repository.FeatureToggleRepository

class BookingDetailsSkeletonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LottieSkeletonView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int = R.layout.booking_details_skeleton_layout

    override fun getLottieFileName(): String = "title_subtitle_flash_animation.json"

    override fun initLayout() {
        super.initLayout()
        updateSectionVisibility()
    }

    private fun updateSectionVisibility() {
        val featureToggleRepository = FeatureToggleRepository(context)
        // Each row is set to GONE rather than INVISIBLE when its feature is off, so a disabled row
        // takes no space in the skeleton.
        findViewById<LinearLayout>(ViewIds.llTravelReasonSkeleton).visibility =
                if (featureToggleRepository.isShowTravelReasonPopup) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ViewIds.llNotesSkeleton).visibility =
                if (featureToggleRepository.isPickupAndDropoffNotesEnabled) View.VISIBLE else View.GONE
    }
}
