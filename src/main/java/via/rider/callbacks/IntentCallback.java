package via.rider.callbacks;

import android.content.Intent;

/**
 * A callback that contains an intent.
 */
public interface IntentCallback {
  /**
   * Executes the callback function
   * @param intent The intent received
   */
  void onIntentReceived(Intent intent);
}
