/*
 * A toggle row that inflates its own layout around a switch and exposes the switch's checked
 * state. It also offers helpers the caller uses to change the row's visibility and to size it.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import hall.georgia.R

class TicketToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val switchButton: Switch

    init {
        inflate(context, R.layout.ticket_button_layout, this)
        switchButton = findViewById(R.id.switchBtn)
    }

    /**
     * Returns whether visibility really changed: VISIBLE to GONE gives true, GONE to GONE gives
     * false.
     */
    fun updateVisibility(newVisibility: Int): Boolean {
        val changed = visibility != newVisibility
        visibility = newVisibility
        return changed
    }

    /**
     * Measures with UNSPECIFIED specs to get the natural height. For example, measuredHeight 120
     * with paddingBottom 16 and the flag set gives 104; a hidden row gives 0.
     */
    fun getContentHeight(excludeBottomPadding: Boolean): Int {
        return if (visibility == View.VISIBLE) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            measuredHeight - if (excludeBottomPadding) paddingBottom else 0
        } else 0
    }

    val isChecked: Boolean
        get() = switchButton.isChecked

    fun setChecked(checked: Boolean) {
        switchButton.isChecked = checked
    }
}
