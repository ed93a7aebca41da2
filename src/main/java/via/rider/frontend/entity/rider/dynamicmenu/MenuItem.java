/*
 * Holds one server-defined side-menu entry. The annotated constructor reads it from JSON, and the
 * annotated getters write it back under the same keys. Each item carries a nested ActionData with
 * the id and, where given, the URL of its target, and MenuMetadata holds a list of these items.
 * Instances are immutable once built.
 */
package via.rider.frontend.entity.rider.dynamicmenu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One item of the side menu the server sets up: its type, label, icon and what it opens.
 */
public class MenuItem implements Serializable {

    /**
     * Kept as a plain string, so any type value in the JSON deserializes; this class gives no
     * meaning to it.
     */
    private final String type;
    private final String label;
    /**
     * Read from the "icon_url" key rather than a key named after the field, and the getter writes
     * it back under "icon_url" too.
     */
    private final String iconUrlToDownload;
    /**
     * Primitive, so an absent "tintable" key leaves it false rather than null.
     */
    private final boolean tintable;
    private final ActionData actionData;

    @JsonCreator
    public MenuItem(@JsonProperty("type") String type,
                    @JsonProperty("label") String label,
                    @JsonProperty("icon_url") String iconUrlToDownload,
                    @JsonProperty("tintable") boolean tintable,
                    @JsonProperty("action_data") ActionData actionData) {
        this.type = type;
        this.label = label;
        this.iconUrlToDownload = iconUrlToDownload;
        this.tintable = tintable;
        this.actionData = actionData;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("icon_url")
    public String getIconUrlToDownload() {
        return iconUrlToDownload;
    }

    @JsonProperty("tintable")
    public boolean isTintable() {
        return tintable;
    }

    @JsonProperty("action_data")
    public ActionData getActionData() {
        return actionData;
    }

    /**
     * What the item opens: an id and, for a link item, the URL.
     */
    public static class ActionData implements Serializable {

        private final String id;
        private final String url;

        @JsonCreator
        public ActionData(@JsonProperty("id") String id,
                          @JsonProperty("url") String url) {
            this.id = id;
            this.url = url;
        }

        @JsonProperty("id")
        public String getId() {
            return id;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }
    }
}
