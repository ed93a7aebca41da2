/*
 * Represents one prescheduled series as an id, its details and its ride count, built by the
 * Jackson creator and written back under the same keys. Identity rests on the id alone: equals and
 * hashCode read only the id. Two instances with the same id but different details or counts are
 * therefore equal and collapse into one entry in a set or map.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * A prescheduled series of rides: its id, details and how many rides it has. Series are equal when their ids are.
 */
public class PrescheduledRecurringSeries implements Serializable {

    private final Long id;
    private final PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails;
    private final Integer ridesNumber;

    @JsonCreator
    public PrescheduledRecurringSeries(@JsonProperty("id") Long id,
                                       @JsonProperty("prescheduled_recurring_series_details") PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails,
                                       @JsonProperty("rides_number") Integer ridesNumber) {
        this.id = id;
        this.prescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        this.ridesNumber = ridesNumber;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public PrescheduledRecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return prescheduledRecurringSeriesDetails;
    }

    @JsonProperty("rides_number")
    public Integer getRidesNumber() {
        return ridesNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses; through Objects.equals, a null id equals only
        // another null id.
        if (!(o instanceof PrescheduledRecurringSeries)) return false;
        return Objects.equals(id, ((PrescheduledRecurringSeries) o).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which matches equals treating two null ids as
        // equal.
        return Objects.hashCode(id);
    }
}
