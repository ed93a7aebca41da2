/*
 * Two no-argument callbacks, one for showing and one for hiding.
 */
package via.rider.callbacks;

public interface VisibilityCallback {
    void onShow();

    void onHide();
}
