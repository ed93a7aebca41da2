/*
 * Inserts dashes into a number as it is typed; the dash positions and the maximum length depend on
 * whether the text starts with 0.
 */
package via.rider.util;

import android.widget.EditText;

public class DashedNumberTextWatcher extends EditTextWatcher {

    public DashedNumberTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a leading 0 the groups are 3-4-3. For example, typing 012 gives "012-" with the
        // cursor at 4, later "012-4567-", capped at 12 characters.
        if (getText().startsWith("0")) {
            // Only a single typed character (count 1, before 0) triggers a dash, so deletions and
            // pastes never add one.
            if (start == 2 && count == 1 && before == 0) {
                setText(s + "-");
                setCursor(4);
            }
            if (start == 7 && count == 1 && before == 0) {
                setText(s + "-");
                setCursor(9);
            }
            setMaxLength(12);
        } else {
            // Otherwise the groups are 2-4-3: typing 12 gives "12-", then "12-4567-", capped at 11
            // characters.
            if (start == 1 && count == 1 && before == 0) {
                setText(s + "-");
                setCursor(3);
            }
            if (start == 6 && count == 1 && before == 0) {
                setText(s + "-");
                setCursor(8);
            }
            setMaxLength(11);
        }
    }
}
