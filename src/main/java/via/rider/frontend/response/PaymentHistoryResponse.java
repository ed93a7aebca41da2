package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * A page of the rider's payment history and the time of its last event, to ask for the next page from.
 */
public class PaymentHistoryResponse extends BaseResponse {

    /**
     * Stored as passed; null when "payment_events" is absent.
     */
    private final List<PaymentEvent> paymentEvents;
    /**
     * Boxed Long, so a missing "last_event_ts" stays null instead of 0. Unboxing it without a null
     * check throws NullPointerException.
     */
    private final Long lastEventTs;

    @JsonCreator
    public PaymentHistoryResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("payment_events") List<PaymentEvent> paymentEvents,
                                  @JsonProperty("last_event_ts") Long lastEventTs) {
        super(uuid);
        this.paymentEvents = paymentEvents;
        this.lastEventTs = lastEventTs;
    }

    @JsonProperty("payment_events")
    public List<PaymentEvent> getPaymentEvents() {
        return paymentEvents;
    }

    @JsonProperty("last_event_ts")
    public Long getLastEventTs() {
        return lastEventTs;
    }
}
