package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The price breakdown of a proposal or ride, handed as a whole to the breakdown view. No field of
 * it is read in the app's own code, so its keys are not mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingBreakdown implements Serializable {
}
