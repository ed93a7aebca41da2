package via.rider.frontend.entity.rider.concessions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The rider's concession settings as sent with the account. No field of it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAccountConcessionsSettings implements Serializable {
}
