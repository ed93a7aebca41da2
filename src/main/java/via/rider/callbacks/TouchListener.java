/*
 * Forwards a raw MotionEvent to the listener for custom touch handling.
 */
package via.rider.callbacks;

import android.view.MotionEvent;

public interface TouchListener {

	public void onMotionEvent(MotionEvent m);
}
