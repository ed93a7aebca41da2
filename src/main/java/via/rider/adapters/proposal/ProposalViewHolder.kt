package via.rider.adapters.proposal

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import hall.georgia.R
import via.rider.components.styles.ProposalIcon
import via.rider.adapters.proposal.ProposalsAdapter.StyleCallback

/**
 * ViewHolder for ride proposal items.
 */
abstract class ProposalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), StyleCallback {
    
    // Static icon view
    @JvmField val iconView: ImageView = itemView.findViewById(R.id.ivProposalIcon)
    
    // Lottie animation view (used when available)
    @JvmField val animationView: LottieAnimationView = itemView.findViewById(R.id.lottieProposalIcon)

    /**
     * Called when the proposal icon style is resolved.
     * @param proposalIcon The resolved icon style
     */
    override fun onStyleResolved(proposalIcon: ProposalIcon) {
        // Every style result goes through the binder with isSelected left false, so this path
        // never marks the static icon as selected.
        ProposalIconBinder.bindProposalIcon(proposalIcon, iconView, animationView)
    }
}
