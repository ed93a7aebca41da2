/*
 * Base TextWatcher for one EditText that leaves only onTextChanged to subclasses and gives them
 * null-tolerant helpers for reading and editing the field.
 */
package via.rider.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class EditTextWatcher implements TextWatcher {

    private EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    protected String getText() {
        // Returns an empty string when no EditText was given, never null.
        String text = "";

        if (editText != null) {
            text = editText.getText().toString();
        }

        return text;
    }

    protected void setMaxLength(int maxLength) {
        if (editText != null) {
            // Replaces any existing input filters with this single length filter rather than
            // adding to them.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(filterArray);
        }
    }

    protected void setCursor(int cursorPosition) {
        if (editText != null) {
            // The position must lie within the current text length, or setSelection throws.
            editText.setSelection(cursorPosition);
        }
    }

    protected void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do Nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do Nothing
    }
}
