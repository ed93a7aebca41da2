package via.rider.frontend.misc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Commands to the app sent with the heartbeat. No command of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppRelatedCommands implements Serializable {
}
