/*
 * Carries one server flag, read from JSON by the constructor and written back under the same key.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Support features the server turns on for the city.
 */
public class SupportFeatureToggles implements Serializable {

    private final boolean showAdditionalSupportOptions;

    @JsonCreator
    public SupportFeatureToggles(@JsonProperty("show_additional_support_options") boolean showAdditionalSupportOptions) {
        this.showAdditionalSupportOptions = showAdditionalSupportOptions;
    }

    /**
     * The method name has no get or is prefix, so this annotation is what makes Jackson write the
     * flag. An absent key reads as false.
     */
    @JsonProperty("show_additional_support_options")
    public boolean showAdditionalSupportOptions() {
        return showAdditionalSupportOptions;
    }
}
