/*
 * Shows one leg of a ride as a horizontal row inflated from a layout: an optional leading arrow,
 * the leg type's icon, its duration and an optional line or service badge. bind fills the row from
 * a LegPreview and the two flags chosen by the width rules, while buildAccessibilityLabel turns
 * the same leg into TalkBack text. Child views are looked up through a per-instance cache, so each
 * id goes through findViewById only once.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import hall.georgia.R
import via.rider.ViewIds
import via.rider.activities.multileg.MultiLegType.BUS
import via.rider.activities.multileg.MultiLegType.COMMUTER_TRAIN
import via.rider.activities.multileg.MultiLegType.HIGH_SPEED_TRAIN
import via.rider.activities.multileg.MultiLegType.LONG_DISTANCE_TRAIN
import via.rider.activities.multileg.MultiLegType.SUBWAY
import via.rider.activities.multileg.MultiLegType.TRAIN
import via.rider.activities.multileg.MultiLegType.TRAM
import via.rider.activities.multileg.MultiLegType.VIA
import via.rider.activities.multileg.MultiLegType.WALKING
import via.rider.activities.multileg.MultilegIcons
import via.rider.activities.multileg.MultilegRouteLineBadgeView
import via.rider.components.CustomTextView
import via.rider.frontend.entity.ride.recurring.LegPreview

class LegPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL

        LayoutInflater.from(context).inflate(
            R.layout.prescheduled_ride_item_leg,
            this,
            true
        )
    }

    /**
     * Maps view ids to children already found; it lives as long as the row and is reused on every
     * bind call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached child for an id, calling findViewById on the first request and storing
     * its result for later ones.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            findViewById(viewId)
        }
    }

    /**
     * Picks a label template by leg type: the four train types share one, walking formats the
     * duration, a VIA leg formats its service name, and any type not listed here yields an empty
     * string.
     */
    fun buildAccessibilityLabel(legPreview: LegPreview): String {
        val type = legPreview.type

        return if (type == BUS.type) {
            addLineNameIfAvailable(legPreview, R.string.talkback_bus_leg)
        } else if (
            type == TRAIN.type
            || type == COMMUTER_TRAIN.type
            || type == HIGH_SPEED_TRAIN.type
            || type == LONG_DISTANCE_TRAIN.type
        ) {
            addLineNameIfAvailable(legPreview, R.string.talkback_train_leg)
        } else if (type == TRAM.type) {
            addLineNameIfAvailable(legPreview, R.string.talkback_tram_leg)
        } else if (type == SUBWAY.type) {
            addLineNameIfAvailable(legPreview, R.string.talkback_subway_leg)
        } else if (type == WALKING.type) {
            resources.getString(R.string.talkback_walking_leg_preview, legPreview.duration)
        } else if (type == VIA.type) {
            // A null or empty service name falls back to the app name.
            var serviceName = legPreview.serviceName
            if (serviceName.isNullOrEmpty()) {
                serviceName = resources.getString(R.string.app_name)
            }
            resources.getString(R.string.talkback_via_leg_preview, serviceName)
        } else {
            ""
        }
    }

    private fun addLineNameIfAvailable(legPreview: LegPreview, transportationType: Int): String {
        var lineName = resources.getString(transportationType)
        if (!legPreview.lineName.isNullOrEmpty()) {
            lineName = resources.getString(
                R.string.talkback_public_transportation_leg_preview,
                lineName, legPreview.lineName
            )
        }
        return lineName
    }

    fun bind(legPreview: LegPreview, shouldShowArrow: Boolean, shouldShowBadge: Boolean) {
        (findCachedView(ViewIds.ivLegRightArrow) as ImageView).visibility = if (shouldShowArrow) VISIBLE else GONE
        (findCachedView(ViewIds.ivLegIcon) as ImageView)
            .setImageResource(MultilegIcons.helper.getIconResId(legPreview.type))

        val duration = legPreview.duration
        // A null, zero or negative duration hides the duration text.
        val shouldShowDuration = duration != null && duration > 0
        (findCachedView(ViewIds.ivLegDuration) as CustomTextView).visibility = if (shouldShowDuration) VISIBLE else GONE
        if (shouldShowDuration) {
            (findCachedView(ViewIds.ivLegDuration) as CustomTextView).text = duration.toString()
            (findCachedView(ViewIds.ivLegDuration) as CustomTextView).visibility = VISIBLE
        }

        var iconUrl: String?
        var name: String?

        // Display either line or service name/icon
        if (shouldShowBadge) {
            // VIA legs take the service icon and name, every other type the line icon and name.
            if (legPreview.isViaType) {
                iconUrl = legPreview.serviceIconUrl
                name = legPreview.serviceName
            } else {
                iconUrl = legPreview.lineIconUrl
                name = legPreview.lineName
            }

            // With neither an icon nor a name there is nothing to draw, so both badge views are
            // hidden.
            if (iconUrl.isNullOrEmpty() && name.isNullOrEmpty()) {
                (findCachedView(ViewIds.tvRouteLegLineTitle) as MultilegRouteLineBadgeView).visibility = GONE
                (findCachedView(ViewIds.tvRouteLegLineImage) as ImageView).visibility = GONE
            } else {
                val color: Int
                val isViaService: Boolean
                // Without a line color the primary color is used and the VIA flag follows the leg
                // type; with a line color, the flag is forced to true.
                if (legPreview.lineColor.isNullOrEmpty()) {
                    color = ContextCompat.getColor(context, R.color.colorPrimary)
                    isViaService = legPreview.isViaType
                } else {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so lineColor must be in a form it accepts, such as #RRGGBB.
                    color = Color.parseColor(legPreview.lineColor)
                    isViaService = true
                }

                val colorImageView = findCachedView(ViewIds.tvRouteLegLineImage) as ImageView
                val sdkImageView = findCachedView(ViewIds.tvRouteLegLineTitle) as MultilegRouteLineBadgeView
                MultilegIcons.helper.bindRouteLegLine(
                    colorImageView, sdkImageView, color,
                    isViaService, iconUrl, name
                )
            }
        } else {
            (findCachedView(ViewIds.tvRouteLegLineTitle) as MultilegRouteLineBadgeView).visibility = GONE
            (findCachedView(ViewIds.tvRouteLegLineImage) as ImageView).visibility = GONE
        }
    }

}
