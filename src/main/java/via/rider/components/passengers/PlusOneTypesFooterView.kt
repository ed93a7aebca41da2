package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import via.rider.components.CustomButton

/**
 * Sticky footer of the passenger types sheet: a thin shadow line above the done button. Clicks set
 * on the footer go to its done button.
 */
class PlusOneTypesFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val shadow = View(context)
    private val doneButton = CustomButton(context)

    init {
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        // ARGB colour: black at alpha 0x1F, a faint translucent line.
        shadow.setBackgroundColor(0x1F000000)
        // 2dp converted to whole pixels. Example: density 2.75 gives 5.5, which rounds to 6 px.
        addView(shadow, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(2 * density)))
        addView(doneButton, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setShadowVisibility(visibility: Int) {
        shadow.visibility = visibility
    }

    fun setDoneButtonText(text: String) {
        doneButton.text = text
    }

    fun setDoneButtonVisibility(visibility: Int) {
        doneButton.visibility = visibility
    }

    /**
     * Listeners go to the done button only, so clicks on the shadow line or the footer's own area
     * do nothing. Passing null clears the button's listener.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        doneButton.setOnClickListener(listener)
    }
}
