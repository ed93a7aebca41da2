/*
 * Jackson-bound value holding the text of a single popup button, read from and written back under
 * the JSON key label.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PopupActionButton {
    private String mLabel;

    @JsonCreator
    public PopupActionButton(@JsonProperty("label") String label) {
        mLabel = label;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }
}
