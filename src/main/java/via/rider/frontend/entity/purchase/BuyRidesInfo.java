/*
 * Carries three display strings that Jackson reads through the constructor and the getters write
 * back under the same keys. The class holds no logic, and a missing key leaves its field null.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Texts of the ride credit screen's auto-refill option.
 */
public class BuyRidesInfo implements Serializable {

    /**
     * The strings are kept exactly as sent, with no trimming or defaulting, so callers that show
     * them must handle null.
     */
    private final String autorefillHeader;
    private final String autorefillSubHeader;
    private final String autorefillConfirmationText;

    @JsonCreator
    public BuyRidesInfo(@JsonProperty("autorefill_header") String autorefillHeader,
                        @JsonProperty("autorefill_sub_header") String autorefillSubHeader,
                        @JsonProperty("autorefill_confirmation_text") String autorefillConfirmationText) {
        this.autorefillHeader = autorefillHeader;
        this.autorefillSubHeader = autorefillSubHeader;
        this.autorefillConfirmationText = autorefillConfirmationText;
    }

    @JsonProperty("autorefill_header")
    public String getAutorefillHeader() {
        return autorefillHeader;
    }

    @JsonProperty("autorefill_sub_header")
    public String getAutorefillSubHeader() {
        return autorefillSubHeader;
    }

    @JsonProperty("autorefill_confirmation_text")
    public String getAutorefillConfirmationText() {
        return autorefillConfirmationText;
    }
}
