/*
 * Empty static bodies backing the ExtendedTextWatcher defaults. Each receives the calling watcher
 * as instance and ignores it and all text arguments.
 */
package via.rider.components;

import android.text.Editable;

/**
 * Delegation/default impl for all methods of {@link ExtendedTextWatcher}.
 *
 */
public final class TextWatcherDelegates {
    public static void beforeTextChanged(ExtendedTextWatcher instance, CharSequence s, int start, int count, int after) {}

    public static void onTextChanged(ExtendedTextWatcher instance, CharSequence s, int start, int before, int count) {}

    public static void afterTextChanged(ExtendedTextWatcher instance, Editable s) {}
}
