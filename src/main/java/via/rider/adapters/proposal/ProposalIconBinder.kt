package via.rider.adapters.proposal

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import via.rider.components.styles.DrawableProposalIcon
import via.rider.components.styles.LottieProposalIcon
import via.rider.components.styles.ProposalIcon

/**
 * Utility class for binding proposal icons to views.
 * Handles both static drawables and Lottie animations.
 */
object ProposalIconBinder {

    /**
     * Binds the proposal icon to the given views.
     * If Lottie animation is available, it will be used.
     * Otherwise, falls back to static drawable.
     *
     * @param proposalIcon The proposal icon style to bind
     * @param imageView The ImageView to show static drawable
     * @param animationView The LottieAnimationView to show animation
     * @param isSelected Whether the static icon is marked as selected
     */
    @JvmStatic
    fun bindProposalIcon(
        proposalIcon: ProposalIcon,
        imageView: ImageView,
        animationView: LottieAnimationView,
        isSelected: Boolean = false,
    ) {
        // The branch that shows one view always hides the other, so a recycled holder never shows
        // both an old animation and a new drawable.
        when (proposalIcon) {
            is DrawableProposalIcon -> {
                imageView.setImageResource(proposalIcon.getDrawableId())
                // The selected state is only ever set, never cleared, so a recycled ImageView
                // keeps true from an earlier bind.
                if (isSelected) {
                    imageView.setSelected(true)
                }
                imageView.setVisibility(View.VISIBLE)
                animationView.setVisibility(View.GONE)
            }

            is LottieProposalIcon -> {
                // When no animation is available, a Lottie style falls back to its drawable id,
                // just like the drawable branch.
                if (proposalIcon.isAnimationAvailable()) {
                    // Use Lottie animation
                    animationView.setAnimation(proposalIcon.getAnimationFileName())
                    // This call is made on every bind that has an animation, right after the file
                    // is set and before the view is shown.
                    animationView.playAnimation()
                    animationView.setVisibility(View.VISIBLE)
                    imageView.setVisibility(View.GONE)
                } else {
                    // Fallback to static drawable
                    imageView.setImageResource(proposalIcon.getDrawableId())
                    if (isSelected) {
                        imageView.setSelected(true)
                    }
                    imageView.setVisibility(View.VISIBLE)
                    animationView.setVisibility(View.GONE)
                }
            }
        }
    }
}
