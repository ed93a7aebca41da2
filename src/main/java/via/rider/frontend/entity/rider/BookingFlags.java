/*
 * Carries two booking switches, read from JSON under allow_kiosk_booking and should_perform_3ds
 * and written back under the same keys.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookingFlags {
    private boolean allowKioskBooking;
    private final boolean mPerform3ds;

    /**
     * Both parameters are primitives, so under Jackson's default settings a key that is absent
     * from the JSON arrives as false.
     */
    @JsonCreator
    public BookingFlags(@JsonProperty("allow_kiosk_booking") boolean allowKioskBooking,
                        @JsonProperty("should_perform_3ds") boolean perform3ds) {
        this.allowKioskBooking = allowKioskBooking;
        this.mPerform3ds = perform3ds;
    }

    @JsonProperty("allow_kiosk_booking")
    public boolean allowKioskBooking() {
        return allowKioskBooking;
    }

    @JsonProperty("should_perform_3ds")
    public boolean shouldPerform3ds() {
        return mPerform3ds;
    }
}
