package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Details of a login through an outside identity provider, sent when signing up through it.
 */
public class ExternalLoginDetails implements Serializable {

    private final String provider;
    private final String token;

    @JsonCreator
    public ExternalLoginDetails(@JsonProperty("provider") String provider,
                                @JsonProperty("token") String token) {
        this.provider = provider;
        this.token = token;
    }

    @JsonProperty("provider")
    public String getProvider() {
        return provider;
    }

    /**
     * The token is written under "token" whenever this object is serialized, so any JSON dump of
     * it carries the token.
     */
    @JsonProperty("token")
    public String getToken() {
        return token;
    }
}
