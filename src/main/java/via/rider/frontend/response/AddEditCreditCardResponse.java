package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to adding or editing a credit card: the card as the rider sees it, a message and a URL to open, if any.
 */
public class AddEditCreditCardResponse extends BaseResponse implements Serializable {

    /**
     * Serializing this response also serializes the card, so ViewableCardDetails has to be
     * Serializable.
     */
    private final ViewableCardDetails creditCard;
    private final String message;
    private final String url;

    /**
     * Built by Jackson through this constructor; a missing card, message or url arrives as null,
     * so check each before use.
     */
    @JsonCreator
    public AddEditCreditCardResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("credit_card") ViewableCardDetails creditCard,
                                     @JsonProperty("message") String message,
                                     @JsonProperty("url") String url) {
        super(uuid);
        this.creditCard = creditCard;
        this.message = message;
        this.url = url;
    }

    @JsonProperty("credit_card")
    public ViewableCardDetails getCreditCard() {
        return creditCard;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
