/*
 * Lists the legal links of a support section as rows that reuse the support center list item
 * layout. Each row shows a label and an icon. A tap passes the row's link to the optional support
 * center listener's detail callback. Holders find their views once and fill them on each bind.
 */
package via.rider.adapters.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportLegalLink
import via.rider.frontend.entity.support.account.ContactSupportLegalSection
import via.rider.util.ImageLoader

class SupportLegalLinksAdapter(context: Context,
                               private val contactSupportLegalItems: ContactSupportLegalSection,
                               private val onActionClickListener: SupportCenterAdapter.SupportCenterListener?) :
                                                            RecyclerView.Adapter<SupportLegalLinksAdapter.SupportLegalLinkViewHolder>() {

    override fun onBindViewHolder(holder: SupportLegalLinkViewHolder, position: Int) {
        val item = contactSupportLegalItems.links?.get(position)
        // The !! throws a NullPointerException if links is null or holds null at this position.
        holder.bind(item!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportLegalLinkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SupportLegalLinkViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        // A null links list makes this throw as well, so the section must carry a links list
        // before the adapter is attached.
        return contactSupportLegalItems.links?.size!!
    }

    inner class SupportLegalLinkViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.support_center_list_item, parent, false)) {

        private val titleView: CustomTextView
        private val iconView: ImageView
        private val container: View

        init {
            titleView = itemView.findViewById(R.id.tvSupportItemText)
            iconView = itemView.findViewById(R.id.ivSupportItemIcon)

            container = itemView.findViewById(R.id.llSupportItemContainer)
            itemView.findViewById<View>(R.id.supportItemLineContainer)
        }

        fun bind(link: ContactSupportLegalLink) {
            titleView?.text = link.label
            // Loads the link's remote icon, showing the default legal drawable until it arrives.
            ImageLoader.loadWithPlaceholder(link.iconUrl,
                                            R.drawable.ic_support_legal_default,
                                            iconView)
            // With a null listener, a tap does nothing.
            container.setOnClickListener { v -> onActionClickListener?.onSupportDetailSelected(link) }

            // Screen readers hear the label wrapped in the talkback_link format string. It is
            // built after the text is set, so it uses the current label.
            titleView.contentDescription = titleView.context.getString(R.string.talkback_link, titleView.text)
        }
    }

}
