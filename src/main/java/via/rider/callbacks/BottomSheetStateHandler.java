package via.rider.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * {@link BottomSheetStateHandler} defines methods to handle interactions with the bottom sheet state;
 * the methods defined in this interface are aimed to unify and generalize
 * operations that are usually performed in
 * {@code BottomSheetCallback.onSlide} and {@code BottomSheetCallback.onStateChanged}.
 */
public interface BottomSheetStateHandler {
    /**
     * @param v           the view on which the state changed
     * @param slideOffset the offset of the sliding
     */
    default void onSlide(@NonNull View v, float slideOffset) { BottomSheetUtils.dispatchSlide(this, v, slideOffset); }

    /**
     * @param v        the view on which the state changed
     * @param newState the new state
     */

    default void onStateChanged(@NonNull View v, int newState) { BottomSheetUtils.dispatchStateChanged(this, v, newState); }

    /**
     * Returns the bottom sheet state in which the close action should be performed.
     */
    default int getStateToPerformCloseAction() { return BottomSheetUtils.defaultCloseState(this); }
}
