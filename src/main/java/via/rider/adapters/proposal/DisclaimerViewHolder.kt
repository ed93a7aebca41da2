/*
 * Caches a row's disclaimer text view so adapter binding code can set it without repeated lookups.
 */
package via.rider.adapters.proposal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.components.CustomTextView

/**
 * ViewHolder for disclaimer items.
 */
class DisclaimerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    @JvmField val disclaimerView: CustomTextView = itemView.findViewById(R.id.tvDisclaimer)
}
