/*
 * Carries four subscription screen strings between JSON and the app. Each is read by the
 * @JsonCreator constructor and written by its getter under the same snake_case key.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Texts of the subscription screen: its menu name and the auto-renew option.
 */
public class BuySubscriptionInfo implements Serializable {

    private final String menuName;
    private final String autoRenewHeader;
    /**
     * auto_renew_header_internal is a separate key from auto_renew_header, so the two strings are
     * stored and returned independently. Nothing here chooses one over the other.
     */
    private final String autoRenewHeaderInternal;
    private final String autoRenewSubheader;

    /**
     * All parameters are strings, so any absent key gives null rather than an empty string.
     */
    @JsonCreator
    public BuySubscriptionInfo(@JsonProperty("menu_name") String menuName,
                               @JsonProperty("auto_renew_header") String autoRenewHeader,
                               @JsonProperty("auto_renew_header_internal") String autoRenewHeaderInternal,
                               @JsonProperty("auto_renew_subheader") String autoRenewSubheader) {
        this.menuName = menuName;
        this.autoRenewHeader = autoRenewHeader;
        this.autoRenewHeaderInternal = autoRenewHeaderInternal;
        this.autoRenewSubheader = autoRenewSubheader;
    }

    @JsonProperty("menu_name")
    public String getMenuName() {
        return menuName;
    }

    @JsonProperty("auto_renew_header")
    public String getAutoRenewHeader() {
        return autoRenewHeader;
    }

    @JsonProperty("auto_renew_header_internal")
    public String getAutoRenewHeaderInternal() {
        return autoRenewHeaderInternal;
    }

    @JsonProperty("auto_renew_subheader")
    public String getAutoRenewSubheader() {
        return autoRenewSubheader;
    }
}
