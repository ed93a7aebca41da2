/*
 * Reports a visibility change as a single boolean instead of two callbacks.
 */
package via.rider.callbacks;

public interface VisibilityListener {

	public void onVisibilityChanged(boolean isVisible);
}
