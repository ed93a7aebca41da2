/*
 * Shows an inter-modal title and, when tapped, posts the held InterModalData to the application
 * event bus. setInterModalData stores the data and fills the title. The default click listener
 * reads the stored field at click time, so data set after construction is what gets posted.
 */
package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.eventbus.event.InterModalTopViewClickEvent
import via.rider.frontend.entity.intermodal.InterModalData

class InterModalTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseAddressView(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int {
        return R.layout.inter_modal_top_layout
    }

    private var modalData: InterModalData? = null

    init {
        setOnClickListener(null) // installs the default listener that posts the inter-modal data
    }

    fun setInterModalData(interModalData: InterModalData?) {
        this.modalData = interModalData
        if (modalData != null) {
            val textView = findViewById<CustomTextView>(ViewIds.tvInterModalTopTitle)
            textView.text = modalData!!.title
        }
    }


    /**
     * Passing null does not clear the listener; it reinstalls the default one that posts the
     * stored data. Any non-null listener replaces it, and after that nothing is posted on click.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l == null) {
            super.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Copied to a local so the null check and the post see the same value.
                    val data = modalData
                    if (data != null) {
                        postToEventBus(InterModalTopViewClickEvent(data))
                    }
                }
            })
        } else {
            super.setOnClickListener(l)
        }
    }

    private fun postToEventBus(eventBusEvent: Any) {
        val app = ViaRiderApplication.getInstance()
        app.eventBus.post(eventBusEvent)
    }
}
