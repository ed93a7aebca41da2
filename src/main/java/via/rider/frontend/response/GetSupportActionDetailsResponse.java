/*
 * Describes a support action's details screen and the ride it concerns, built by Jackson from
 * nested JSON. The top object holds the texts plus the execute_action and ride_summary objects,
 * which in turn nest ExecuteActionParameters and RideOccurrenceDescription. Every class is built
 * through its annotated constructor, keeps final fields, and writes back under the same keys
 * through its annotated getters. The nested classes implement Serializable and the enum is
 * serializable by the language, so the action and ride summary can go along with this response
 * wherever Java serialization of Serializable objects is used.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The details screen of a support action: its texts, the ride it is about and what its button does.
 */
public class GetSupportActionDetailsResponse extends BaseResponse implements Serializable {

    private final String header;
    private final String subHeader;
    /**
     * actionButtonTitle labels the button, whose behaviour comes from executeAction. The two
     * arrive separately, so either may be present without the other.
     */
    private final String actionButtonTitle;
    private final String goToRideHistoryLinkText;
    /**
     * Null when execute_action is absent, so a reader must check it before reaching the action
     * type or its parameters.
     */
    private final ExecuteAction executeAction;
    /**
     * Null when ride_summary is absent; the nested ride_id is a boxed Long and may be null too.
     */
    private final RideSummary rideSummary;

