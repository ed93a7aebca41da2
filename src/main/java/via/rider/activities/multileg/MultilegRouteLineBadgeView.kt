/*
 * Compound badge view that inflates multi_route_line_badge into itself when constructed, so its
 * two setters can find their children by id. setBackgroundTint puts a SRC_ATOP colour filter on
 * the background drawable of the inner layout, and setText writes the badge's text view.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import hall.georgia.R
import via.rider.ViewIds
import via.rider.components.CustomTextView

class MultilegRouteLineBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.multi_route_line_badge, this, true)
    }

    fun setBackgroundTint(color: Int) {
        val layoutBackground = findViewById<RelativeLayout>(ViewIds.rlMultiRouteLegBadge)
        layoutBackground.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setText(text: String?) {
        val txtBadge = findViewById<CustomTextView>(ViewIds.tvText)
        txtBadge.setText(text)
    }
}
