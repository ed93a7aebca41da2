/*
 * Submits a phone number, its country code, a verification code and a sign-up type for a
 * phone-based sign-up. Identity, city and client details go through BaseRequest2. Each remaining
 * value maps to one JSON key, read through the constructor and written through the getters.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PhoneSignUpRequest extends BaseRequest2 {

    private String mCountryCode;
    private String mPhone;
    private String mVerificationCode;

    /**
     * The same signup_type key is set on both this field and getSignUpType, so the two map to one
     * JSON property.
     */
    @JsonProperty(value = "signup_type")
    private String signUpType;

    @JsonCreator
    public PhoneSignUpRequest(@JsonProperty(value = "whos_asking") WhoAmI whosAsking,
                              @JsonProperty(value = "client_details") ClientInfo clientDetails,
                              @JsonProperty(value = "phone") String phone,
                              @JsonProperty(value = "country_code") String countryCode,
                              @JsonProperty(value = "verification_code") String verificationCode,
                              @JsonProperty(value = "city_id") Long cityId,
                              @JsonProperty(value = "signup_type") String signUpType) {

        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mVerificationCode = verificationCode;
        this.signUpType = signUpType;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty(value = "signup_type")
    public String getSignUpType() {
        return signUpType;
    }

    /**
     * Whatever the method name, this returns the verification code and writes it under
     * verification_code.
     */
    @JsonProperty("verification_code")
    public String getWayOfCommunication() {
        return mVerificationCode;
    }
}
