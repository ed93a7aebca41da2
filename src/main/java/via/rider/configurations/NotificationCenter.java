package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Look of the notification center (inbox) icons. Read from the platform configuration; Jackson sets the fields.
 */
public class NotificationCenter implements Serializable {

    /**
     * Both icon names are null when their keys are absent.
     */
    @JsonProperty("icon_name_bg")
    private String iconNameBg;

    @JsonProperty("icon_name_item_bg")
    private String iconNameItemBg;

    /**
     * A primitive int, so it is 0 when the key is absent.
     */
    @JsonProperty("item_bg_align_rule")
    private int itemBgAlignRule;

    public String getIconNameBg() {
        return iconNameBg;
    }

    public String getIconNameItemBg() {
        return iconNameItemBg;
    }

    public int getItemBgAlignRule() {
        return itemBgAlignRule;
    }
}
