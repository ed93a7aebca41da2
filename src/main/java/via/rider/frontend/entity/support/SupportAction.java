/*
 * Models one entry of the support list as read from JSON: an id, a title, a list icon and an
 * ActionInfo that says what picking it does. ActionInfo pairs an ActionListType with an
 * ActionParameters object that holds every parameter any kind may use. Icons and kinds are enums
 * that Jackson maps by constant name. Every object here is immutable and is written back under the
 * keys it was read from.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionIcon;

/**
 * One support action the rider can pick (report an issue, email support, open the help center...).
 */
public class SupportAction implements Serializable {

    private final String actionId;
    private final String itemTitle;
    /**
     * Deserialized from the "icon" string by constant name, so "EMAIL" becomes
     * SupportActionIcon.EMAIL; the drawable comes from its getIconResId.
     */
    private final SupportActionIcon icon;
    /**
     * Null when "action_info" is absent, so a caller has to check it before reading the kind or
     * the parameters.
     */
    private final ActionInfo actionInfo;

    @JsonCreator
    public SupportAction(@JsonProperty("action_id") String actionId,
                         @JsonProperty("item_title") String itemTitle,
                         @JsonProperty("icon") SupportActionIcon icon,
                         @JsonProperty("action_info") ActionInfo actionInfo) {
        this.actionId = actionId;
        this.itemTitle = itemTitle;
        this.icon = icon;
        this.actionInfo = actionInfo;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return actionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return itemTitle;
    }

    @JsonProperty("icon")
    public SupportActionIcon getIcon() {
        return icon;
    }

    @JsonProperty("action_info")
    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * What picking the action does: the kind of action and its parameters.
     */
    public static class ActionInfo implements Serializable {

        /**
         * Read from the "action_type" key even though the field is named for the list type. The
         * value has to match a constant name exactly, such as "ActionTypeWeb".
         */
        private final ActionListType actionListType;
        private final ActionParameters actionParameters;

        @JsonCreator
        public ActionInfo(@JsonProperty("action_type") ActionListType actionListType,
                          @JsonProperty("action_parameters") ActionParameters actionParameters) {
            this.actionListType = actionListType;
            this.actionParameters = actionParameters;
        }

        @JsonProperty("action_type")
        public ActionListType getActionListType() {
            return actionListType;
        }

        @JsonProperty("action_parameters")
        public ActionParameters getActionParameters() {
            return actionParameters;
        }
    }

    /**
     * The kinds of support action: show details, email, open the help center or a web page.
     */
    public enum ActionListType {
        /**
         * The constant names are the wire values, so renaming one changes which JSON strings are
         * accepted.
         */
        ActionTypeView,
        ActionTypeEmail,
        ActionTypeHelpCenter,
        ActionTypeWeb
    }

    /**
     * The parameters of a support action; which are set depends on its kind.
     */
    public static class ActionParameters implements Serializable {

        private final String actionViewTitle;
        /**
         * A boxed Long, so a missing "category_id" stays null instead of becoming 0.
         */
        private final Long categoryId;
        /**
         * helpCenterUrl and url come from separate keys, and neither falls back to the other.
         */
        private final String helpCenterUrl;
        private final String supportEmail;
        private final String url;
        /**
         * Read from "big_icon". ACCIDENT is the only constant SupportActionBigIcon defines, so no
         * other name matches.
         */
        private final SupportActionBigIcon supportActionBigIcon;

        @JsonCreator
        public ActionParameters(@JsonProperty("action_view_title") String actionViewTitle,
                                @JsonProperty("category_id") Long categoryId,
                                @JsonProperty("help_center_url") String helpCenterUrl,
                                @JsonProperty("support_email") String supportEmail,
                                @JsonProperty("url") String url,
                                @JsonProperty("big_icon") SupportActionBigIcon supportActionBigIcon) {
            this.actionViewTitle = actionViewTitle;
            this.categoryId = categoryId;
            this.helpCenterUrl = helpCenterUrl;
            this.supportEmail = supportEmail;
            this.url = url;
            this.supportActionBigIcon = supportActionBigIcon;
        }

        @JsonProperty("action_view_title")
        public String getActionViewTitle() {
            return actionViewTitle;
        }

        @JsonProperty("category_id")
        public Long getCategoryId() {
            return categoryId;
        }

        @JsonProperty("help_center_url")
        public String getHelpCenterUrl() {
            return helpCenterUrl;
        }

        @JsonProperty("support_email")
        public String getSupportEmail() {
            return supportEmail;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }

        @JsonProperty("big_icon")
        public SupportActionBigIcon getSupportActionBigIcon() {
            return supportActionBigIcon;
        }
    }
}
