package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One route of a Google directions answer, made of legs.
 */
public class Route implements Serializable {

    /**
     * The list is null when the legs key is absent and empty when the route has no legs.
     */
    private final List<Leg> legs;

    /**
     * Only legs is mapped and there is no ignoreUnknown, so the mapper must accept the other keys
     * of a directions answer.
     */
    @JsonCreator
    public Route(@JsonProperty("legs") List<Leg> legs) {
        this.legs = legs;
    }

    @JsonProperty("legs")
    public List<Leg> getLegs() {
        return legs;
    }

    /**
     * One leg of a route, between two waypoints, made of steps.
     */
    public static class Leg implements Serializable {

        private final List<Step> steps;

        @JsonCreator
        public Leg(@JsonProperty("steps") List<Step> steps) {
            this.steps = steps;
        }

        @JsonProperty("steps")
        public List<Step> getSteps() {
            return steps;
        }
    }
}
