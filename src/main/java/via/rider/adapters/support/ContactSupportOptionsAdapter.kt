/*
 * Lists the contact options of one support item, such as call or email entries, as tappable rows.
 * Rows come from the item's validOptions, and a null list gives zero rows. Each holder finds its
 * views once. On each bind it sets the label, text style, padding and icon. It also sets a click
 * handler that copies the parent item's type onto the option before passing the option to the
 * support center listener.
 */
package via.rider.adapters.support

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportItemOption
import via.rider.frontend.entity.support.account.ContactSupportType
import via.rider.util.ImageLoader

class ContactSupportOptionsAdapter(private val context: Context,
                                   private val contactSupportItem: ContactSupportItem,
                                   private val onActionClickListener: SupportCenterAdapter.SupportCenterListener) :
                                                            RecyclerView.Adapter<ContactSupportOptionsAdapter.ContactSupportOptionViewHolder>() {

    override fun onBindViewHolder(holder: ContactSupportOptionViewHolder, position: Int) {
        // When validOptions is null, the safe call yields null and the row is left unbound.
        val item = contactSupportItem.validOptions?.get(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSupportOptionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ContactSupportOptionViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return contactSupportItem.validOptions?.size ?: 0
    }

    inner class ContactSupportOptionViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.support_center_list_item, parent, false)) {

        private val titleView: CustomTextView
        private val iconView: ImageView
        private val topDivider: View
        private val container: View
        private val lineContainer: View

        init {
            titleView = itemView.findViewById(R.id.tvSupportItemText)
            iconView = itemView.findViewById(R.id.ivSupportItemIcon)
            topDivider = itemView.findViewById(R.id.supportItemTopDivider)
            container = itemView.findViewById(R.id.llSupportItemContainer)
            lineContainer = itemView.findViewById(R.id.supportItemLineContainer)
        }

        /**
         * The placeholder icon depends on the parent item's type: CALL gets the default contact
         * icon, and any other type gets the email icon.
         */
        private val iconRes: Int
            get() = if (contactSupportItem.type == ContactSupportType.CALL) {
                R.drawable.ic_support_contact_default
            } else {
                R.drawable.ic_support_email
            }

        /**
         * A null or empty label falls back to a string resource chosen by the option's own type.
         * For example, a label of "" with type CALL gives the default call label, and with any
         * other type the default email label. Otherwise the label itself is returned.
         */
        private fun getOptionLabel(option: ContactSupportItemOption?): String {
            return if (TextUtils.isEmpty(option?.label)) {
                itemView.context.getString(
                    if (option?.type == ContactSupportType.CALL) {
                        R.string.support_call_us_action_default_label
                    } else R.string.support_email_us_action_default_label
                )
            } else option?.label ?: ""
        }
        fun bind(contactSupportItemOption: ContactSupportItemOption) {
            titleView?.text = getOptionLabel(contactSupportItemOption)
            // The text style and the 24/16/24/16 padding are applied in code on every bind, on top
            // of what the shared list item layout defines.
            TextViewCompat.setTextAppearance(titleView, R.style.TextAndroidBody1)

            context.resources?.let { resources ->
                lineContainer?.setPadding(
                    resources.getDimensionPixelSize(R.dimen.spacer_24),
                    resources.getDimensionPixelSize(R.dimen.spacer_16),
                    resources.getDimensionPixelSize(R.dimen.spacer_24),
                    resources.getDimensionPixelSize(R.dimen.spacer_16)
                )
            }

            // Loads the option's remote icon into iconView, showing iconRes as the placeholder.
            ImageLoader.loadWithPlaceholder(
                contactSupportItemOption.iconUrl,
                iconRes,
                iconView
            )
            container.setOnClickListener {
                // The option receives its parent's type only at click time, so the listener gets
                // the option with its type already set.
                contactSupportItemOption.type = contactSupportItem.type
                onActionClickListener.onSupportOptionSelected(contactSupportItemOption)
            }
            // Rows after the first, by adapter position, make the top divider visible as a
            // separator above them.
            if (adapterPosition > 0) {
                topDivider.visibility = View.VISIBLE
            }
        }
    }

}
