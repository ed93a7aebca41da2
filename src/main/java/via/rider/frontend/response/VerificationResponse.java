/*
 * Immutable Jackson model of a verification step, holding a success flag, a WhoAmI and an
 * InfraWebVerificationState. All three are set once by the creator and written back under the same
 * keys by the getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to a phone verification step: whether it succeeded, the account it found, if any,
 * and the web verification to run, if needed.
 */
public class VerificationResponse extends BaseResponse {

    /**
     * Primitive, so a missing "success" key reads as false, with Jackson's default settings.
     */
    private final boolean success;
    /**
     * Read from "whos_asking", a key unrelated to the field's name. The creator and the getter
     * must both keep it, or the value is lost on parse or renamed on write.
     */
    private final WhoAmI whoAmI;
    /**
     * Read from "web_view_state" and null when that key is absent.
     */
    private final InfraWebVerificationState webViewState;

    @JsonCreator
    public VerificationResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("success") boolean success,
                                @JsonProperty("whos_asking") WhoAmI whoAmI,
                                @JsonProperty("web_view_state") InfraWebVerificationState webViewState) {
        super(uuid);
        this.success = success;
        this.whoAmI = whoAmI;
        this.webViewState = webViewState;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("whos_asking")
    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() {
        return webViewState;
    }
}