    @JsonCreator
    public GetSupportActionDetailsResponse(@JsonProperty("uuid") String uuid,
                                           @JsonProperty("header") String header,
                                           @JsonProperty("sub_header") String subHeader,
                                           @JsonProperty("action_button_title") String actionButtonTitle,
                                           @JsonProperty("go_to_ride_history_link_text") String goToRideHistoryLinkText,
                                           @JsonProperty("execute_action") ExecuteAction executeAction,
                                           @JsonProperty("ride_summary") RideSummary rideSummary) {
        super(uuid);
        this.header = header;
        this.subHeader = subHeader;
        this.actionButtonTitle = actionButtonTitle;
        this.goToRideHistoryLinkText = goToRideHistoryLinkText;
        this.executeAction = executeAction;
        this.rideSummary = rideSummary;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("sub_header")
    public String getSubHeader() {
        return subHeader;
    }

    @JsonProperty("action_button_title")
    public String getActionButtonTitle() {
        return actionButtonTitle;
    }

    @JsonProperty("go_to_ride_history_link_text")
    public String getGoToRideHistoryLinkText() {
        return goToRideHistoryLinkText;
    }

    @JsonProperty("execute_action")
    public ExecuteAction getExecuteAction() {
        return executeAction;
    }

    @JsonProperty("ride_summary")
    public RideSummary getRideSummary() {
        return rideSummary;
    }

    /**
     * What the action button does, and its parameters.
     */
    public static class ExecuteAction implements Serializable {

        /**
         * Bound from action_type. Jackson matches the JSON string to a constant by its exact name,
         * such as ActionDetailsWeb, and under default settings an unknown name makes
         * deserialization of the response fail.
         */
        private final ActionDetailsType actionDetailsType;
        private final ExecuteActionParameters executeActionParameters;

        @JsonCreator
        public ExecuteAction(@JsonProperty("action_type") ActionDetailsType actionDetailsType,
                             @JsonProperty("action_parameters") ExecuteActionParameters executeActionParameters) {
            this.actionDetailsType = actionDetailsType;
            this.executeActionParameters = executeActionParameters;
        }

        @JsonProperty("action_type")
        public ActionDetailsType getActionDetailsType() {
            return actionDetailsType;
        }

        @JsonProperty("action_parameters")
        public ExecuteActionParameters getExecuteActionParameters() {
            return executeActionParameters;
        }
    }

    /**
     * The kinds of action button: call the driver, email support, ask the server or open a web page.
     */
    public enum ActionDetailsType {
        /**
         * The constant names are the wire values. Renaming one changes the string Jackson expects
         * and writes, so a server value that no longer matches stops deserializing.
         */
        ActionDetailsCall,
        ActionDetailsEmail,
        ActionDetailsServer,
        ActionDetailsWeb
    }

    /**
     * The parameters of the action button; which are set depends on its kind.
     */
    public static class ExecuteActionParameters implements Serializable {

        /**
         * All three are strings, and each is null when its key is absent. For example, an action
         * that sends only url leaves driverPhoneNumber and supportEmail null.
         */
        private final String driverPhoneNumber;
        private final String supportEmail;
        private final String url;

        @JsonCreator
        public ExecuteActionParameters(@JsonProperty("driver_phone_number") String driverPhoneNumber,
                                       @JsonProperty("support_email") String supportEmail,
                                       @JsonProperty("url") String url) {
            this.driverPhoneNumber = driverPhoneNumber;
            this.supportEmail = supportEmail;
            this.url = url;
        }

        @JsonProperty("driver_phone_number")
        public String getDriverPhoneNumber() {
            return driverPhoneNumber;
        }

        @JsonProperty("support_email")
        public String getSupportEmail() {
            return supportEmail;
        }

        @JsonProperty("url")
        public String getUrl() {
            return url;
        }
    }

    /**
     * The ride the support action is about.
     */
    public static class RideSummary implements Serializable {

        /**
         * Boxed Long, so a missing ride_id stays null rather than becoming 0.
         */
        private final Long rideId;
        private final String origin;
        private final String destination;
        /**
         * The amount arrives as a ready string from amount_charged_str and is kept unparsed, so no
         * currency or number formatting happens here.
         */
        private final String amountChargedStr;
        private final RideOccurrenceDescription rideOccurrenceDescription;

        @JsonCreator
        public RideSummary(@JsonProperty("ride_id") Long rideId,
                           @JsonProperty("origin") String origin,
                           @JsonProperty("destination") String destination,
                           @JsonProperty("amount_charged_str") String amountChargedStr,
                           @JsonProperty("ride_occurrence_description") RideOccurrenceDescription rideOccurrenceDescription) {
            this.rideId = rideId;
            this.origin = origin;
            this.destination = destination;
            this.amountChargedStr = amountChargedStr;
            this.rideOccurrenceDescription = rideOccurrenceDescription;
        }

        @JsonProperty("ride_id")
        public Long getRideId() {
            return rideId;
        }

        @JsonProperty("origin")
        public String getOrigin() {
            return origin;
        }

        @JsonProperty("destination")
        public String getDestination() {
            return destination;
        }

        @JsonProperty("amount_charged_str")
        public String getAmountChargedStr() {
            return amountChargedStr;
        }

        @JsonProperty("ride_occurrence_description")
        public RideOccurrenceDescription getRideOccurrenceDescription() {
            return rideOccurrenceDescription;
        }
    }

    /**
     * When the ride happened: a ready text from the server, or else the timestamp to format.
     */
    public static class RideOccurrenceDescription implements Serializable {

        private final String text;
        private final long timestamp;

        /**
         * Both parameters are bound by key, so their order in the JSON does not matter; only the
         * names text and timestamp must match.
         */
        @JsonCreator
        public RideOccurrenceDescription(@JsonProperty("text") String text,
                                         @JsonProperty("timestamp") long timestamp) {
            this.text = text;
            // timestamp is a primitive long, so under Jackson's default settings an absent
            // timestamp key yields 0. For example, {"text":"Yesterday"} gives text "Yesterday" and
            // timestamp 0, and a reader cannot tell a missing timestamp from an explicit 0.
            this.timestamp = timestamp;
        }

        @JsonProperty("text")
        public String getText() {
            return text;
        }

        @JsonProperty("timestamp")
        public long getTimestamp() {
            return timestamp;
        }
    }
}
