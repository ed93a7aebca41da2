/*
 * Holds the text of one dialog button, read from and written to JSON under "text". It is immutable
 * and null when the key is absent.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A button of a support action's result dialog.
 */
public class SupportButton implements Serializable {

    private final String text;

    @JsonCreator
    public SupportButton(@JsonProperty("text") String text) {
        this.text = text;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
