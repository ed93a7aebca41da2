/*
 * Describes a rating label by id and text, plus a selected flag. The id and text are fixed once
 * built, while selected is the only mutable field: setSelected changes it, and it is written back
 * under the selected key.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A label the rider can tick when rating a ride; the selection is kept on the label.
 */
public class RateLabel implements Serializable {

    private final int id;
    private final String text;
    /**
     * Not final, so a label object held by several lists sees every toggle made through any of
     * them.
     */
    private boolean selected;

    @JsonCreator
    public RateLabel(@JsonProperty("id") int id,
                     @JsonProperty("text") String text,
                     @JsonProperty("selected") boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("selected")
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
