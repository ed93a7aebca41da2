/*
 * Immutable Jackson model holding one string, read from and written to the "masked_phone" key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The masked phone number through which the rider can call the driver.
 */
public class MaskedPhoneResponse extends BaseResponse {

    /**
     * Mapped from the snake_case "masked_phone" key, and null when that key is absent.
     */
    private final String maskedPhone;

    @JsonCreator
    public MaskedPhoneResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("masked_phone") String maskedPhone) {
        super(uuid);
        this.maskedPhone = maskedPhone;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return maskedPhone;
    }
}
