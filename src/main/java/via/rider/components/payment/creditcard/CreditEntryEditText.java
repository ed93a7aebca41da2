/*
 * A numeric card-entry text field that accepts only digits, slash and space, opens the soft
 * keyboard on click, and reports edits to a listener and a delegate. afterTextChanged passes each
 * change, and whether the text got shorter, to the listener, with a flag stopping edits made by
 * the listener from re-entering. It then moves the cursor back off a space. Soft-keyboard
 * deletions are turned into DEL key events by a wrapping input connection, so a delete on an
 * already empty field reaches the delegate's onTextCleared.
 */
package via.rider.components.payment.creditcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import via.rider.components.CustomEditText;

public class CreditEntryEditText extends CustomEditText implements TextWatcher, View.OnClickListener {
    private Context context;
    protected CreditEntryDelegate delegate;
    private String previousText;
    private TextChangeListener afterTextChangeListener;
    /**
     * Set while the listener runs so that text it writes back does not trigger another round of
     * afterTextChanged.
     */
    private boolean updating;
    /**
     * Returning "" drops the whole inserted chunk if any one character is outside the allowed set,
     * and returning null keeps it. For example, pasting "12a4" inserts nothing, while "12 4" goes
     * through.
     */
    private static final InputFilter digitsFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (!"0123456789/ ".contains(String.valueOf(source.charAt(i)))) {
                return "";
            }
        }
        return null;
    };

    public CreditEntryEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // previousText is updated only past this point, so it stays stale while no listener is
        // set.
        if (updating || null == afterTextChangeListener) {
            return;
        }
        updating = true;
        // For example, a previous text of "4111 " and a new text of "4111" gives true. A first
        // edit after empty text always gives false.
        boolean isDeleting = !TextUtils.isEmpty(previousText) && previousText.length() > s.length();
        afterTextChangeListener.onTextChange(this, s, isDeleting);
        int selectionStart = getSelectionStart();
        // If the character just before the cursor is a space, the cursor is moved in front of it.
        // Checking selectionStart > 0 keeps charAt from reading index -1.
        if (selectionStart > 0 && s.charAt(selectionStart - 1) == ' ') {
            setSelection(selectionStart - 1);
        }
        updating = false;
        previousText = s.toString();
    }

    public void notifyDelegateIfEmpty() {
        if (getText().toString().length() == 0 && delegate != null) {
            delegate.onTextCleared(this);
        }
    }

    /**
     * True when super.equals holds. Otherwise true only when both fields have non-null content
     * descriptions that are equal or both empty; a null on either side gives false.
     */
    public boolean isSameField(CreditEntryEditText editText) {
        return super.equals(editText) ||
                getContentDescription() != null &&
                        editText != null &&
                        editText.getContentDescription() != null &&
                        (TextUtils.isEmpty(getContentDescription()) && TextUtils.isEmpty(editText.getContentDescription()) ||
                                getContentDescription().equals(editText.getContentDescription()));
    }

    public void init(@NonNull Context context) {
        this.context = context;
        // Replaces any filters set from XML; setMaxLength later rebuilds the array around the same
        // digit filter.
        setFilters(new InputFilter[]{digitsFilter});
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The phone input type installs its key listener first; setRawInputType then changes only
        // the type reported to the keyboard, to numeric, without replacing that listener.
        setInputType(InputType.TYPE_CLASS_PHONE);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Touch-mode focus is enabled just long enough for requestFocus to succeed and the
        // keyboard to be requested, then turned off again.
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        setFocusableInTouchMode(false);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        // Every editor connection is wrapped so that deletions go through
        // DeleteKeyInputConnection.
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires when the only character, at position 0, was removed. For example, deleting "5"
        // from "5" gives start 0, before 1 and length 0, so the delegate is asked to focus this
        // field.
        if (start == 0 && before == 1 && s.length() == 0 && delegate != null) {
            delegate.focusEditText(this);
        }
    }

    public void setAfterTextChangeListener(TextChangeListener afterTextChangeListener) {
        this.afterTextChangeListener = afterTextChangeListener;
    }

    public void setDelegate(CreditEntryDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        super.setFilters(filters);
    }

    public void setMaxLength(int maxLength) {
        // Each call replaces the earlier length filter while keeping the digit filter first.
        setFilters(new InputFilter[]{digitsFilter, new InputFilter.LengthFilter(maxLength)});
    }

    @SuppressLint("InlinedApi")
    private class DeleteKeyInputConnection extends InputConnectionWrapper {
        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            long now = SystemClock.uptimeMillis();
            sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // Runs before the event is delivered, so it sees the text as it was before the
                // deletion; only a DEL on an already empty field reaches onTextCleared.
                notifyDelegateIfEmpty();
            }
            return super.sendKeyEvent(event);
        }
    }

    /**
     * Called from afterTextChanged with the edited field, its text, and whether the text became
     * shorter than before.
     */
    public interface TextChangeListener {
        void onTextChange(CreditEntryEditText editText, Editable s, boolean isDeleting);
    }
}
