package via.rider.callbacks;

import android.view.View;

/**
 * Interface to provide sticky footer view
 */
public interface StickyFooterProvider {

    /**
     * The returned view is shown as a footer that stays in place.
     */
    View getStickyFooterView();
}
