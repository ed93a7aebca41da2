/*
 * Lays out the fitted legs of a ride side by side and gives the whole row one spoken description.
 * setLegPreviews clears the row and asks LegWidthFitter for configurations within maxWidth. It
 * then adds a LegPreviewView for each shown one and builds the description as it goes.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import hall.georgia.R
import via.rider.frontend.entity.ride.recurring.LegPreview

class NextRidesLegsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.prescheduled_ride_item_legs,
            this,
            true
        )
    }

    private val betweenTripLegsAccessibilityLabel: String
        get() = resources.getString(R.string.talkback_between_trip_legs_preview)

    fun setLegPreviews(legsPreviews: List<LegPreview>, maxWidth: Int) {
        // Clearing first lets the method be called again with new legs without stacking rows.
        removeAllViews()

        val contentDescriptionBuilder = StringBuilder()
        val fittedLegs = LegWidthFitter.fitLegs(legsPreviews, maxWidth, context)

        fittedLegs.filter { it.shouldShow }.forEachIndexed { i, configuration ->
            val itemView = LegPreviewView(context).apply {
                val legPreview = configuration.legPreview
                // The first shown leg never gets an arrow
                val showArrow = if (i != 0) configuration.shouldShowArrow else false

                bind(
                    legPreview,
                    showArrow,
                    configuration.shouldShowBadge
                )

                if (showArrow) {
                    // The separator label is added only before legs drawn with an arrow, so the
                    // spoken order follows the arrows on screen; labels are joined with no extra
                    // spacing.
                    contentDescriptionBuilder.append(betweenTripLegsAccessibilityLabel)
                }
                contentDescriptionBuilder.append(buildAccessibilityLabel(legPreview))
            }

            addView(itemView)
        }
        contentDescription = contentDescriptionBuilder.toString()
    }
}
