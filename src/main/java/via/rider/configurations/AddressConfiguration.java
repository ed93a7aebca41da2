/*
 * Holds one flag read from the show_subpremise_before_address JSON key, telling whether the
 * subpremise goes before the address; when the key is absent, it stays false.
 */
package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddressConfiguration {

    @JsonProperty("show_subpremise_before_address")
    private boolean showPremiseBeforeAddress;

    public boolean shouldShowPremiseBeforeAddress() {
        return showPremiseBeforeAddress;
    }
}
