/*
 * Renders one concession input field, either as a read-only name/value pair or as an editable text
 * box. The mode is chosen at construction by the concession's isEnabled flag: true selects
 * read-only. In edit mode the field's placeholder, type, maximum length and minimum length set the
 * hint, input type, a length filter and a mandatory marker on the title. A custom accessibility
 * delegate announces the title, the required or optional state and the placeholder. Callers read
 * typed text with getFieldInput, may prefill it with setValue, and can give the keyboard a Done
 * action with setDoneImeAction.
 */
package via.rider.components.concession;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import hall.georgia.R;

import java.util.Locale;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.concessions.ConcessionDetails;
import via.rider.frontend.entity.rider.concessions.ConcessionInputField;

public class DynamicConcessionFieldView extends FrameLayout {

    private final ConcessionInputField fieldInfo;
    private final ConcessionDetails concession;

    public DynamicConcessionFieldView(@NonNull Context context, ConcessionInputField fieldInfo, ConcessionDetails concession) {
        super(context);
        this.fieldInfo = fieldInfo;
        this.concession = concession;
        initView();
    }

    /**
     * Maps the field type to an InputType class. Null or empty gives text, "Numeric" in any case
     * gives number, and any other value such as "date" gives text.
     */
    private int toInputType(String fieldType) {
        if (TextUtils.isEmpty(fieldType)) {
            return InputType.TYPE_CLASS_TEXT;
        }

        // Locale.US keeps the lowercasing independent of the device language.
        String normalizedFieldType = fieldType.toLowerCase(Locale.US);
        switch (normalizedFieldType) {
            case "numeric":
                return InputType.TYPE_CLASS_NUMBER;
            case "string":
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private String getRequiredText(boolean required) {
        if (required) {
            return getResources().getString(R.string.talkback_setting_mandatory_field);
        } else {
            return getResources().getString(R.string.talkback_setting_optional_field);
        }
    }

    private void initView() {
        // With null field info nothing is inflated and the view stays empty.
        if (fieldInfo != null) {
            inflate(getContext(), R.layout.view_concession_dynamic_input_field, this);
            if (concession.getIsEnabled()) {
                showReadOnlyMode();
            } else {
                showEditMode();
            }
        }
    }

    /**
     * A minimum length of zero means optional; showEditMode adds the mandatory sign only when the
     * minimum length is above zero.
     */
    public boolean isOptional() {
        return fieldInfo.getMinLength() == 0;
    }

    /**
     * Sets the keyboard action to Done.
     */
    public void setDoneImeAction() {
        ((CustomEditText) findViewById(R.id.etDynamicField)).setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public String getFieldInput() {
        return ((CustomEditText) findViewById(R.id.etDynamicField)).getText().toString();
    }

    /**
     * Returns the displayed title, which in edit mode carries the mandatory sign prefix for
     * required fields.
     */
    public String getTitle() {
        return ((CustomTextView) findViewById(R.id.tvTitleDynamicField)).getText().toString();
    }

    public void showEditMode() {
        // The read-only container is hidden. The edit text then gets the placeholder as hint, the
        // mapped input type, and a LengthFilter of the maximum length, which replaces any filters
        // set by the layout.
        findViewById(R.id.showDynamicFieldContainer).setVisibility(View.GONE);
        ((CustomEditText) findViewById(R.id.etDynamicField)).setHint(fieldInfo.getPlaceholder());
        ((CustomEditText) findViewById(R.id.etDynamicField)).
                setInputType(toInputType(fieldInfo.getType()));
        ((CustomEditText) findViewById(R.id.etDynamicField)).
                setFilters(new InputFilter[] { new InputFilter.LengthFilter(fieldInfo.getMaxLength()) });
        // Example: title "ID" with minimum length 3 displays the mandatory sign followed by "ID";
        // with minimum length 0 it displays just "ID".
        if (fieldInfo.getMinLength() > 0) {
            ((CustomTextView) findViewById(R.id.tvTitleDynamicField))
                    .setText(getResources().getString(R.string.concession_mandatory_sign) + fieldInfo.getTitle());
        } else {
            ((CustomTextView) findViewById(R.id.tvTitleDynamicField)).setText(fieldInfo.getTitle());
        }

        // Sets the accessibility node text to title, required phrase and placeholder joined by
        // commas, replacing what would otherwise be read. The values are read from fieldInfo each
        // time the node is built.
        AccessibilityDelegate editTextAccessibilityDelegate = new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String editTextDesc = fieldInfo.getTitle() + ","
                        + getRequiredText(fieldInfo.getMinLength() > 0) + ","
                        + fieldInfo.getPlaceholder();

                info.setText(editTextDesc);
            }
        };

        findViewById(R.id.etDynamicField).setAccessibilityDelegate(editTextAccessibilityDelegate);
        // An empty stored value leaves the edit text as it is instead of clearing it.
        if (!TextUtils.isEmpty(fieldInfo.getValue())) {
            ((CustomEditText) findViewById(R.id.etDynamicField)).setText(fieldInfo.getValue());
        }
        findViewById(R.id.editDynamicFieldContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Read-only mode shows the field's name, not its title, beside the stored value.
     */
    public void showReadOnlyMode() {
        findViewById(R.id.editDynamicFieldContainer).setVisibility(View.GONE);
        ((CustomTextView) findViewById(R.id.tvNameDynamicField)).setText(fieldInfo.getName());
        // An empty value explicitly sets "" so earlier text is cleared.
        if (!TextUtils.isEmpty(fieldInfo.getValue())) {
            ((CustomTextView) findViewById(R.id.tvValueDynamicField)).setText(fieldInfo.getValue());
        } else {
            ((CustomTextView) findViewById(R.id.tvValueDynamicField)).setText("");
        }
        findViewById(R.id.showDynamicFieldContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Empty or null input is ignored, so this method can fill the field but never clear it.
     */
    public void setValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            ((CustomEditText) findViewById(R.id.etDynamicField)).setText(value);
        }
    }
}
