/*
 * A wheel picker of travel reasons. setItems stores the list and fills a DateWheelAdapter with
 * each reason's text. Selecting by position or by value goes through onItemSelected, which moves
 * the wheel and notifies the registered listener, and selectedItem reads back the reason at the
 * current position. Items must be set first, because every selection path requires the list.
 */
package via.rider.components.details

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import hall.georgia.R
import io.reactivex.Observable
import io.reactivex.functions.Function
import via.rider.components.timepicker.DateWheelAdapter
import via.rider.components.timepicker.WheelPicker
import via.rider.frontend.entity.ride.TravelReason

class TravelReasonsWheelPicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WheelPicker<TravelReason>(context, attrs, defStyleAttr) {
    /**
     * Wheel positions map one to one onto this list, because the adapter is built from it in the
     * same order.
     */
    private var items: List<TravelReason>? = null
    private var selectionListener: TravelReasonSelectionListener? = null

    override fun getCurrentTimeText(): String? {
        return null
    }

    override fun getDefaultItemPosition(): Int {
        return 0
    }

    override fun onItemSelected(position: Int, content: String?) {
        // An out-of-range position, or any position while items are unset, is ignored and no
        // listener is notified.
        if (items != null && position >= 0 && items!!.size > position) {
            setSelectedItemPosition(position)
            notifySelectionListener(position, content)
        }
    }

    override fun notifySelectionListener(position: Int, content: String?) {
        if (items != null && selectionListener != null) {
            // Indexes items without a bounds check, so it relies on callers such as onItemSelected
            // passing an already validated position.
            selectionListener!!.onTravelReasonSelected(items!![position])
        }
    }

    override fun getItemText(value: TravelReason): String {
        return value.travelReasonText
    }

    val selectedItem: TravelReason?
        get() {
            var selectedItem: TravelReason? = null
            if (items != null && currentItemPosition >= 0 && items!!.size > currentItemPosition) {
                selectedItem = items!![currentItemPosition]
            }
            return selectedItem
        }

    fun setDefaultSelection(item: TravelReason?) {
        // Items are matched with equals. For example, with items [A, B, C] and an item equal to B,
        // position 1 is selected. If nothing matches, or the list or item is null or empty, the
        // fallback below selects position 0.
        if (items != null && item != null && !items!!.isEmpty()) {
            for (time in items!!) {
                if (item == time) {
                    onItemSelected(items!!.indexOf(time), getItemText(time))
                    return
                }
            }
        }
        onItemSelected(0, "")
    }

    fun setItems(items: List<TravelReason>) {
        this.items = items
        adapter = DateWheelAdapter()
        // blockingGet makes the mapping synchronous, so the adapter holds every text before
        // setAdapter runs.
        adapter.setData(Observable.fromIterable(items)
                          .map(Function<TravelReason, String>
                                  { data -> getItemText(data!!) })
                          .toList()
                          .blockingGet())
        setAdapter(adapter)
    }

    fun setOnTravelReasonSelectionListener(selectionListener: TravelReasonSelectionListener) {
        this.selectionListener = selectionListener
    }

    fun setSelectedItem(item: TravelReason?) {
        setDefaultSelection(item)
    }

    override fun setSelectedItemContentDescription(textContent: String?) {
        if (TextUtils.isEmpty(textContent)) {
            // no talkback
            return
        }
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        contentDescription = resources
                .getString(R.string.talkback_wheel_picker_item_description,
                           textContent,
                           adapter.itemCount)
    }

    /**
     * An listener interface that notifies the registered [.setOnTravelReasonSelectionListener]
     * about the travel reason selection within the wheel.
     */
    interface TravelReasonSelectionListener {

        fun onTravelReasonSelected(travelReason: TravelReason)

    }
}
