/*
 * Handles tip entry where typed digits are read as cents. On each edit it drops "$", "," and "."
 * and divides the remaining number by 100. The cursor is held at the end, so new digits shift in
 * from the right.
 */
package via.rider.components.tipping;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import via.rider.components.CustomEditText;
import via.rider.util.StringUtils2;

public class CustomTipEditText extends CustomEditText implements TextWatcher {
    // last text written by this watcher, used to skip its own changes
    private String lastFormattedText = "";

    public CustomTipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachWatcher();
    }

    private void attachWatcher()
    {
        addTextChangedListener(this);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        // ensure cursor is at end of the text,  else move cursor
        if (text != null) {
            // Any cursor move or selection away from the end is undone, so typing and deleting
            // only happen at the end of the text.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * watcher callback
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * watcher callback
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s) || (s.toString().equals(lastFormattedText)))
            return;

        // The watcher is detached while setText runs, so its own rewrite does not call back into
        // this method.
        removeTextChangedListener(this);

        // Example: if 0.12 is shown and the user types 3, the text becomes 0.123, which strips to
        // 123 and is written back as the formatted 1.23.
        double currentValue = Double.parseDouble(s.toString().replaceAll("[$,.]", ""));
        // A zero amount clears the field and leaves lastFormattedText as it was.
        if (currentValue <= 0) {
            setText("");
        }
        else {
            lastFormattedText =  StringUtils2.formatDecimal(currentValue / 100);
            setText(lastFormattedText);
            setSelection(lastFormattedText.length());
        }

        addTextChangedListener(this);
    }

    /**
     * watcher callback
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
