/*
 * Models one support option shown during a trip, read from JSON through annotated constructors and
 * written back under the same keys. The outer class holds the kind, title, emoji, icon and an
 * Action. Action wraps TripActionParameters, which holds an EnrichmentData with a URL. Reaching
 * that URL takes getAction().getTripActionParameters().getEnrichmentData().getUrl(), with a null
 * check at each step. Every object is immutable.
 */
package via.rider.frontend.entity.support.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.TripSupportActionIcon;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;

/**
 * One support action offered during a trip (open chat, call, help center...).
 */
public class TripSupportAction implements Serializable {

    /**
     * Stored as a TripSupportActionType even though the key is "action_id", so the value must be
     * one of its constant names, such as "CallDriver". With Jackson's default settings an unknown
     * name fails the parse.
     */
    private final TripSupportActionType actionId;
    private final String itemTitle;
    /**
     * Kept as raw text next to actionIconId; this class does not choose between the two.
     */
    private final String emojiIcon;
    /**
     * Gives both a list icon and a button logo through TripSupportActionIcon. For CALL the two
     * differ, and for DEFAULT and EMAIL they are the same drawable.
     */
    private final TripSupportActionIcon actionIconId;
    private final Action action;

    @JsonCreator
    public TripSupportAction(@JsonProperty("action_id") TripSupportActionType actionId,
                             @JsonProperty("item_title") String itemTitle,
                             @JsonProperty("emoji_icon") String emojiIcon,
                             @JsonProperty("action_icon_id") TripSupportActionIcon actionIconId,
                             @JsonProperty("action") Action action) {
        this.actionId = actionId;
        this.itemTitle = itemTitle;
        this.emojiIcon = emojiIcon;
        this.actionIconId = actionIconId;
        this.action = action;
    }

    @JsonProperty("action_id")
    public TripSupportActionType getActionId() {
        return actionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return itemTitle;
    }

    @JsonProperty("emoji_icon")
    public String getEmojiIcon() {
        return emojiIcon;
    }

    @JsonProperty("action_icon_id")
    public TripSupportActionIcon getActionIconId() {
        return actionIconId;
    }

    @JsonProperty("action")
    public Action getAction() {
        return action;
    }

    /**
     * What the trip support action does, with its parameters.
     */
    public static class Action implements Serializable {

        /**
         * The only thing Action holds. It adds one level of nesting that mirrors the JSON, with
         * the parameters under "action_parameters".
         */
        private final TripActionParameters tripActionParameters;

        @JsonCreator
        public Action(@JsonProperty("action_parameters") TripActionParameters tripActionParameters) {
            this.tripActionParameters = tripActionParameters;
        }

        @JsonProperty("action_parameters")
        public TripActionParameters getTripActionParameters() {
            return tripActionParameters;
        }
    }

    /**
     * The parameters of a trip support action: chat account, help center, masked phone and the
     * data to enrich the conversation with.
     */
    public static class TripActionParameters implements Serializable {

        /**
         * Read from "sunshine_chat_account_key" and stored as given; null when the key is absent.
         */
        private final String sunshineChatAccountKey;
        /**
         * Boxed, so a missing "category_id" stays null rather than 0.
         */
        private final Long categoryId;
        private final String helpCenterUrl;
        /**
         * Stored as the server sends it; no masking or formatting happens here.
         */
        private final String maskedPhone;
        private final EnrichmentData enrichmentData;

        @JsonCreator
        public TripActionParameters(@JsonProperty("sunshine_chat_account_key") String sunshineChatAccountKey,
                                    @JsonProperty("category_id") Long categoryId,
                                    @JsonProperty("help_center_url") String helpCenterUrl,
                                    @JsonProperty("masked_phone") String maskedPhone,
                                    @JsonProperty("enrichment_data") EnrichmentData enrichmentData) {
            this.sunshineChatAccountKey = sunshineChatAccountKey;
            this.categoryId = categoryId;
            this.helpCenterUrl = helpCenterUrl;
            this.maskedPhone = maskedPhone;
            this.enrichmentData = enrichmentData;
        }

        @JsonProperty("sunshine_chat_account_key")
        public String getSunshineChatAccountKey() {
            return sunshineChatAccountKey;
        }

        @JsonProperty("category_id")
        public Long getCategoryId() {
            return categoryId;
        }

        @JsonProperty("help_center_url")
        public String getHelpCenterUrl() {
            return helpCenterUrl;
        }

        @JsonProperty("masked_phone")
        public String getMaskedPhone() {
            return maskedPhone;
        }

        @JsonProperty("enrichment_data")
        public EnrichmentData getEnrichmentData() {
            return enrichmentData;
        }
    }

    /**
     * Where the data to enrich a support conversation with can be fetched.
     */
    public static class EnrichmentData implements Serializable {

        /**
         * Only the URL is held; fetching it is left to the caller.
         */
        private final String url;

        @JsonCreator
        public EnrichmentData(@JsonProperty("url") String url) {
            this.url = url;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }
    }
}
