package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * How a ride may be cancelled, as sent with the ride details. No field of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideCancellationSpec implements Serializable {
}
