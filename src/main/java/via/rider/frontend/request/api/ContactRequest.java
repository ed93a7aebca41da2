/*
 * Holds the email, phone and city id sent with a contact call, with client details passed to the
 * ServiceRequest parent. Jackson maps each constructor argument and getter to the same snake_case
 * key.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ContactRequest extends ServiceRequest {

    private final String email;
    private final String phone;
    private Long cityId;

    /**
     * Each argument, null included, is stored as given; no argument is checked here.
     */
    @JsonCreator
    public ContactRequest (@JsonProperty("email") String email,
                           @JsonProperty("phone") String phone,
                           @JsonProperty("client_details") ClientInfo clientDetails,
                           @JsonProperty("city_id") Long cityId) {
        super(clientDetails);
        this.email = email;
        this.phone = phone;
        this.cityId = cityId;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }
}
