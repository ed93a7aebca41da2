/*
 * Shows a list of labeled locations, one row each, and reports a tapped row's location to a single
 * registered listener. setItems replaces the whole list. Each row is inflated from one layout.
 * Binding a row sets its label and attaches a click handler for that row's location.
 */
package via.rider.refactoring.components.manualselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.ViewIds
import via.rider.frontend.entity.ride.LabeledLocation
import via.rider.infra.logging.ViaLogger

class ManualSelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: MutableList<LabeledLocation> = mutableListOf()
    private var listener: ManualSelectionItemListener? = null

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * appear until setItems is called again. Every row is then rebound.
     */
    fun setItems(manualSelectionWhitelistItems: List<LabeledLocation>) {
        LOGGER.debug("setItems $manualSelectionWhitelistItems")
        items.clear()
        items.addAll(manualSelectionWhitelistItems)
        notifyDataSetChanged()
    }

    fun setOnManualSelectionItemSelectedListener(onManualSelectionItemSelectedListener: ManualSelectionItemListener) {
        listener = onManualSelectionItemSelectedListener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.manual_selection_item_layout,
                parent, false))
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(ManualSelectionAdapter::class.java)
    }

    /**
     * The cast holds because onCreateViewHolder only creates this class's ViewHolder. A tap before
     * any listener is set does nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewHolder = holder as ViewHolder

        viewHolder.labelView.text = item.label

        viewHolder.itemRoot.setOnClickListener {
            listener?.onItemSelected(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemRoot: View = itemView.findViewById(ViewIds.llManualSelectionItemRoot)

        val labelView: TextView = itemView.findViewById(ViewIds.tvLabel)
    }
}
