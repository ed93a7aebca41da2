/*
 * Pairs a header and a body string, read from and written to the JSON keys header and body. Both
 * fields are final and there are no setters, so an instance never changes after it is built.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class InfoText {
    private final String header;
    private final String body;

    @JsonCreator
    public InfoText(@JsonProperty("header") String header, @JsonProperty("body") String body){
        this.header = header;
        this.body = body;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }
}
