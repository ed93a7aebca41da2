/*
 * Visibility and focus rules for editing the origin address in the idle flow, mirroring the
 * destination editor with origin and destination swapped. The origin input is shown and the static
 * origin row is hidden. Destination members fall back to EditIdleAddressStateDefaults. The
 * suggestions panel, origin clear button and origin focus are derived from the payload through
 * ObjectUtils.resolveOrElse with fallback values.
 */
package via.rider.statemachine.states.idle.suggestions;

import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.infra.utils.ObjectUtils;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateDefaults;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;

public class EditOriginAddressState<Payload extends EditIdleAddressStatePayload> extends SetOriginState<Payload> implements EditIdleAddressStateInterface<Payload> {

    @Override
    public int getOriginInputAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getDestinationInputAddressVisibility() {
        // The destination input is not edited here, so it stays INVISIBLE by default, and its
        // clear button and focus keep the defaults GONE and false.
        return EditIdleAddressStateDefaults.$default$getDestinationInputAddressVisibility(this);
    }

    @Override
    public int getClearDestinationInputButtonVisibility() {
        return EditIdleAddressStateDefaults.$default$getClearDestinationInputButtonVisibility(this);
    }

    @Override
    public boolean getNeedFocusOnDestinationInputTextFocus() {
        return EditIdleAddressStateDefaults.$default$getNeedFocusOnDestinationInputTextFocus(this);
    }

    @Override
    public int getOriginAddressVisibility() {
        // The static origin row is hidden because the editable origin input replaces it.
        return View.GONE;
    }

    @Override
    public int getAddressesSuggestionsProgressVisibility() {
        return EditIdleAddressStateDefaults.$default$getAddressesSuggestionsProgressVisibility(this);
    }

    @Override
    public int getAddressSuggestionsListVisibility() {
        return EditIdleAddressStateDefaults.$default$getAddressSuggestionsListVisibility(this);
    }

    /**
     * Reads the overridden progress getter, which in this class is the shared default, GONE.
     */
    private Integer getProgressVisibility() {
        return getAddressesSuggestionsProgressVisibility();
    }

    /**
     * Number of origin suggestions held in the payload.
     */
    private Integer getOriginSuggestionsCount() {
        return getPayload().getOriginAddressesSuggestions().size();
    }

    private String getOriginInputText() {
        return getPayload().getOriginAddressInputText();
    }

    /**
     * True only when the keyboard is open and the bottom sheet is expanded. The sheet is not
     * checked if the keyboard is closed.
     */
    private Boolean isKeyboardOpenAndSheetExpanded() {
        return getPayload().getCorePayload().isKeyboardOpen() && isBottomSheetExpanded();
    }

    /**
     * Shown while progress is VISIBLE or at least one origin suggestion exists. Progress GONE with
     * 0 suggestions gives GONE, and with 2 suggestions gives VISIBLE.
     */
    @JsonIgnore
    @Override
    public int getAddressSuggestionsViewVisibility() {
        return (ObjectUtils.resolveOrElse(this::getProgressVisibility, View.GONE) != View.VISIBLE) && ObjectUtils.resolveOrElse(this::getOriginSuggestionsCount, 0) <= 0 ? View.GONE : View.VISIBLE;
    }

    @JsonIgnore
    @Override
    public int getClearOriginInputButtonVisibility() {
        // Null or empty origin text hides the clear button, and any typed text shows it.
        return TextUtils.isEmpty(ObjectUtils.resolveOrElse(this::getOriginInputText, "")) ? View.GONE : View.VISIBLE;
    }

    @JsonIgnore
    @Override
    public boolean getNeedFocusOnOriginInputTextFocus() {
        // Unboxes the resolved Boolean. The origin input asks for focus only when the keyboard is
        // open and the sheet is expanded.
        return (boolean) ObjectUtils.resolveOrElse(this::isKeyboardOpenAndSheetExpanded, false);
    }
}
