package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Commands about the rider's account sent with the heartbeat. No command of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RiderAccountRelatedCommands implements Serializable {
}
