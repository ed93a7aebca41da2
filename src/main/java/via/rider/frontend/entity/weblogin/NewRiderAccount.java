package via.rider.frontend.entity.weblogin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A new account to be created for an outside login. No field of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewRiderAccount implements Serializable {
}
