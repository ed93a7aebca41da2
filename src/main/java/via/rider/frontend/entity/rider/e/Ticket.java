package via.rider.frontend.entity.rider.e;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A ticket the rider holds, shown one per page of the tickets screen. No field of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket implements Serializable {
}
