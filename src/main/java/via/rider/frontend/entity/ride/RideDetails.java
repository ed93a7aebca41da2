/*
 * Wraps the state of one ride as read from JSON: its id, a nested RideInfo, two separate status
 * values, cancellation rules, rider-facing messages and a few display values. Every field is final
 * and filled once by the Jackson creator constructor. Each getter repeats the constructor's key,
 * so serialized output uses the same names as the input. The class is Serializable, so Java
 * serialization of an instance succeeds only if its nested field types are serializable too.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An entity that represents a ride's info.
 */
public class RideDetails implements Serializable {

    private final Long rideId;
    private final RideInfo rideInfo;
    private final RideStatus rideStatus;
    /**
     * The key status_str feeds this field, while the key status feeds rideStatus; keep this
     * annotation, the constructor parameter's and the getter's in step so Jackson sees one
     * property.
     */
    @JsonProperty("status_str")
    private final HeartBeatStatus status;
    private final RideCancellationSpec cancellationSpec;
    private final String noShowMessage;
    private final String endRideFeedbackMessage;
    /**
     * Read from show_masked_number, a key that differs from the field name. This field and
     * vanIsHereNotificationTs are primitives, so with Jackson's default settings a missing key
     * yields false or 0 instead of null.
     */
    private final boolean showMaskedPhone;
    private final long vanIsHereNotificationTs;
    @Nullable
    private final Long prescheduledRideId;

    /**
     * The last parameter, read from "prescheduled_ride_id", may be null.
     */
    @JsonCreator
    public RideDetails(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("ride_info") RideInfo rideInfo,
                       @JsonProperty("status") RideStatus rideStatus,
                       @JsonProperty("status_str") HeartBeatStatus status,
                       @JsonProperty("cancellation_spec") RideCancellationSpec cancellationSpec,
                       @JsonProperty("no_show_message") String noShowMessage,
                       @JsonProperty("end_ride_feedback_message") String endRideFeedbackMessage,
                       @JsonProperty("show_masked_number") boolean showMaskedPhone,
                       @JsonProperty("van_is_here_notification_ts") long vanIsHereNotificationTs,
                       @JsonProperty("prescheduled_ride_id") Long prescheduledRideId) {
        this.rideId = rideId;
        this.rideInfo = rideInfo;
        this.rideStatus = rideStatus;
        this.status = status;
        this.cancellationSpec = cancellationSpec;
        this.noShowMessage = noShowMessage;
        this.endRideFeedbackMessage = endRideFeedbackMessage;
        this.showMaskedPhone = showMaskedPhone;
        this.vanIsHereNotificationTs = vanIsHereNotificationTs;
        this.prescheduledRideId = prescheduledRideId;
    }

    @JsonProperty("cancellation_spec")
    public RideCancellationSpec getCancellationSpec() {
        return cancellationSpec;
    }

    @JsonProperty("end_ride_feedback_message")
    public String getEndRideFeedbackMessage() {
        return endRideFeedbackMessage;
    }

    @JsonProperty("no_show_message")
    public String getNoShowMessage() {
        return noShowMessage;
    }

    @JsonProperty("prescheduled_ride_id")
    @Nullable
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("status")
    @Nullable
    public RideStatus getRideStatus() {
        return rideStatus;
    }

    @JsonProperty("status_str")
    @Nullable
    public HeartBeatStatus getStatus() {
        return status;
    }

    @JsonProperty("van_is_here_notification_ts")
    public long getVanIsHereNotificationTs() {
        return vanIsHereNotificationTs;
    }

    @JsonProperty("show_masked_number")
    public boolean isShowMaskedPhone() {
        return showMaskedPhone;
    }
}
