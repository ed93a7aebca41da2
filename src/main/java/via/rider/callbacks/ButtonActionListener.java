package via.rider.callbacks;

import android.view.View;

import via.rider.activities.ViaRiderActivity;

/**
 * Handles clicks on action buttons in popups. The redirect URL may accompany the action.
 */
public interface ButtonActionListener {

	/**
	 * Called once the action button is clicked.
	 *
	 * @param activity - rider activity
	 * @param type     - action type identifier
	 * @param key      - action key
	 * @param view     - view which triggered the action
	 */
	void onActionTriggered(ViaRiderActivity activity, String type, String key, boolean isShown, View view, String redirectUrl);

	/**
	 * Called once user closing the popup
	 */
	void onDismiss();
}
