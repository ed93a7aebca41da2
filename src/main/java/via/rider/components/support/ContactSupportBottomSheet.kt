/*
 * A panel that inflates its own layout, shows a list of contact-support options built from a
 * ContactSupportItem, and can be dismissed. Visibility is read and changed on the inner container
 * view found after inflation, not on the panel itself. So isVisible, hide and show all depend on
 * bindViews having found that container. The option-click listener must be set before show, which
 * hands it to the list's adapter.
 */
package via.rider.components.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.adapters.support.ContactSupportOptionsAdapter
import via.rider.adapters.support.SupportCenterAdapter
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem

class ContactSupportBottomSheet(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Late-initialised; show reads it, so calling show before setOnContactSupportOptionClick
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var onActionClickListener: SupportCenterAdapter.SupportCenterListener
    private var cancelButton: CustomTextView? = null
    private var optionsList: RecyclerView? = null
    private var container: View? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Inflation must come first, since bindViews only finds views inside the inflated layout.
        inflate(context, R.layout.contact_support_bottom_sheet, this)
        bindViews()
    }

    private fun bindViews() {
        container = findViewById(R.id.rlBottomContactSupportSheetContainer)
        optionsList = findViewById(R.id.rvBottomContactSupportSheet)
        cancelButton = findViewById(R.id.cancelButton)
    }

    fun isVisible(): Boolean {
        return container?.visibility == View.VISIBLE
    }

    fun hide() {
        if (isVisible()) {
            container?.visibility = View.GONE
        }
    }

    fun show(contactSupportItem: ContactSupportItem) {
        optionsList?.adapter = ContactSupportOptionsAdapter(context, contactSupportItem, onActionClickListener)
        container?.visibility = View.VISIBLE
    }

    fun setOnContactSupportOptionClick(onActionClickListener: SupportCenterAdapter.SupportCenterListener) {
        this.onActionClickListener = onActionClickListener
    }

    /**
     * The same listener goes on both the cancel button and the container, so tapping either one
     * reports to the caller; nothing here hides the panel on its own.
     */
    fun setOnHideClickListener(onClickListener: OnClickListener) {
        cancelButton?.setOnClickListener(onClickListener)
        container?.setOnClickListener(onClickListener)
    }
}
