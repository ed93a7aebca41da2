/*
 * Carries a phone number as a plain string and a PhoneDetails object beside it, on top of the
 * asker, city and client details kept by BaseRequest2.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PhoneDetails;

public class PhoneRequest extends BaseRequest2 {

    private String mPhone;
    private PhoneDetails mPhoneDetails;

    @JsonCreator
    public PhoneRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                        @JsonProperty("client_details") ClientInfo clientDetails,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("phone") String phone,
                        @JsonProperty("phone_details") PhoneDetails phoneDetails) {
        // The two phone values are stored independently and either may be null. Nothing here
        // checks that the string and the PhoneDetails agree.
        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mPhoneDetails = phoneDetails;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return mPhoneDetails;
    }
}
