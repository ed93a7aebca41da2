package via.rider.components;

import android.text.TextWatcher;

/**
 * A {@link TextWatcher} whose callbacks have no-op defaults in {@link TextWatcherDelegates}.
 *
 */
public interface ExtendedTextWatcher extends TextWatcher {
}
