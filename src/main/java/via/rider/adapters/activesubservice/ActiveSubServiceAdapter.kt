/*
 * Shows a list of active sub-services in a RecyclerView, one row per entry with the service name
 * and an info icon. The adapter hands the entry at each position to its inner view holder. The
 * holder looks up its views once when it is created and fills them on each bind. Tapping the icon
 * opens an alert dialog in the given activity showing the entry's description.
 */
package via.rider.adapters.activesubservice

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.activities.ViaRiderActivity
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.services.ActiveSubService
import via.rider.util.DialogUtils

class ActiveSubServiceAdapter(
    private val activity: ViaRiderActivity,
    private val activeSubServices: List<ActiveSubService>
) :
    RecyclerView.Adapter<ActiveSubServiceAdapter.ActiveSubServiceViewHolder>() {
    
    override fun onBindViewHolder(holder: ActiveSubServiceViewHolder, position: Int) {
        // The list is indexed directly, and its size is also the item count, so every position the
        // RecyclerView binds is in range.
        holder.bind(activeSubServices[position])
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveSubServiceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ActiveSubServiceViewHolder(inflater, parent)
    }
    
    override fun getItemCount(): Int {
        return activeSubServices.size
    }
    
    inner class ActiveSubServiceViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.view_active_service_field, parent, false)) {

        private val nameView: CustomTextView
        private val infoIcon: ImageView
        init {
            nameView = itemView.findViewById(R.id.tvServiceName)
            infoIcon = itemView.findViewById(R.id.ivServiceInfo)
        }
        fun bind(activeSubService: ActiveSubService) {
            nameView.text = activeSubService.name
            // A null or empty description hides the icon with INVISIBLE, which, unlike GONE, keeps
            // the icon's layout space.
            if (TextUtils.isEmpty(activeSubService.description)) {
                infoIcon.visibility = View.INVISIBLE
            } else {
                infoIcon.contentDescription = activeSubService.description
                // The listener captures this entry, so the dialog shows the description of the
                // entry most recently bound to this holder.
                infoIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        DialogUtils.showAlert(activity, activeSubService.description)
                    }
                })
                infoIcon.visibility = View.VISIBLE
            }
        }
    }

}
