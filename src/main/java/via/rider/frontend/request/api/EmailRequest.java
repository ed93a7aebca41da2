/*
 * Sends one email address with the usual asker, city and client details, which BaseRequest2 keeps.
 * The email key is used for both reading and writing.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class EmailRequest extends BaseRequest2 {

    private String email;

    @JsonCreator
    public EmailRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                        @JsonProperty("email") String email,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);

        // Stored exactly as given, with no format check or trimming.
        this.email = email;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }
}
