/*
 * Shows a RecyclerView list of concession toggles and reports each change through the constructor
 * callback. Some concessions carry dynamic input fields, and turning those on first opens a form
 * of text fields with send, discard and edit buttons. The concession is reported only when send is
 * pressed. Expansion and the last sent values live on the adapter rather than on a row, so all
 * rows share them. Every expand or collapse calls notifyItemChanged, and the row is rebuilt in
 * bind from that shared state and the concession data.
 */
package via.rider.adapters.concessions

import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hall.georgia.R
import via.rider.ViaRiderApplication
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldApplyClick
import via.rider.analytics.logs.concessions.ConcessionToggleInputFieldEditClick
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.ExtendedTextWatcher
import via.rider.components.concession.DynamicConcessionButtonView
import via.rider.components.concession.DynamicConcessionFieldView
import via.rider.frontend.entity.rider.concessions.ConcessionDetails
import via.rider.frontend.entity.rider.concessions.ConcessionInputField
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.utils.KeyboardUtils
import via.rider.tracking.MParticleTracker as AnalyticsTracker
import via.rider.util.concession.ConcessionUtils

/**
 * The callback gets the concession id parsed from its string id, the new on/off state, the entered
 * values (one single-entry map per field, keyed by server key), and the field definitions. Turning
 * a concession off passes null and an empty list.
 */
