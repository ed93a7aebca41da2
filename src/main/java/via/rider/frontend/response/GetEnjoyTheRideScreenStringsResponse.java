/*
 * Holds three text strings from the server, parsed by the Jackson constructor and returned
 * unchanged by the getters. All fields are final, so the strings keep their parsed values. Each
 * one is null when its key is missing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

public class GetEnjoyTheRideScreenStringsResponse extends BaseResponse {

    private final String buyMoreRideCreditHeader;
    /**
     * The two spread-the-love fields say "box" in their Java names, but their JSON keys do not:
     * they are spread_the_love_header and spread_the_love_sub_header. Search by key when tracing
     * them.
     */
    private final String spreadTheLoveBoxHeader;
    private final String spreadTheLoveBoxSubHeader;

    @JsonCreator
    public GetEnjoyTheRideScreenStringsResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("buy_more_ride_credit_header") String buyMoreRideCreditHeader,
                                                @JsonProperty("spread_the_love_header") String spreadTheLoveBoxHeader,
                                                @JsonProperty("spread_the_love_sub_header") String spreadTheLoveBoxSubHeader) {
        super(uuid);
        this.buyMoreRideCreditHeader = buyMoreRideCreditHeader;
        this.spreadTheLoveBoxHeader = spreadTheLoveBoxHeader;
        this.spreadTheLoveBoxSubHeader = spreadTheLoveBoxSubHeader;
    }

    @JsonProperty("buy_more_ride_credit_header")
    public String getBuyMoreRideCreditHeader() {
        return buyMoreRideCreditHeader;
    }

    @JsonProperty("spread_the_love_header")
    public String getSpreadTheLoveBoxHeader() {
        return spreadTheLoveBoxHeader;
    }

    @JsonProperty("spread_the_love_sub_header")
    public String getSpreadTheLoveBoxSubHeader() {
        return spreadTheLoveBoxSubHeader;
    }

}
