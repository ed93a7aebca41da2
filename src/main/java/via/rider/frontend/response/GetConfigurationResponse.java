/*
 * Carries the share_configuration object, filled once by Jackson.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Sharing and contact settings of the city, as a map of named values.
 */
public class GetConfigurationResponse extends BaseResponse {

    /**
     * Values are typed Object, so each reader must cast. With Jackson's default untyped binding,
     * JSON numbers, strings, booleans, arrays and objects arrive as Number, String, Boolean, List
     * and Map.
     */
    private final Map<String, Object> shareConfiguration;

    @JsonCreator
    public GetConfigurationResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("share_configuration") Map<String, Object> shareConfiguration) {
        super(uuid);
        this.shareConfiguration = shareConfiguration;
    }

    @JsonProperty("share_configuration")
    public Map<String, Object> getShareConfiguration() {
        return shareConfiguration;
    }
}
