/*
 * A data-bound toggle card that reports its bottom size to the base view and takes its visibility
 * from the bound IdleViewModel3. It can be anchored either above bottomButtonsView or to the
 * parent's bottom. The base view supplies binding, viewModel and viewModelLiveData, and
 * syncVisibilityWithViewModel acts only once a view model is attached.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import app.viewmodel.BaseCustomView
import hall.georgia.R
import via.rider.databinding.SwitchCardBinding
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.IdleViewModel3
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType

class TicketToggleButtonNew constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCustomView<SwitchCardBinding, IdleViewModel3>(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun getLayoutResourceId(): Int {
        return R.layout.ticket_button_new_layout
    }

    /**
     * measuredWidth is read after getContentHeight has measured the view, because Kotlin evaluates
     * arguments left to right, so width and height come from the same measure pass; a card that is
     * not visible reports zeros.
     */
    override fun getDimensions(): List<Dimension> {
        return if (visibility == View.VISIBLE) {
            listOf(
                Dimension(TicketToggleButtonNew::class.java, DimensionType.BOTTOM, getContentHeight(true), measuredWidth)
            )
        } else {
            listOf(
                Dimension(TicketToggleButtonNew::class.java, DimensionType.BOTTOM, 0, 0)
            )
        }
    }

    override fun observeViewModel(customViewModel: MutableLiveData<IdleViewModel3>) {
        binding.setViewModel(customViewModel)
    }

    fun syncVisibilityWithViewModel(): Boolean {
        var changed = false
        // With no view model attached, visibility is left as is and false is returned.
        viewModelLiveData?.let { _ ->
            val newVisibility = viewModel.getTicketToggleButtonVisibility()
            if (visibility != newVisibility) {
                changed = true
            }
            visibility = newVisibility
        }
        return changed
    }

    /**
     * Same natural-height measurement as TicketToggleButton: UNSPECIFIED specs, minus
     * paddingBottom when asked.
     */
    fun getContentHeight(excludeBottomPadding: Boolean): Int {
        return if (visibility == View.VISIBLE) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            measuredHeight - if (excludeBottomPadding) paddingBottom else 0
        } else
            0
    }

    fun isSwitchChecked(): Boolean {
        return binding.switchBtn.isChecked
    }

    fun updateBottomAnchor(marginBottom: Int, removeLayoutAboveRule: Boolean) {
        // The cast throws ClassCastException unless the parent supplies
        // RelativeLayout.LayoutParams. The two branches swap ABOVE and ALIGN_PARENT_BOTTOM so that
        // only one of those rules holds at a time.
        val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
        if (removeLayoutAboveRule) {
            layoutParams.removeRule(RelativeLayout.ABOVE)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        layoutParams.bottomMargin = marginBottom
        // Reassigning the params tells the view they changed, so the new rules and margin take
        // effect.
        this.layoutParams = layoutParams
        requestLayout()
    }

    fun setChecked(checked: Boolean) {
        binding.switchBtn.isChecked = checked
    }

    companion object {
        private val logger = ViaLogger.getLogger(TicketToggleButtonNew::class.java)
    }

}
