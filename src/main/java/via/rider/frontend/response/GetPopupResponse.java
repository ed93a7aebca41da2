/*
 * Holds a popup the server wants shown: its header, message and show method. The Jackson creator
 * constructor reads each from its own key, and none changes afterwards.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * A popup the server asks the app to show before an action (such as cancelling), and the action it belongs to.
 */
public class GetPopupResponse extends BaseResponse {

    private final String popupHeader;
    private final String popupMessage;
    /**
     * showMethod is kept as a raw string, not an enum, so any value the server sends is accepted;
     * matching it against known values is left to the reader.
     */
    private final String showMethod;

    @JsonCreator
    public GetPopupResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("popup_header") String popupHeader,
                            @JsonProperty("popup_message") String popupMessage,
                            @JsonProperty("show_method") String showMethod) {
        super(uuid);
        this.popupHeader = popupHeader;
        this.popupMessage = popupMessage;
        this.showMethod = showMethod;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return popupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return popupMessage;
    }

    @JsonProperty("show_method")
    public String getShowMethod() {
        return showMethod;
    }
}
