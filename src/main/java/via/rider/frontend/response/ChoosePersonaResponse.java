/*
 * Holds the outcome of switching the active persona, bound from JSON by Jackson through the
 * annotated constructor; its three fields are set once and never changed. Personas, message and
 * url are all object types, so any key the server leaves out comes through as null and needs a
 * check before use.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The response to switching the active persona: the personas as they now are, a message and a
 * URL to open, if any.
 */
public class ChoosePersonaResponse extends BaseResponse {

    private final Personas personas;
    private final String message;
    private final String url;

    @JsonCreator
    public ChoosePersonaResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("personas") Personas personas,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("url") String url) {
        super(uuid);
        this.personas = personas;
        this.message = message;
        this.url = url;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return personas;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
