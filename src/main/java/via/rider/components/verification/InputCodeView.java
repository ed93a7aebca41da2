/*
 * Wraps one EditText in a FrameLayout and turns its edits into code-entry callbacks. A TextWatcher
 * reports the whole text and whether its length equals codeLength to the optional listener after
 * every change. A LengthFilter stops typing past that length. Setting or clearing the text fires
 * the listener too, so rejecting or resetting a code reports an empty, incomplete code.
 */
package via.rider.components.verification;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A field for typing a verification code of a fixed length.
 */
public class InputCodeView extends FrameLayout {

    public interface CodeEnteredListener {
        /**
         * @param code               the text typed so far
         * @param isFilledCompletely true once the code has its full length
         */
        void onCodeEntered(String code, boolean isFilledCompletely);
    }

    private static final int DEFAULT_CODE_LENGTH = 4;

    private final EditText editText;
    /**
     * Read by the watcher on each change, so a new length takes effect for the completeness check
     * at once.
     */
    private int codeLength = DEFAULT_CODE_LENGTH;
    @Nullable
    private CodeEnteredListener codeEnteredListener;

    public InputCodeView(Context context) {
        this(context, null);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeEnteredListener != null) {
                    // With codeLength 4, "123" reports false and "1234" true; clearing reports ""
                    // and false.
                    codeEnteredListener.onCodeEntered(s.toString(), s.length() == codeLength);
                }
            }
        });
        // Starts as digits only with the default length; setUp or configure can change both later.
        configure(codeLength, true);
    }

    public void setCodeEnteredListener(@Nullable CodeEnteredListener listener) {
        codeEnteredListener = listener;
    }

    public void setUp() {
        // Keeps the current length but switches to text input with capital letters.
        configure(codeLength, false);
    }

    public void configure(int codeLength, boolean numeric) {
        setCodeLength(codeLength);
        editText.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        // setFilters replaces every filter on the field, so this single LengthFilter is the only
        // one left.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
    }

    public String getCode() {
        return editText.getText().toString();
    }

    public void setCode(String code) {
        editText.setText(code);
        // Moves the caret after the last character; the setText call above has already reported
        // the new text to the listener.
        editText.setSelection(editText.length());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void focus() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; nothing is shown when the
            // service is unavailable.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Marks the typed code as wrong; the rider types it again. */
    public void onCodeRejected() {
        // A one-space message marks the field with the error icon; it stays until clear() resets
        // it, and clearing the text notifies the listener with an empty code.
        editText.setError(" ");
        clearInput();
    }

    /** Empties the field; with refocus the keyboard is brought back to it. */
    public void reset(boolean refocus) {
        clearInput();
        if (refocus) {
            focus();
        }
    }

    public void clearInput() {
        // Clearing the Editable triggers afterTextChanged, so the listener hears an empty,
        // incomplete code.
        editText.getText().clear();
    }

    public void clear() {
        editText.setError(null);
        clearInput();
    }
}
