/*
 * Shows each agreement in a RecyclerView as a row of styled text with a checkbox. Taps on the text
 * and changes to the checkbox are reported to an AgreementListener. Check changes are passed on
 * together with the item, so the listener can record them. The adapter keeps no state beyond its
 * list and its color.
 */
package via.rider.model.viewModel.agreements

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * textColor is the color applied to the hyperlink fragments of each agreement's text.
 */
class AgreementsAdapter(private val dataSet: List<AgreementDetailsUiData>, @ColorInt private val textColor: Int,
                        val listener: AgreementListener) :
        RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder>() {

    class AgreementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.agreementItemText)
        val checkBox: CheckBox = view.findViewById(R.id.agreementItemCheckbox)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AgreementViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.agreement_item, viewGroup, false)
        return AgreementViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: AgreementViewHolder, position: Int) {
        val item = dataSet[position]

        viewHolder.text.setText(item.getAgreementTextWithColor(textColor), TextView.BufferType.SPANNABLE)
        viewHolder.text.setOnClickListener {
            listener.onAgreementClicked(item)
        }
        viewHolder.text.contentDescription = item.agreementDetails?.title
        viewHolder.checkBox.contentDescription = item.getAgreementText()
        // Listeners are replaced on every bind, so a recycled row reports the item now bound to it
        // rather than the item it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // tint the check box black once checked
                viewHolder.checkBox.buttonTintList = ColorStateList.valueOf(Color.BLACK)
            }
            listener.onAgreementChecked(item, isChecked)
        }
        // Resets the tint to the item's own color on each bind, so a recycled row does not keep
        // the black tint from an earlier check.
        viewHolder.checkBox.buttonTintList = ColorStateList.valueOf(item.checkboxColor)
    }

    override fun getItemCount() = dataSet.size

    interface AgreementListener {
        fun onAgreementChecked(item:AgreementDetailsUiData, isChecked: Boolean)
        fun onAgreementClicked(item:AgreementDetailsUiData)
    }

}
