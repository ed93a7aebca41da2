/*
 * Reports a toggle's new pressed state, or that the toggle was reset.
 */
package via.rider.callbacks;

public interface ToggleListener {

	void onToggled(boolean stopPressedState);

	void onReset();
}
