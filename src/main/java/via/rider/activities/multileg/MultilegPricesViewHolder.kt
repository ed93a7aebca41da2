/*
 * Binds the header of the multi-leg list, made up of up to three price rows and a disclaimer.
 * bindPrices matches each price to the row at the same position and styles the first row as the
 * total. The disclaimer is bound separately through setDisclaimer.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import hall.georgia.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TripPrice
import via.rider.util.TextDisplayUtil

internal class MultilegPricesViewHolder(view: View) : MultilegRouteAdapter.HeaderViewHolder(view) {

    private val totalPriceGroup: ViewGroup = view.findViewById(ViewIds.totalPriceContainer)
    private val secondPriceGroup: ViewGroup = view.findViewById(ViewIds.secondPriceContainer)
    private val thirdPriceGroup: ViewGroup = view.findViewById(ViewIds.thirdPriceContainer)
    private val disclaimerView: CustomTextView = view.findViewById(ViewIds.tvDisclaimer)

    fun setDisclaimer(disclaimer: String?) {
        TextDisplayUtil.bindTextOrHide(disclaimer, disclaimerView)
    }

    /**
     * The price list is indexed against these three rows, so it holds at most three entries. A
     * null or empty list leaves every row unchanged, and rows past the list's size are not
     * touched. For example, with two prices only the total row and the second row are bound.
     */
    fun bindPrices(prices: List<TripPrice?>?) {
        // Each price fills the price row at the same position; the first row shows the total price.
        val groups = listOf(totalPriceGroup, secondPriceGroup, thirdPriceGroup)
        prices?.let { priceList ->
            if (priceList.isNotEmpty()) {
                priceList.forEachIndexed { index, price ->
                    val group = groups[index]
                    // A row needs a price with both a label and a price text; if any is null or empty the
                    // whole row is hidden rather than shown half filled.
                    if (price == null || price.label.isNullOrEmpty() || price.price.isNullOrEmpty()) {
                        group.visibility = View.GONE
                    } else {
                        group.visibility = View.VISIBLE
                        val title: TextView = group.findViewById(R.id.tvPriceTitle)
                        val subTitle: CustomTextView = group.findViewById(R.id.tvPriceSubtitle)
                        val tvPriceDescription: CustomTextView = group.findViewById(R.id.tvPriceDescription)
                        title.text = price.label
                        subTitle.text = price.price
                        // The text style and font are set on every bind in both branches. A reused
                        // row therefore never keeps the total's bold style from an earlier item.
                        if (index == 0) {
                            TextViewCompat.setTextAppearance(subTitle, R.style.multi_leg_list_total_price_text_style)
                            subTitle.applyFont(subTitle.context.getString(R.string.typeface_bold))
                        } else {
                            TextViewCompat.setTextAppearance(subTitle, R.style.multi_leg_list_price_text_style)
                            subTitle.applyFont(subTitle.context.getString(R.string.typeface_regular))
                        }
                        TextDisplayUtil.bindTextOrHide(price.description, tvPriceDescription)
                    }
                }
            }
        }
    }
}
