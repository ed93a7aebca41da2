/*
 * Asks for a phone number to be verified, giving the number, its country code, the
 * VerificationType channel and a sign-up type. Besides the BaseRequest2 identity, city and client
 * details, the constructor declares the AUTOMATIC_SMS_VERIFICATION feature on every instance,
 * including those Jackson deserializes.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.verification.VerificationType;

public class PhoneVerificationRequest extends BaseRequest2 {

    private String mCountryCode;
    private String mPhone;
    /**
     * Sent as way_of_communication through getWayOfCommunication.
     */
    private VerificationType mWayOfCommunication;

    @JsonProperty(value = "signup_type")
    private String signUpType;

    @JsonCreator
    public PhoneVerificationRequest(@JsonProperty(value = "whos_asking") WhoAmI whosAsking,
                                    @JsonProperty(value = "client_details") ClientInfo clientDetails,
                                    @JsonProperty(value = "phone") String phone,
                                    @JsonProperty(value = "country_code") String countryCode,
                                    @JsonProperty(value = "way_of_communication") VerificationType wayOfCommunication,
                                    @JsonProperty(value = "city_id") Long cityId,
                                    @JsonProperty(value = "signup_type") String signUpType) {

        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mWayOfCommunication = wayOfCommunication;
        this.signUpType = signUpType;
        // Must come after super, as Java requires, and passes an immutable list with exactly one
        // entry.
        setSupportedFeatures(Collections.singletonList("AUTOMATIC_SMS_VERIFICATION"));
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

    @JsonProperty("way_of_communication")
    public VerificationType getWayOfCommunication() {
        return mWayOfCommunication;
    }
}
