package via.rider.callbacks;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Default implementations of {@link BottomSheetStateHandler} operations.
 */
public final class BottomSheetUtils {

    /**
     * Does nothing by default. The handler argument is accepted but unused.
     */
    public static void dispatchStateChanged(BottomSheetStateHandler bottomSheetStateHandler, View v, final int newState) {
    }

    public static void dispatchSlide(BottomSheetStateHandler bottomSheetStateHandler, View v, final float slideOffset) {
    }

    /**
     * @param bottomSheetStateHandler a BottomSheetStateHandler instance
     */
    public static int defaultCloseState(BottomSheetStateHandler bottomSheetStateHandler) {
        // Close state used by default.
        return BottomSheetBehavior.STATE_COLLAPSED;
    }

}
