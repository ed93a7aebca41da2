/*
 * Holds one drop-off ETA text and the name of its variant. Jackson reads them through the
 * annotated constructor, and the getters write them back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One named drop-off ETA text.
 */
public class DoEtaText implements Serializable {

    private final String name;
    private final String text;

    @JsonCreator
    public DoEtaText(@JsonProperty("name") String name,
                     @JsonProperty("text") String text) {
        this.name = name;
        this.text = text;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
