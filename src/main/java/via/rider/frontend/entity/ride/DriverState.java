/*
 * Carries the driver state type of an accepted ride with a title and a subtitle. Jackson builds it
 * through the annotated constructor, and the getters write it back under the same snake_case keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The driver's state for an accepted ride, with the texts shown for it (such as while the ride is reassigned).
 */
public class DriverState implements Serializable {

    /**
     * Null when driver_state_type is absent from the JSON; the title and subtitle do not depend on
     * it and may also be null.
     */
    private final DriverStateType driverStateType;
    private final String title;
    private final String subTitle;

    @JsonCreator
    public DriverState(@JsonProperty("driver_state_type") DriverStateType driverStateType,
                       @JsonProperty("title") String title,
                       @JsonProperty("sub_title") String subTitle) {
        this.driverStateType = driverStateType;
        this.title = title;
        this.subTitle = subTitle;
    }

    @JsonProperty("driver_state_type")
    public DriverStateType getDriverStateType() {
        return driverStateType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("sub_title")
    public String getSubTitle() {
        return subTitle;
    }
}
