/*
 * Carries a pricing popup's header, message and show method as plain strings read from JSON
 * through the annotated constructor. The getters expose them under the same keys, and nothing is
 * checked or transformed, so any value, null included, passes through unchanged.
 */
package via.rider.frontend.entity.pricing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A pricing popup entity.
 */
public class PricingPopup {
    private String mPopupHeader;
    private String mShowMethod;
    private String mPopupMessage;


    @JsonCreator
    public PricingPopup(@JsonProperty("popup_header") String popupHeader,
                        @JsonProperty("show_method") String showMethod,
                        @JsonProperty("popup_message") String popupMessage) {
        this.mPopupHeader = popupHeader;
        this.mShowMethod = showMethod;
        this.mPopupMessage = popupMessage;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return mPopupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return mPopupMessage;
    }

    @JsonProperty("show_method")
    public String getShowMethod() {
        return mShowMethod;
    }

}
