/*
 * Carries the current and the new password for a password change, along with the caller identity,
 * city and client details held by BaseRequest2. Jackson builds it through the annotated
 * constructor and writes both passwords through their getters.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PasswordChangeRequest extends BaseRequest2 {

    /**
     * Both passwords are final, so they are set once in the constructor and exposed only through
     * the getters under current_password and new_password.
     */
    private final String currentPassword;
    private final String newPassword;

    @JsonCreator
    public PasswordChangeRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("current_password") String currentPassword,
                                 @JsonProperty("new_password") String newPassword,
                                 @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    @JsonProperty("current_password")
    public String getCurrentPassword() {
        return currentPassword;
    }

    @JsonProperty("new_password")
    public String getNewPassword() {
        return newPassword;
    }
}
