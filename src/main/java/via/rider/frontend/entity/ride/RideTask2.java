/*
 * Records one ride task by its task id and the number of passengers it covers, read from task_id
 * and n_passengers.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideTask2 {
    /**
     * Both values are primitives, so under Jackson's defaults a missing key leaves 0, which cannot
     * be told apart from an explicit 0.
     */
    private long mId;
    private int mPassengers;

    @JsonCreator
    public RideTask2(@JsonProperty(value = "task_id") long id,
                     @JsonProperty(value = "n_passengers") int passengers) {
        mId = id;
        mPassengers = passengers;
    }

    @JsonProperty("task_id")
    public long getId() {
        return mId;
    }

    @JsonProperty("n_passengers")
    public int getPassengers() {
        return mPassengers;
    }
}
