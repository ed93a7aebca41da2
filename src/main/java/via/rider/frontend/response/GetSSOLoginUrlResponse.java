/*
 * Carries a success flag and the login URL, bound once by the Jackson creator constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The single-sign-on login page to open.
 */
public class GetSSOLoginUrlResponse extends BaseResponse {

    /**
     * This is a primitive boolean, so under Jackson's default settings a missing success key reads
     * as false, while a missing url stays null.
     */
    private final boolean success;
    private final String url;

    @JsonCreator
    public GetSSOLoginUrlResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("success") boolean success,
                                  @JsonProperty("url") String url) {
        super(uuid);
        this.success = success;
        this.url = url;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