class ConcessionsAdapter(
    val onUpdateConcession: (
        id: Int,
        status: Boolean,
        dynamicFieldsData: ArrayList<Map<String, String>>?,
        dynamicFields: List<ConcessionInputField>
    ) -> Void
) : RecyclerView.Adapter<ConcessionsAdapter.ConcessionViewHolder>() {

    private var concessions: List<ConcessionDetails> = ArrayList()

    var expanded: Boolean = false
    /**
     * RecyclerView.NO_POSITION is -1, so the "nothing expanded" value is -2. That never equals a
     * layout position, not even the -1 of an unbound holder.
     */
    var expandedPosition = RecyclerView.NO_POSITION - 1
    /**
     * Holds the values from the last send and is read back only for the row whose id matches
     * selectedConcessionId. Switching off, discard and edit all clear it.
     */
    var dynamicFieldValues: ArrayList<Map<String, String>>? = ArrayList()
    var selectedConcessionId: String = ""

    override fun getItemCount() = concessions.size

    override fun onBindViewHolder(holder: ConcessionViewHolder, position: Int) {
        val concession = concessions[position]
        holder.bind(concession)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ConcessionViewHolder(inflater, parent)
    }

    /**
     * Replaces the whole list and rebinds every row. Expansion state is kept by position, so it is
     * not reset here.
     */
    fun setConcessions(updatedConcessionList: List<ConcessionDetails>) {
        concessions = updatedConcessionList
        notifyDataSetChanged()
    }

    inner class ConcessionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.view_concession_field, parent, false)) {

        private val nameView: CustomTextView = itemView.findViewById(R.id.tvConcessionDisplayName)
        private val descriptionView: CustomTextView = itemView.findViewById(R.id.tvConcessionDescription)
        private val iconView: ImageView = itemView.findViewById(R.id.ivConcessionIcon)
        private val switchView: Switch = itemView.findViewById(R.id.switchConcession)
        private val dynamicFieldsContainer: LinearLayout = itemView.findViewById(R.id.dynamicFieldsContainer)
        private var dynamicFieldButton: DynamicConcessionButtonView? = null

        /**
         * Drives the send button's enabled state from validateFields. It does nothing until a
         * button view has been created by bindDynamicFields.
         */
        private val sendButtonCallback = object : ActionCallback<Boolean> {
            override fun call(t: Boolean?) {
                dynamicFieldButton?.run {
                    if (t!!) {
                        setSendButtonEnabled(true)
                    } else {
                        setSendButtonEnabled(false)
                    }
                }
            }
        }

        /**
         * Both conditions are needed: expanded can stay true while expandedPosition points at
         * another row, and the position can match while expanded is false.
         */
        private val isExpanded: Boolean
            get() = layoutPosition == expandedPosition && expanded

        /**
         * Rebuilds the whole row from the concession and the adapter's shared expansion state, and
         * attaches fresh listeners each time the holder is reused. Rows that are not editable are
         * drawn at half alpha with lighter text.
         */
        fun bind(concession: ConcessionDetails) {
            iconView.alpha = getEditableAlpha(concession.isEditable)
            switchView.alpha = getEditableAlpha(concession.isEditable)

            val colorResId = getNameColorRes(concession.isEditable)
            nameView.setTextColor(ContextCompat.getColor(nameView.context, colorResId))
            descriptionView.setTextColor(
                ContextCompat.getColor(
                    nameView.context,
                    getDescriptionColorRes(concession.isEditable)
                )
            )
            nameView.text = concession.name
            switchView.contentDescription = concession.name + ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_setting)
            // The field area stays visible for an enabled concession so its sent values can be
            // seen and edited. It also stays visible for the row currently being filled in.
            if (concession.isEnabled || isExpanded) {
                bindDynamicFields(concession)
            } else {
                hideFieldsContainer()
            }

            if (!concession.description.isNullOrEmpty()) {
                descriptionView.text = concession.description
                descriptionView.visibility = View.VISIBLE
            } else {
                descriptionView.visibility = View.GONE
            }

            if (!concession.isEditable) {
                nameView.isClickable = false
                nameView.contentDescription = concession.name + ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_setting_is_not_available)
            }

            switchView.isChecked = concession.isEnabled
            // Taps are handled by the click listener below, and drags are swallowed by
            // MoveTouchListener.
            switchView.isClickable = false
            switchView.isEnabled = concession.isEditable
            iconView.setImageResource(
                getIconResource(
                    concession.isEnabled,
                    concession.enabledIcon,
                    concession.disabledIcon
                )
            )
            iconView.visibility = getIconVisibility(concession.enabledIcon, concession.disabledIcon)
            switchView.setOnTouchListener(MoveTouchListener)
            switchView.setOnClickListener {
                // Only presses and accessibility activation count as user toggles.
                if (switchView.isPressed || switchView.isAccessibilityFocused) {
                    AnalyticsTracker.getInstance().trackAnalyticsLog(
                        ConcessionToggleChangeAnalyticsLog(
                            concession.name, ConcessionUtils.toOnOff(switchView.isChecked),
                            "concessions_list",
                            ConcessionUtils.getPositiveLengthKeys(concession.dynamicFields),
                            ConcessionUtils.getZeroLengthKeys(concession.dynamicFields)
                        )
                    )

                    nameView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

                    // A concession with fields is never switched on straight from the toggle.
                    // Turning it on only expands the form, and the switch is unchecked again until
                    // send reports it.
                    val dynamicFields = concession.dynamicFields
                    if (dynamicFields?.isNotEmpty() == true) {
                        if (!switchView.isChecked) {
                            applyExpandedState(false)

                            //As they have turned OFF this concession, do not show dynamic fields
                            hideFieldsContainer()
                            dynamicFieldValues?.clear()
                            onUpdateConcession.invoke(
                                concession.id.toInt(),
                                switchView.isChecked,
                                null,
                                emptyList()
                            )
                        } else {
                            dynamicFieldsContainer.sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_FOCUSED
                            )
                            // Expanding collapses any other expanded row and rebinds this one,
                            // which builds the fields in edit mode.
                            applyExpandedState(true)
                        }
                        switchView.isChecked = false
                    } else {
                        // A concession without fields is reported at once, and the icon is updated
                        // here to match the switch.
                        onUpdateConcession.invoke(
                            concession.id.toInt(),
                            switchView.isChecked,
                            null,
                            emptyList()
                        )
                        iconView.setImageResource(
                            getIconResource(
                                switchView.isChecked, concession.enabledIcon, concession.disabledIcon
                            )
                        )
                    }
                }
            }
        }

        private fun hideFieldsContainer() {
            dynamicFieldsContainer.visibility = View.GONE
        }

        /**
         * Builds one field view per definition, in definition order, then appends the button view
         * as the last child. collectFieldValues and validateFields rely on that order: child i
         * matches dynamicFields[i], and the final child is skipped. The switch stays disabled
         * while the fields are shown; send and discard enable it again.
         */
        private fun bindDynamicFields(concession: ConcessionDetails) {
            // A row whose concession has no fields has nothing to show, even if it is expanded.
            if (concession.dynamicFields.isNullOrEmpty()) {
                hideFieldsContainer()
                return
            }

            switchView.isEnabled = false
            dynamicFieldsContainer.removeAllViews()

            concession.dynamicFields.forEach { fieldData ->
                val fieldView =
                    DynamicConcessionFieldView(dynamicFieldsContainer.context, fieldData, concession)

                // Scrolls 150 ms after any focus change, to the container's bottom coordinate in
                // its parent. The delay gives the layout time to change first, for example when
                // the keyboard opens.
                fieldView.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                    val scrollTo: ScrollToRunnable = ScrollToRunnable(
                        dynamicFieldsContainer,
                        dynamicFieldsContainer.bottom
                    )
                    dynamicFieldsContainer.postDelayed(scrollTo, 150)
                }

                // Each keystroke in any field re-checks every field, so the send button follows
                // the current input.
                val textWatcher = object : ExtendedTextWatcher {
                    override fun afterTextChanged(editable: Editable) {
                        validateFields(concession)
                    }
                }
                fieldView.findViewById<CustomEditText>(R.id.etDynamicField).addTextChangedListener(textWatcher)

                //Re-binding the SELECTED concession inputs
                if (selectedConcessionId == concession.id && !dynamicFieldValues.isNullOrEmpty() && !TextUtils.isEmpty(
                        findSavedValue(fieldData.serverKey)
                    )
                ) {
                    fieldView.setValue(findSavedValue(fieldData.serverKey))
                }

                // A collapsed but enabled row shows its fields in their non-editing form.
                if (isExpanded)
                    fieldView.showEditMode()

                dynamicFieldsContainer.addView(fieldView)
            }

            // Marks the last field so the keyboard offers a done action on it instead of moving to
            // a next field.
            val lastFiled =
                dynamicFieldsContainer.getChildAt(concession.dynamicFields.size - 1) as DynamicConcessionFieldView
            lastFiled.setDoneImeAction()
            dynamicFieldButton = DynamicConcessionButtonView(
                dynamicFieldsContainer.context,
                concession
            )

            if (isExpanded)
                dynamicFieldButton?.showSendFields()
            dynamicFieldButton?.let {
                dynamicFieldsContainer.addView(it)
            }
            dynamicFieldButton?.let {
                bindButtonListeners(it, concession)
            }

            // Sets the send button's starting state for values that were restored above.
            validateFields(concession)

            dynamicFieldsContainer.visibility = View.VISIBLE
        }

        /**
         * Returns the value from the first saved map that has the key. It returns null when no map
         * has it.
         */
        private fun findSavedValue(key: String): String? {
            return dynamicFieldValues!!.find { map ->
                map.containsKey(key)
            }?.get(key)
        }

        private fun bindButtonListeners(
            buttonView: DynamicConcessionButtonView,
            concession: ConcessionDetails
        ) {
            // Collapses the form, stores the entered values and the concession id for later
            // rebinds, then reports the concession as on with a freshly collected list. Collapsing
            // only calls notifyItemChanged, and the values are read in the same click handler.
            buttonView.sendButton.setOnClickListener {
                applyExpandedState(false)
                switchView.isEnabled = true
                dynamicFieldValues = collectFieldValues(dynamicFieldsContainer, concession)
                selectedConcessionId = concession.id
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    ConcessionToggleInputFieldApplyClick(
                        concession.name,
                        "concessions_list",
                        ConcessionUtils.getPositiveLengthKeys(concession.dynamicFields),
                        ConcessionUtils.getZeroLengthKeys(concession.dynamicFields)
                    )
                )
                onUpdateConcession.invoke(
                    concession.id.toInt(),
                    true,
                    collectFieldValues(dynamicFieldsContainer, concession),
                    concession.dynamicFields
                )
                KeyboardUtils.hideKeyboard(buttonView.sendButton.context)
            }

            // Keeps the container for a concession that is already on, so its earlier values stay
            // in view. A concession that was never sent loses the form.
            buttonView.discardButton.setOnClickListener {
                if (!concession.isEnabled) {
                    hideFieldsContainer()
                }
                applyExpandedState(false)
                switchView.isEnabled = true
                dynamicFieldValues?.clear()
                KeyboardUtils.hideKeyboard(buttonView.discardButton.context)
            }

            // Clears the stored values before expanding, so the rebuilt fields are not refilled
            // from an earlier send.
            buttonView.editButton.setOnClickListener {
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    ConcessionToggleInputFieldEditClick(
                        concession.name,
                        "concessions_list",
                        ConcessionUtils.getPositiveLengthKeys(concession.dynamicFields),
                        ConcessionUtils.getZeroLengthKeys(concession.dynamicFields)
                    )
                )
                dynamicFieldValues?.clear()
                applyExpandedState(true)
            }
        }

        /**
         * Example: row 2 is expanded and row 5 expands. Row 2 is notified, expandedPosition
         * becomes 5, expanded becomes true, and row 5 is notified. Collapsing resets the position
         * to -2 and rebinds only this row.
         */
        private fun applyExpandedState(expand: Boolean) {
            expandedPosition = if (expand) {
                // Refresh the previously expanded row so it collapses
                if (expandedPosition >= 0) notifyItemChanged(expandedPosition)
                layoutPosition
            } else RecyclerView.NO_POSITION - 1
            expanded = expand
            notifyItemChanged(layoutPosition)
        }

        /**
         * 0..<childCount-1 covers every child except the trailing button. With 3 fields and a
         * button there are 4 children, so indices 0, 1 and 2 are read, and each gives a one-entry
         * map of serverKey to input.
         */
        private fun collectFieldValues(
            container: ViewGroup,
            concession: ConcessionDetails
        ): ArrayList<Map<String, String>> {

            val list: ArrayList<Map<String, String>> = ArrayList()

            for (i in 0..<container.childCount - 1) {
                val serverKey: String = concession.dynamicFields[i].serverKey
                val fieldView: DynamicConcessionFieldView =
                    container.getChildAt(i) as DynamicConcessionFieldView
                val value: String = fieldView.fieldInput
                val map: Map<String, String> = HashMap()
                (map as HashMap<String, String>)[serverKey] = value
                list.add(map as HashMap<String, String>)
            }

            return list
        }

        /**
         * Returns false at the first required field whose input is shorter than its minLength. For
         * example, minLength 4 with input "123" disables send. Otherwise the result is true once
         * any field has been checked, and it is also true for an empty container. The result is
         * also pushed to the send button.
         */
        fun validateFields(concession: ConcessionDetails): Boolean {
            var isValid = false
            if (dynamicFieldsContainer.childCount != 0) {
                for (i in 0..<dynamicFieldsContainer.childCount - 1) {
                    // Skip validation for optional fields
                    val isOptionalField =
                        (dynamicFieldsContainer.getChildAt(i) as DynamicConcessionFieldView).isOptional()
                    if (!isOptionalField) {
                        val data =
                            (dynamicFieldsContainer.getChildAt(i) as DynamicConcessionFieldView).fieldInput
                        if (!isValidLength(data, concession.dynamicFields[i])) {
                            sendButtonCallback.call(false)
                            return false
                        }
                    }
                    isValid = true
                }
            } else {
                isValid = true
            }

            sendButtonCallback.call(isValid)
            return isValid
        }

        /**
         * Compares the length of the input against the field's minimum, so a minimum of 0 accepts
         * empty input.
         */
        private fun isValidLength(data: String?, item: ConcessionInputField?): Boolean {
            return data!!.length >= item?.minLength!!
        }

        private inner class ScrollToRunnable constructor(private val view: View, private val y: Int) :
            Runnable {

            override fun run() {
                view.scrollTo(0, y)
            }
        }
    }

    /**
     * Returning true for ACTION_MOVE consumes drag events, so sliding a finger over the switch
     * does not toggle it. Down and up events pass through, so a tap still reaches the click
     * listener.
     */
    object MoveTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return event.actionMasked == MotionEvent.ACTION_MOVE
        }
    }

    /**
     * Picks the enabled or disabled icon resource from the concession's current state.
     */
    fun getIconResource(isEnabled: Boolean, enabledIcon: Int, disabledIcon: Int): Int {
        return if (isEnabled) enabledIcon else disabledIcon
    }

    fun getDescriptionColorRes(isEditable: Boolean) =
        if (isEditable) R.color.concession_grey else R.color.light_text

    fun getNameColorRes(isEditable: Boolean) =
        if (isEditable) R.color.black else R.color.light_text

    fun getEditableAlpha(isEditable: Boolean) = if (isEditable) 1.0f else 0.5f

    /**
     * A row that lacks either icon hides it with INVISIBLE rather than GONE, so the icon keeps its
     * space and rows stay aligned.
     */
    fun getIconVisibility(enabledIcon: Int, disabledIcon: Int) =
        if (isBothSet(enabledIcon, disabledIcon)) View.VISIBLE else View.INVISIBLE

    /**
     * Zero means no resource, so both icon ids must be non-zero.
     */
    fun isBothSet(enabledIcon: Int, disabledIcon: Int) = enabledIcon != 0 && disabledIcon != 0
}
