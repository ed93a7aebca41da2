/*
 * Checked Throwable whose message is the localized pickup-out-of-zone text, read from the given
 * Resources.
 */
package via.rider.exception;

import android.content.res.Resources;

import hall.georgia.R;

public class PickupLocationIsOutOfZone extends Throwable {

    public PickupLocationIsOutOfZone(Resources resources) {
        super(resources.getString(R.string.error_pickup_out_of_zone));
    }
}
