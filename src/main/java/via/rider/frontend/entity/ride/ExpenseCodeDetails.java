/*
 * Groups the texts and the two colors used to draw the expense code entry: a title, hints for the
 * code and note fields, a button label, and background and icon colors. Every field is final and
 * is set only by the Jackson creator, so an instance cannot change once built. Each getter writes
 * its field back under the same key.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Texts and colors of the expense code entry for business rides.
 */
public class ExpenseCodeDetails implements Serializable {

    private final String title;
    private final String codeHint;
    private final String noteHint;
    private final String buttonText;
    /**
     * Colors are kept as the raw strings from the server; nothing here parses or checks their
     * format, so a bad value only shows up where it is used.
     */
    private final String backgroundColor;
    private final String iconColor;

    @JsonCreator
    public ExpenseCodeDetails(@JsonProperty("title") String title,
                              @JsonProperty("code_hint") String codeHint,
                              @JsonProperty("note_hint") String noteHint,
                              @JsonProperty("button_text") String buttonText,
                              @JsonProperty("background_color") String backgroundColor,
                              @JsonProperty("icon_color") String iconColor) {
        this.title = title;
        this.codeHint = codeHint;
        this.noteHint = noteHint;
        this.buttonText = buttonText;
        this.backgroundColor = backgroundColor;
        this.iconColor = iconColor;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("code_hint")
    public String getCodeHint() {
        return codeHint;
    }

    @JsonProperty("note_hint")
    public String getNoteHint() {
        return noteHint;
    }

    @JsonProperty("button_text")
    public String getButtonText() {
        return buttonText;
    }

    @JsonProperty("background_color")
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @JsonProperty("icon_color")
    public String getIconColor() {
        return iconColor;
    }
}
