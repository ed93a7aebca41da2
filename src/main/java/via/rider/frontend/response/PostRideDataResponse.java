/*
 * Immutable Jackson model of the post-ride payload, made of two nested value classes. Jackson
 * first builds FeedbackParams and TippingParams through their own creators, then passes them to
 * the outer creator along with "uuid". The nested classes are static, so Jackson can create them
 * without an outer instance. They implement Serializable, but Java serialization also needs every
 * type they hold to be serializable.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.PopupMessage;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.StarDetails;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * What the app shows after a ride: the rating screen and the tipping options.
 */
public class PostRideDataResponse extends BaseResponse {

    /**
     * Null when the payload has no "feedback_params" object; a present object is parsed by the
     * FeedbackParams creator.
     */
    private final FeedbackParams feedbackParams;
    /**
     * Null when the payload has no "tipping_params" object; a present object is parsed by the
     * TippingParams creator.
     */
    private final TippingParams tippingParams;

    @JsonCreator
    public PostRideDataResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("feedback_params") FeedbackParams feedbackParams,
                                @JsonProperty("tipping_params") TippingParams tippingParams) {
        super(uuid);
        this.feedbackParams = feedbackParams;
        this.tippingParams = tippingParams;
    }

    @JsonProperty("feedback_params")
    public FeedbackParams getFeedbackParams() {
        return feedbackParams;
    }

    @JsonProperty("tipping_params")
    public TippingParams getTippingParams() {
        return tippingParams;
    }

    /**
     * The rating screen: its texts and buttons, what each star rating shows, and the ride's supplier.
     */
    public static class FeedbackParams implements Serializable {

        /**
         * Null when "feedback_info" is absent.
         */
        private final PopupMessage feedbackInfo;
        /**
         * Indexed by rating minus one, so a three-star rating reads entry 2. Nothing here checks
         * the list's length against the number of stars.
         */
        private final List<StarDetails> feedbackStarsDetailsList;
        /**
         * Null when "ride_supplier" is absent.
         */
        private final RideSupplier rideSupplier;

        /**
         * Unlike the outer class, this creator reads no uuid, because the nested class does not
         * extend BaseResponse.
         */
        @JsonCreator
        public FeedbackParams(@JsonProperty("feedback_info") PopupMessage feedbackInfo,
                              @JsonProperty("feedback_stars_details") List<StarDetails> feedbackStarsDetailsList,
                              @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
            this.feedbackInfo = feedbackInfo;
            this.feedbackStarsDetailsList = feedbackStarsDetailsList;
            this.rideSupplier = rideSupplier;
        }

        @JsonProperty("feedback_info")
        public PopupMessage getFeedbackInfo() {
            return feedbackInfo;
        }

        /**
         * One entry per star rating, the first for one star.
         */
        @JsonProperty("feedback_stars_details")
        public List<StarDetails> getFeedbackStarsDetailsList() {
            return feedbackStarsDetailsList;
        }

        @JsonProperty("ride_supplier")
        public RideSupplier getRideSupplier() {
            return rideSupplier;
        }
    }

    /**
     * The tipping screen: its title, the driver's photo, the tip options and which is chosen.
     */
    public static class TippingParams implements Serializable {

        /**
         * Null when "title" is absent; each string field here is stored exactly as sent.
         */
        private final String title;
        /**
         * A plain string with no format enforced at parse time.
         */
        private final String currency;
        private final String driverPhotoUrl;
        /**
         * Preset tip options kept in the order the JSON lists them; the list is stored without
         * copying or range checks.
         */
        private final List<TipOption> tippingObjects;
        /**
         * A separate option read from its own key and kept outside tippingObjects.
         */
        private final TipOption manualTippingObject;
        /**
         * Boxed Integer, so a missing or null "chosen_index" stays null instead of becoming 0.
         * Unboxing it to an int without a check would throw a NullPointerException. The class does
         * not check this index against any list size.
         */
        private final Integer chosenIndex;
        /**
         * Primitive, so a missing "is_pre_selected" reads as false. Its JSON key has an "is_"
         * prefix that the field name drops. The getter repeats that key, so serialization writes
         * "is_pre_selected" rather than a name derived from the getter.
         */
        private final boolean preSelected;

        @JsonCreator
        public TippingParams(@JsonProperty("title") String title,
                             @JsonProperty("currency") String currency,
                             @JsonProperty("driver_photo_url") String driverPhotoUrl,
                             @JsonProperty("tipping_objects") List<TipOption> tippingObjects,
                             @JsonProperty("manual_tipping_object") TipOption manualTippingObject,
                             @JsonProperty("chosen_index") Integer chosenIndex,
                             @JsonProperty("is_pre_selected") boolean preSelected) {
            this.title = title;
            this.currency = currency;
            this.driverPhotoUrl = driverPhotoUrl;
            this.tippingObjects = tippingObjects;
            this.manualTippingObject = manualTippingObject;
            this.chosenIndex = chosenIndex;
            this.preSelected = preSelected;
        }

        @JsonProperty("title")
        public String getTitle() {
            return title;
        }

        @JsonProperty("currency")
        public String getCurrency() {
            return currency;
        }

        @JsonProperty("driver_photo_url")
        public String getDriverPhotoUrl() {
            return driverPhotoUrl;
        }

        @JsonProperty("tipping_objects")
        public List<TipOption> getTippingObjects() {
            return tippingObjects;
        }

        @JsonProperty("manual_tipping_object")
        public TipOption getManualTippingObject() {
            return manualTippingObject;
        }

        @JsonProperty("chosen_index")
        public Integer getChosenIndex() {
            return chosenIndex;
        }

        @JsonProperty("is_pre_selected")
        public boolean isPreSelected() {
            return preSelected;
        }
    }
}
