/*
 * Puts an address entry screen behind one interface. Text, enabled state and animation are set per
 * AddressType, while the suggestions list, search progress, text watching and back-key handling
 * apply to the input as a whole.
 */
package via.rider.callbacks;

import android.animation.AnimatorListenerAdapter;
import android.text.TextWatcher;
import android.view.View;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.model.AddressType;

public interface AddressInputView {

    void setSuggestionsListHidden(boolean hidden);

    void setAddressText(AddressType addressType, String text);

    String getAddressText(AddressType addressType);

    void setAddressEnabled(boolean enabled, AddressType addressType);

    void setAddressSuggestionsAdapter(AddressSuggestionsAdapter addressSuggestionsAdapter);

    /**
     * Takes an android.view.View visibility constant such as View.VISIBLE or View.GONE.
     */
    void setSearchAddressProgressVisibility(int visibility);

    void setTextChangeListener(TextWatcher textWatcher);

    void setAddressInputVisibility(int visibility);

    String getAddressInput();

    View getAddressView();

    /**
     * The callback type is nested in AddressSearchActivity, so any implementation depends on that
     * activity class.
     */
    void setKeyBackListener(AddressSearchActivity.Callback2 onKeyBack);

    void setAddressType(AddressType type);

    /**
     * The animator listener lets the caller react to the start or end of the animation.
     */
    void animateAddressView(AddressType addressType, AnimatorListenerAdapter listener);

}
