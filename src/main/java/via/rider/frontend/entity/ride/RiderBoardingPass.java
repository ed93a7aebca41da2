package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The boarding pass of an accepted ride, and whether it pops up on its own.
 */
public class RiderBoardingPass implements Serializable {

    private final Boolean popUpDisplay;

    @JsonCreator
    public RiderBoardingPass(@JsonProperty("pop_up_display") Boolean popUpDisplay) {
        this.popUpDisplay = popUpDisplay;
    }

    /**
     * Null when the key is absent; unboxing it in a condition then throws NullPointerException.
     */
    @JsonProperty("pop_up_display")
    public Boolean popUpDisplay() {
        return popUpDisplay;
    }
}
