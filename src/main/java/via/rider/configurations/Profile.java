package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Profile screen settings. Read from the platform configuration; Jackson sets the fields.
 */
public class Profile implements Serializable {

    /**
     * Both flags default to false when their keys are absent.
     */
    @JsonProperty("show_footer_image")
    private boolean showFooterImage;

    @JsonProperty("payment_selection_restricted")
    private boolean paymentSelectionRestricted;

    public boolean showFooterImage() {
        return showFooterImage;
    }

    public boolean isPaymentSelectionRestricted() {
        return paymentSelectionRestricted;
    }
}
