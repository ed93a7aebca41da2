/*
 * Formats digits typed into an EditText as (123) 456-7890. It inserts the opening bracket, the
 * closing bracket with a space, and the dash at fixed positions while typing. On backspace over a
 * separator, it also removes it together with the digit before it.
 */
package via.rider.util;

import android.widget.EditText;

public class PhoneMaskTextWatcher extends EditTextWatcher {

    private int lastLength;

    public PhoneMaskTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only deletions are handled here; lastLength holds the length recorded after the last change.
        if (lastLength < s.length()) {
            return;
        }
        lastLength = s.length();

        // Deleting the space at index 5 of "(123) " cuts the text to its first 3 characters,
        // "(12", and puts the cursor at the end.
        if (start == 5 && count == 1 && after == 0) {
            setText(s.subSequence(0, 3).toString());
            setCursor(3);
        }

        // Deleting the dash at index 9 of "(123) 456-" cuts the text to "(123) 45", with the
        // cursor at 8.
        if (start == 9 && count == 1 && after == 0) {
            setText(s.subSequence(0, 8).toString());
            setCursor(8);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastLength = s.length();
        // The first character typed into an empty field is prefixed, so "5" becomes "(5" and the
        // cursor moves after it.
        if (start == 0 && count == 1 && before == 0) {
            setText("(" + s);
            setCursor(2);
        }

        // Typing the third digit at index 3 turns "(123" into "(123) ", and the cursor is placed
        // after the space.
        if (start == 3 && count == 1 && before == 0) {
            setText(s + ") ");
            setCursor(6);
        }

        if (start == 8 && count == 1 && before == 0) {
            setText(s + "-");
            setCursor(10);
        }

        // 14 is the length of a complete "(123) 456-7890", so no further characters can be
        // entered.
        setMaxLength(14);
    }
}
