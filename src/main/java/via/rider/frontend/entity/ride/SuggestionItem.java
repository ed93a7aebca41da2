/*
 * Wraps one suggested text, read from the text key by the Jackson creator and written back under
 * the same key; the text may be null.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One suggested text the rider can pick.
 */
public class SuggestionItem implements Serializable {

    private final String text;

    @JsonCreator
    public SuggestionItem(@JsonProperty("text") String text) {
        this.text = text;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
