/*
 * A TextWatcher whose three callbacks all default to the empty static methods in
 * TextWatcherDelegates, so an implementer overrides only the callbacks it needs.
 */
package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} whose callbacks have no-op defaults in {@link TextWatcherDelegates}.
 *
 */
public interface ExtendedTextWatcher extends TextWatcher {
    /**
     * Each default passes the watcher itself as the instance argument.
     */
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) { TextWatcherDelegates.beforeTextChanged(this, s, start, count, after); }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) { TextWatcherDelegates.onTextChanged(this, s, start, before, count); }

    @Override
    default void afterTextChanged(Editable s) { TextWatcherDelegates.afterTextChanged(this, s); }
}
