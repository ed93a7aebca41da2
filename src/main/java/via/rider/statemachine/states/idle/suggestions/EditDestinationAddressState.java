/*
 * Visibility and focus rules for editing the destination address in the idle flow. Rows that never
 * change return fixed View constants, and several members defer to the shared
 * EditIdleAddressStateDefaults. The suggestions panel, clear button and input focus are worked out
 * from the payload. Small private readers fetch each payload value, and the public getters pass
 * them to ObjectUtils.resolveOrElse with a fallback (GONE, 0, empty text or false). These derived
 * getters are marked JsonIgnore, so Jackson leaves them out of the serialized state.
 */
package via.rider.statemachine.states.idle.suggestions;

import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;

import via.rider.infra.utils.ObjectUtils;
import via.rider.statemachine.payload.EditIdleAddressStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateDefaults;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;

public class EditDestinationAddressState<Payload extends EditIdleAddressStatePayload> extends SetDestinationState<Payload> implements EditIdleAddressStateInterface<Payload> {

    @Override
    public int getDestinationAddressVisibility() {
        // The read-only destination rows are hidden because the editable destination input below
        // takes their place.
        return View.GONE;
    }

    @Override
    public int getReadOnlyDestinationAddressVisibility() {
        return View.GONE;
    }

    @Override
    public int getDestinationInputAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getOriginAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getOriginInputAddressVisibility() {
        // The origin input is not edited in this state, so it takes the shared default, INVISIBLE,
        // which still keeps its layout space.
        return EditIdleAddressStateDefaults.$default$getOriginInputAddressVisibility(this);
    }

    @Override
    public int getDescribeOriginAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getDescribeDestinationAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getDropoffSuggestionsVisibility() {
        // Dropoff suggestions stay hidden; destination suggestions show in the shared suggestions
        // view instead.
        return View.GONE;
    }

    @Override
    public boolean getNeedFocusOnOriginInputTextFocus() {
        return EditIdleAddressStateDefaults.$default$getNeedFocusOnOriginInputTextFocus(this);
    }

    @Override
    public int getClearOriginInputButtonVisibility() {
        return EditIdleAddressStateDefaults.$default$getClearOriginInputButtonVisibility(this);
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
     * Reads the progress visibility through the overridden getter, which in this class returns the
     * shared default, GONE.
     */
    private Integer getProgressVisibility(){
        return getAddressesSuggestionsProgressVisibility();
    }

    /**
     * Size of the payload's destination suggestion list, used as the count in
     * getAddressSuggestionsViewVisibility.
     */
    private Integer getDestinationSuggestionsCount(){
        return getPayload().getDestinationAddressesSuggestions().size();
    }

    private String getDestinationInputText(){
        return getPayload().getDestinationAddressInputText();
    }

    /**
     * The && short-circuits, so the bottom-sheet check runs only when the keyboard is reported
     * open.
     */
    private Boolean isKeyboardOpenAndSheetExpanded(){
        return getPayload().getCorePayload().isKeyboardOpen() && isBottomSheetExpanded();
    }

    /**
     * Hidden only when progress is not VISIBLE and there are no suggestions. For example, progress
     * GONE with 3 suggestions gives VISIBLE, and progress GONE with 0 suggestions gives GONE. The
     * && binds tighter than ?:, so both tests together form the condition.
     */
    @JsonIgnore
    @Override
    public int getAddressSuggestionsViewVisibility() {
        return (ObjectUtils.resolveOrElse(this::getProgressVisibility, View.GONE) != View.VISIBLE) && ObjectUtils.resolveOrElse(this::getDestinationSuggestionsCount, 0) <= 0 ? View.GONE : View.VISIBLE;
    }

    @JsonIgnore
    @Override
    public int getClearDestinationInputButtonVisibility() {
        // TextUtils.isEmpty treats both null and "" as empty, so the clear button appears only
        // once the rider has typed at least one character.
        return TextUtils.isEmpty(ObjectUtils.resolveOrElse(this::getDestinationInputText, "")) ? View.GONE : View.VISIBLE;
    }

    @JsonIgnore
    @Override
    public boolean getNeedFocusOnDestinationInputTextFocus() {
        // The cast unboxes the resolved Boolean. Focus is requested only when the keyboard is open
        // and the sheet is expanded.
        return (boolean) ObjectUtils.resolveOrElse(this::isKeyboardOpenAndSheetExpanded, false);

    }
}
