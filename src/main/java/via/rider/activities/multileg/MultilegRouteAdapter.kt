/*
 * Renders a multileg trip in a RecyclerView as one list of wrappers, each shown as a header title
 * row, a leg row, or a footer with prices and a disclaimer. updateRoute is the single entry point:
 * it replaces the legs and the footer's price list and summary, then refreshes the whole list, and
 * the footer reads those two fields at bind time. Leg rows derive their texts, line badge,
 * vertical line color and dashed walking style from one MultiLeg. Each bind also installs an
 * accessibility delegate that joins the row's visible texts into one string using
 * collectTextRecursively.
 */
package via.rider.activities.multileg

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.TextDisplayUtil

internal class MultilegRouteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Held only for the footer row, and replaced by every updateRoute call.
	 */
	private var tripPrices: List<TripPrice?>? = null
	private var summaryText: String? = null

	/**
	 * Backing list for every row, header and footer included; adapter positions index into it
	 * directly.
	 */
	private val routeLegs = ArrayList<MultiLegViewWrapper>()

	fun updateRoute(
			routeLegs: List<MultiLegViewWrapper>?,
			rideStatus: RideStatus?,
			prices: List<TripPrice?>?,
			summary: String?) {
		tripPrices = prices
		summaryText = summary
		// A null list keeps the current rows, while prices and summary above are replaced
		// regardless, so passing null legs still refreshes the footer data.
		routeLegs?.let {
			this.routeLegs.clear()
			this.routeLegs.addAll(it)
		}

		@Suppress("UNUSED_VARIABLE")
		var isViaVisible = false
		for (leg in this.routeLegs) {
			isViaVisible = leg.getMultiLeg()?.type == MultiLegType.VIA.type
			if (isViaVisible) {
				break
			}
		}

		// The whole list is redrawn because the rows may have been replaced wholesale with no
		// per-item change tracking.
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int {
		return routeLegs.size
	}

	override fun getItemViewType(position: Int): Int {
		// Header is tested before footer, so a wrapper flagged as both renders as a header; any
		// other wrapper is a leg.
		return if (getRouteLeg(position).isHeader) TYPE_HEADER
		else if (getRouteLeg(position).isFooter) TYPE_FOOTER
		else TYPE_LEG
	}

	private fun getRouteLeg(position: Int): MultiLegViewWrapper {
		return routeLegs[position]
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val wrapper = routeLegs[position]

		when (getItemViewType(position)) {
			TYPE_HEADER -> {
				val headerViewHolder = holder as HeaderViewHolder
				headerViewHolder.titleView.setText(wrapper.getRequestedTitle())
			}
			TYPE_LEG -> {
				val multiLeg = wrapper.getMultiLeg()
				// A leg wrapper without a MultiLeg, or a holder of another class, gets nothing
				// bound in this branch.
				if (multiLeg != null && holder is MultilegLegViewHolder) {
					var isExternalLeg = isViaLeg(multiLeg.type)
					val legViewHolder = holder
					val textUtil = TextDisplayUtil

					// Route leg icon
					legViewHolder.routeLegIcon.setImageResource(
							MultilegIcons.getIconResId(multiLeg.type))

					// Route instructions. e.g Ride VIA ABC SERVICE
					textUtil.setTextOrHide(legViewHolder.instructions, multiLeg.legInstructions)

					// Route leg title. the destination title. e.g Davis Center station
					textUtil.setTextOrHide(legViewHolder.routeLegTitle, multiLeg.destinationTitle)

					// Route leg id
					var legId: String? = null
					if (multiLeg.pickupDescription != null && !multiLeg.pickupDescription!!.isEmpty()) {
						legId = multiLeg.pickupDescription
						if (multiLeg.legDescription != null && !multiLeg.legDescription!!.isEmpty()) {
							legId += " | " + multiLeg.legDescription
						}
					} else if (multiLeg.legDescription != null && !multiLeg.legDescription!!.isEmpty()) {
						legId = multiLeg.legDescription
					}
					textUtil.setTextOrHide(legViewHolder.routeLegId, legId)

					// Like destination - the final destination station that is related to this
					// line. e.g Yelankha
					textUtil.setTextOrHide(legViewHolder.lineBoundDestination,
							multiLeg.finalDestination)

					// consider this for additional external service instructions. AKA
					// "Secondary Legs Instructions" e.g Alight
					textUtil.setTextOrHide(legViewHolder.secondaryInstructions,
							multiLeg.legSecInstructions)

					// Bind pickup time
					legViewHolder.bindPickupTime(multiLeg.pickupTime, multiLeg.pickupTitle)

					// Bind dropoff time
					legViewHolder.bindDropoffTime(multiLeg.dropoffTime, multiLeg.dropoffTitle)

					// Bind Price
					legViewHolder.setPrice(multiLeg.getPriceStr())

					// Bind Arrow
					legViewHolder.setArrowVisible(multiLeg.isCurrent)

					val iconUrl: String?
					val badgeText: String?

					if (isExternalLeg) {
						iconUrl = multiLeg.serviceIconUrl
						badgeText = multiLeg.serviceName
					} else {
						iconUrl = multiLeg.lineIconUrl
						badgeText = multiLeg.lineName
					}

					// Bind line icons: Service icon, line icon, line & color.
					var whitePrimaryColor: Int? = null
					// The line-and-destination row appears when any of icon URL, badge text or
					// final destination is non-empty; otherwise whitePrimaryColor stays null and
					// feeds the line color logic below.
					if ((iconUrl != null && !iconUrl.isEmpty())
							|| (badgeText != null && !badgeText.isEmpty())
							|| (multiLeg.finalDestination != null
							&& !multiLeg.finalDestination!!.isEmpty())) {
						legViewHolder.lineAndDestination.setVisibility(View.VISIBLE)

						// With no line color the app's primary color is used and isExternalLeg
						// keeps its computed value. A given color is read with Color.parseColor,
						// which throws IllegalArgumentException for text it cannot parse as a
						// color, and it also forces isExternalLeg to true for the badge binding.
						if (multiLeg.lineColor == null || multiLeg.lineColor!!.isEmpty()) {
							whitePrimaryColor = ContextCompat.getColor(
									legViewHolder.lineBoundDestination.context, R.color.colorPrimary)
						} else {
							whitePrimaryColor = Color.parseColor(multiLeg.lineColor)
							isExternalLeg = true
						}

						if (multiLeg.finalDestination != null
								&& !multiLeg.finalDestination!!.isEmpty()) {
							legViewHolder.lineBoundDestination.setText(multiLeg.finalDestination)
							legViewHolder.lineBoundDestination.setTextColor(whitePrimaryColor)
						}

						legViewHolder.bindLineBadge(whitePrimaryColor, isExternalLeg, iconUrl,
								badgeText)
					} else {
						legViewHolder.lineAndDestination.setVisibility(View.GONE)
					}

					//Line color
					val lineView = legViewHolder.verticalLineView
					lineView.setVisibility(View.VISIBLE)

					// Line color precedence: a non-empty serviceName gives the accent color, else
					// the color chosen above; when neither applies, e.g. no badge data and no
					// serviceName, the view falls back to setDefaultLineColor.
					var lineColor: Int? = whitePrimaryColor
					if (multiLeg.serviceName != null && !multiLeg.serviceName!!.isEmpty()) {
						lineColor = ContextCompat.getColor(
								lineView.context, R.color.colorAccent)
					}

					if (lineColor != null) {
						lineView.setLineColor(lineColor)
						// MULTIPLY tints the line icon's drawable with the same color as the line.
						legViewHolder.verticalLineIcon.setColorFilter(lineColor, PorterDuff.Mode.MULTIPLY)
					} else {
						lineView.setDefaultLineColor(legViewHolder)
					}

					lineView.setMode(MultilegVerticalLineView.LineMode.Default)

					// Walk leg specific logic
					if (multiLeg.type == MultiLegType.WALKING.type) {
						lineView.setMode(MultilegVerticalLineView.LineMode.Dashed)
						legViewHolder.verticalLineIcon.visibility = View.GONE
						legViewHolder.bottomDivider.visibility = View.GONE
						legViewHolder.gapView.visibility = View.VISIBLE
						// When a walking leg has instructions, no secondary instructions, and a
						// dropoff title and timestamp, these two calls run after the general time
						// binding and replace it: the dropoff title moves to the pickup slot and
						// the dropoff time shows alone.
						if (multiLeg.legInstructions != null
								&& !multiLeg.legInstructions!!.isEmpty()
								&& (multiLeg.legSecInstructions == null
								|| multiLeg.legSecInstructions!!.isEmpty())
								&& multiLeg.dropoffTitle != null
								&& !multiLeg.dropoffTitle!!.isEmpty()
								&& multiLeg.dropoffTime != null
								&& multiLeg.dropoffTime!!.timestamp != null) {
							legViewHolder.bindPickupTime(null, multiLeg.dropoffTitle)
							legViewHolder.bindDropoffTime(multiLeg.dropoffTime, null)
						}
						// Walking rows also put legId into walkingLegId, in addition to the
						// routeLegId binding above.
						textUtil.setTextOrHide(legViewHolder.walkingLegId, legId)
					} else {
						lineView.setMode(MultilegVerticalLineView.LineMode.Default)
						legViewHolder.verticalLineIcon.visibility = View.VISIBLE
						legViewHolder.bottomDivider.visibility = View.VISIBLE
						legViewHolder.gapView.visibility = View.GONE
					}

					legViewHolder.adjustBottomContainerMargin()

					// A new delegate replaces the previous one on each bind and captures this
					// bind's leg and holder; its text is gathered when node info is requested, so
					// it reflects visibility at that moment rather than at bind time.
					ViewCompat
							.setAccessibilityDelegate(holder.itemView, object :
									AccessibilityDelegateCompat() {
								override fun onInitializeAccessibilityNodeInfo(host: View?,
										info: AccessibilityNodeInfoCompat?) {
									val contentDescriptionBuilder = StringBuilder()

									collectTextRecursively(legViewHolder.instructions,
											contentDescriptionBuilder)
									// Walking rows read fewer views; the order of these calls is
									// the order in which texts appear in the announced string.
									if (multiLeg.type == MultiLegType.WALKING.type) {
										collectTextRecursively(legViewHolder.secondaryInstructions,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.routeLeg,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.pickupTimeTitle,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.dropoffTime,
												contentDescriptionBuilder)
									} else {
										collectTextRecursively(legViewHolder.legDetails,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.pickupTimeTitle,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.tvRouteLegPickupTime,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.secondaryInstructions,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.routeLeg,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.bottomDivider,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.dropoffTimeTitle,
												contentDescriptionBuilder)
										collectTextRecursively(legViewHolder.dropoffTime,
												contentDescriptionBuilder)
									}

									// info may be null, in which case no text is set; the text is
									// assigned before the super call.
									info?.text = contentDescriptionBuilder.toString()

									super.onInitializeAccessibilityNodeInfo(host, info)
								}
							})
				}
			}
			TYPE_FOOTER -> {
				// Footer rows take their title from the wrapper, but their prices and disclaimer
				// come from the fields set by the latest updateRoute.
				val footerLegViewHolder = holder as MultilegPricesViewHolder
				footerLegViewHolder.titleView.setText(wrapper.requestedTitle)
				footerLegViewHolder.bindPrices(tripPrices)
				footerLegViewHolder.setDisclaimer(summaryText)
			}
		}
	}

	private fun isViaLeg(type: String?): Boolean {
		return MultiLegType.VIA.type == type
	}

	override fun onCreateViewHolder(parent: ViewGroup,
			viewType: Int): RecyclerView.ViewHolder {
		val holder: RecyclerView.ViewHolder
		// getItemViewType only produces the three constants, so the else branch is reached only
		// for other values and falls back to the leg layout.
		when (viewType) {
			TYPE_HEADER -> {
				val headerView = LayoutInflater.from(parent.context).inflate(
						R.layout.list_item_multileg_route_header, parent, false)
				holder = HeaderViewHolder(headerView)
			}
			TYPE_LEG -> {
				val legView = LayoutInflater.from(parent.context)
						.inflate(R.layout.list_item_multileg_route, parent, false)
				holder = MultilegLegViewHolder(legView)
			}
			TYPE_FOOTER -> {
				val legFooterView = LayoutInflater.from(parent.context)
						.inflate(R.layout.list_item_multileg_route_footer, parent, false)
				holder = MultilegPricesViewHolder(legFooterView)
			}
			else -> {
				val defaultView = LayoutInflater.from(parent.context)
						.inflate(R.layout.list_item_multileg_route, parent, false)
				holder = MultilegLegViewHolder(defaultView)
			}
		}
		return holder
	}

	open class HeaderViewHolder(view: View) :
			RecyclerView.ViewHolder(view) {
		val titleView: CustomTextView = view.findViewById(ViewIds.tvRequestedTitle)

	}

	/**
	 * Walks depth first: a VISIBLE ViewGroup recurses into its children, and any other view
	 * contributes only if it is a VISIBLE TextView with non-empty text, appended with a trailing
	 * space. A GONE or INVISIBLE group is skipped with all its children, even visible ones. E.g.
	 * visible texts "Ride" and "Bus 12" produce "Ride Bus 12 ".
	 */
	private fun collectTextRecursively(root: View, contentDescriptionBuilder: StringBuilder) {
		val isGroup = root is ViewGroup
		if (isGroup && root.visibility == View.VISIBLE) {
			val viewGroup = root as ViewGroup
			for (i in viewGroup.children) {
				collectTextRecursively(i, contentDescriptionBuilder)
			}
		} else {
			val rootAsTextView = root as? TextView
			if (rootAsTextView != null && root.getVisibility() == View.VISIBLE) {
				val text = rootAsTextView.text
				if (!text.isNullOrEmpty()) {
					contentDescriptionBuilder.append("$text ")
				}
			}
		}
	}

	/**
	 * View type constants; they must stay distinct because getItemViewType and onCreateViewHolder
	 * both switch on them.
	 */
	companion object {
		private val TYPE_HEADER = 1
		private val TYPE_LEG = 2
		private val TYPE_FOOTER = 3
	}
}
