/*
 * Binds one leg of a multi-leg route into a list row by holding its sub-views and filling them
 * from leg data. The caller sets the public views directly and uses the bind and set methods for
 * pickup time, dropoff time, price, line badge and the indicator arrow. Pickup time is formatted
 * three ways, depending on whether the timestamp is present and on its display type.
 * adjustBottomContainerMargin reads the visibility the other binds leave behind, so it runs last.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import java.util.concurrent.TimeUnit
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.util.DateUtils2
import via.rider.util.TextDisplayUtil

class MultilegLegViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The private views here change only through this class's methods, while the public ones are
     * bound by the caller.
     */
    private val indicatorArrow: ImageView = view.findViewById(ViewIds.ivRouteLegIndicatorArrow)
    val routeLegIcon: ImageView = view.findViewById(ViewIds.ivRouteLegIcon)
    val instructions: CustomTextView = view.findViewById(ViewIds.tvInstructions)
    val routeLegTitle: CustomTextView = view.findViewById(ViewIds.tvRouteLegTitle)
    val secondaryInstructions: CustomTextView = view.findViewById(ViewIds.tvLegSecInstructions)
    val routeLegId: CustomTextView = view.findViewById(ViewIds.tvRouteLegId)
    val lineBoundDestination: CustomTextView = view.findViewById(ViewIds.tvRouteLegLineBoundDestination)
    private val routePrice: CustomTextView = view.findViewById(ViewIds.tvRouteLegPrice)
    val pickupTimeTitle: CustomTextView = view.findViewById(ViewIds.tvRouteLegPickupTimeTitle)
    val tvRouteLegPickupTime: CustomTextView = view.findViewById(ViewIds.tvRouteLegPickupTime)
    val dropoffTimeTitle: CustomTextView = view.findViewById(ViewIds.tvRouteLegDropoffTimeTitle)
    val dropoffTime: CustomTextView = view.findViewById(ViewIds.tvRouteLegDropoffTime)
    val verticalLineView: MultilegVerticalLineView = view.findViewById(ViewIds.multilegVerticalLineView)
    val verticalLineIcon: ImageView = view.findViewById(ViewIds.multilegVerticalLineIcon)
    val lineAndDestination: View = view.findViewById(ViewIds.llLineAndDestination)
    private val lineTitle: MultilegRouteLineBadgeView = view.findViewById(ViewIds.tvRouteLegLineTitle)
    private val lineImage: ImageView = view.findViewById(ViewIds.tvRouteLegLineImage)
    val bottomDivider: ViewGroup = view.findViewById(ViewIds.llBottomDivider)
    val gapView: View = view.findViewById(ViewIds.gapView)
    private val bottomContainer: View = view.findViewById(ViewIds.llBottomContainer)
    val walkingLegId: TextView = view.findViewById(ViewIds.tvRouteWalkingLegId)
    val legDetails: ViewGroup = view.findViewById(ViewIds.llLegDetails)
    val routeLeg: View = view.findViewById(ViewIds.llRouteLeg)

    /**
     * Reads the current visibility of the price and line row, so it is correct only after setPrice
     * and the line row's visibility have been set for this item. Only the top margin is replaced,
     * and assigning layoutParams back makes the change take effect.
     */
    fun adjustBottomContainerMargin() {
        val layoutParams = bottomContainer.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom container gets a top margin only when the price or the line row is shown above it.
        val topMargin = if ((routePrice.isVisible) || (lineAndDestination.isVisible)) {
            bottomContainer.resources.getDimensionPixelSize(R.dimen.multi_leg_list_item_bottom_container_top_margin)
        } else {
            0
        }
        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        bottomContainer.layoutParams = layoutParams
    }

    /**
     * The time is hidden when the timestamp is missing. The title is bound independently, so a row
     * can show a dropoff title with no time under it.
     */
    fun bindDropoffTime(timeAndZone: TimeAndZone?, dropoffTimeTitle: String?) {
        if (timeAndZone?.timestamp == null) {
            dropoffTime.visibility = View.GONE
        } else {
            val localTime = DateUtils2.formatTime(timeAndZone.timestamp, timeAndZone.timezone)
            TextDisplayUtil.bindTextOrHide(localTime, dropoffTime)
        }
        TextDisplayUtil.bindTextOrHide(dropoffTimeTitle, this.dropoffTimeTitle)
    }

    /**
     * Passes the private line image and badge views to MultilegIcons together with the line data.
     */
    fun bindLineBadge(lineType: Int, isClasicRoute: Boolean, lineCode: String?, lineColor: String?) {
        MultilegIcons.bindRouteLegLine(lineImage, lineTitle, lineType, isClasicRoute, lineCode, lineColor)
    }

    /**
     * A null flag is treated like false and hides the arrow.
     */
    fun setArrowVisible(arrowVisible: Boolean?) {
        indicatorArrow.visibility = if (arrowVisible == true) View.VISIBLE else View.GONE
    }

    /**
     * A null timestamp hides the time. A null or PICKUP_WINDOW display type gives plain black text
     * with no icon. PICKUP_ETA gives green text with a live icon and a flagged time. In every case
     * the title is bound on its own afterwards.
     */
    fun bindPickupTime(timeAndZone: TimeAndZone?, pickupTimeTitle: String?) {
        if (timeAndZone?.timestamp == null) {
            tvRouteLegPickupTime.visibility = View.GONE
        } else {
            var pickupTimeText: String? = null
            // Any other non-null display type matches neither inner branch. pickupTimeText stays
            // null, and the colour and icon are left as they were.
            if (timeAndZone.timeDisplayType != null && TimeDisplayType.PICKUP_WINDOW != timeAndZone.timeDisplayType) {
                if(TimeDisplayType.PICKUP_ETA == timeAndZone.timeDisplayType){
                    val greenColor = ContextCompat.getColor(tvRouteLegPickupTime.context, R.color.color_variations_positive100)
                    tvRouteLegPickupTime.setTextColor(greenColor)
                    tvRouteLegPickupTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_green, 0, 0, 0)
                    tvRouteLegPickupTime.compoundDrawablePadding = tvRouteLegPickupTime.context.resources.getDimensionPixelSize(R.dimen.legs_details_live_icon_padding)

                    // The timestamp is read as seconds and converted to milliseconds here, so 90
                    // becomes 90000.
                    pickupTimeText = DateUtils2.formatTimeWithFlag(ViaRiderApplication.getInstance2(),
                        TimeUnit.SECONDS.toMillis(timeAndZone.timestamp!!), timeAndZone.timezone, true)
                }
            }else {
                val blackColor = ContextCompat.getColor(tvRouteLegPickupTime.context, R.color.black)
                tvRouteLegPickupTime.setTextColor(blackColor)
                tvRouteLegPickupTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                // Unlike the ETA branch, the raw timestamp is passed to formatTime without
                // conversion.
                pickupTimeText = DateUtils2.formatTime(timeAndZone.timestamp, timeAndZone.timezone)
            }
            TextDisplayUtil.bindTextOrHide(pickupTimeText, tvRouteLegPickupTime)
        }
        TextDisplayUtil.bindTextOrHide(pickupTimeTitle, this.pickupTimeTitle)
    }

    fun setPrice(price: String?) {
        TextDisplayUtil.bindTextOrHide(price, routePrice)
    }
}
