/*
 * Holds one concession as read from JSON through the annotated constructor: its id, name,
 * description, enabled and editable flags, the dynamic input fields it asks for, and the labels of
 * the send, edit and discard buttons. The getters carry the same JSON keys as the constructor, so
 * the object is written back under the names it was read with. Icon values are not part of the
 * JSON and are filled in afterwards through the setters. The enabled flag can also be changed
 * after creation.
 */
package via.rider.frontend.entity.rider.concessions;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConcessionDetails {

    /**
     * The icon values are never read from JSON; they stay 0 until setDisabledIcon or
     * setEnabledIcon is called.
     */
    @Nullable
    private int disabledIcon;

    @Nullable
    private int enabledIcon;
    @JsonProperty("description")
    private final String description;

    @JsonProperty("id")
    private final String id;

    /**
     * Unlike the other JSON fields this one is not final, because setIsEnabled can change it after
     * parsing.
     */
    @JsonProperty("is_enabled")
    private boolean isEnabled;

    @JsonProperty("editable")
    private final boolean editable;

    @JsonProperty("name")
    private final String name;

    /**
     * Each entry describes one input the concession asks for; the list is stored as passed, so it
     * is null when the dynamic_fields key is absent.
     */
    @JsonProperty("dynamic_fields")
    private final List<ConcessionInputField> dynamicFields;

    @JsonProperty("dynamic_fields_send_button")
    private final String sendButton;

    @JsonProperty("dynamic_fields_edit_button")
    private final String editButton;

    @JsonProperty("dynamic_fields_discard_button")
    private final String discardButton;

    /**
     * Jackson calls this constructor; a missing boolean key arrives as false, and a missing string
     * or list key arrives as null.
     */
    @JsonCreator
    public ConcessionDetails(@JsonProperty("id") String id,
                             @JsonProperty("name") String name,
                             @JsonProperty("description") String description,
                             @JsonProperty("is_enabled") boolean isEnabled,
                             @JsonProperty("editable") boolean editable,
                             @JsonProperty("dynamic_fields_send_button") String sendButton,
                             @JsonProperty("dynamic_fields_edit_button") String editButton,
                             @JsonProperty("dynamic_fields_discard_button") String discardButton,
                             @JsonProperty("dynamic_fields") List<ConcessionInputField> dynamicFields) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isEnabled = isEnabled;
        this.editable = editable;
        this.dynamicFields = dynamicFields;
        this.sendButton = sendButton;
        this.editButton = editButton;
        this.discardButton = discardButton;
    }

    @JsonProperty("description")
    public String getDescription() { return description; }

    public int getDisabledIcon() { return disabledIcon; }

    @JsonProperty("dynamic_fields_discard_button")
    public String getDiscardButton() { return discardButton; }

    @JsonProperty("dynamic_fields")
    public List<ConcessionInputField> getDynamicFields() { return dynamicFields; }

    @JsonProperty("dynamic_fields_edit_button")
    public String getEditButton() { return editButton; }

    public int getEnabledIcon() { return enabledIcon; }

    @JsonProperty("id")
    public String getId() { return id; }

    @JsonProperty("is_enabled")
    public boolean getIsEnabled() {
        return isEnabled;
    }

    @JsonProperty("name")
    public String getName() { return name; }

    @JsonProperty("dynamic_fields_send_button")
    public String getSendButton() { return sendButton; }

    @JsonProperty("editable")
    public boolean isEditable() { return editable; }

    public void setDisabledIcon(int disabledIcon) { this.disabledIcon = disabledIcon; }

    public void setEnabledIcon(int enabledIcon) {
        this.enabledIcon = enabledIcon;
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
