/*
 * Holds the server's prescheduled-timeslot settings, built by Jackson through the annotated
 * constructor and read back through getters that carry the same JSON names. The constructor stores
 * each value as given, except the recurring series types, which it runs through filterSeriesTypes
 * first. Its last step hands the finished object to the PaymentManager singleton. Fields marked
 * NON_NULL are left out of serialized output when they are null, so optional selector texts
 * disappear instead of being written as null.
 */
package via.rider.frontend.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.timepicker.timeslots.DayOfWeek;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.PaymentManager;

public class PrescheduledTimeslotsResponse extends BaseResponse {

    /**
     * Stays null when the timeslot_method key is absent; it is stored without checking its value.
     */
    @JsonProperty("timeslot_method")
    @Nullable
    private final String mTimeSlotMethod;

    /**
     * A primitive, so under Jackson's default settings a missing key gives false.
     */
    @JsonProperty("predetermined_single_timeslot")
    private final boolean mPredeterminedSingleTimeslot;

    @JsonProperty("allow_empty_end_date_timestamp")
    private final boolean mAllowEmptyEndDateTimestamp;

    /**
     * Nullable and stored by reference as received, so callers must treat null as "no operating
     * days sent".
     */
    @JsonProperty("operating_days")
    @Nullable
    private final List<DayOfWeek.DayType> mOperatingDays;

    /**
     * Set only by the constructor; the JSON name lives on the constructor parameter and on the
     * getter, not on this field.
     */
    private List<Long> mTimeslotOpeningTs;
    private Long mTimeslotDurationSec;
    /**
     * Holds the filtered list, never the raw input. It is null when the input was null or empty,
     * and an empty list when input had entries but every one was rejected.
     */
    private List<RecurringOption> mPreScheduledRecurringSeriesTypes;

    @JsonProperty("prescheduled_selector_call_to_action")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectorCallToAction;

    @JsonProperty("prescheduled_selector_header")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectorHeader;

    @JsonProperty("prescheduled_selector_sub_header")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectorSubHeader;

    @JsonProperty("prescheduled_selection_button_text")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectionButtonText;

    @JsonProperty("timeslot_format_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private TimeslotFormatType mTimeslotFormatType;

    @JsonProperty("prescheduled_selector_title")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectorTitle;

    @JsonProperty("prescheduled_selector_action")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String mPrescheduledSelectorAction;

    @JsonCreator
    public PrescheduledTimeslotsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("timeslot_opening_ts") List<Long> timeslotOpeningTs,
            @JsonProperty("timeslot_duration_sec") Long timeslotDurationSec,
            @JsonProperty("prescheduled_recurring_series_types") List<RecurringOption> preScheduledRecurringSeriesTypes,
            @JsonProperty("prescheduled_selector_header") String prescheduledSelectorHeader,
            @JsonProperty("prescheduled_selector_call_to_action") String prescheduledSelectorCallToAction,
            @JsonProperty("prescheduled_selector_sub_header") String prescheduledSelectorSubHeader,
            @JsonProperty("prescheduled_selection_button_text") String prescheduledSelectionButtonText,
            @JsonProperty("timeslot_format_type") TimeslotFormatType timeslotFormatType,
            @JsonProperty("prescheduled_selector_action") String prescheduledSelectorAction,
            @JsonProperty("prescheduled_selector_title") String prescheduledSelectorTitle,
            @JsonProperty("timeslot_method") @Nullable String timeSlotMethod,
            @JsonProperty("predetermined_single_timeslot") boolean predeterminedSingleTimeslot,
            @JsonProperty("allow_empty_end_date_timestamp") boolean allowEmptyEndDateTimestamp,
            @JsonProperty("operating_days") @Nullable List<DayOfWeek.DayType> operatingDays
    ) {
        super(uuid);

        mTimeslotOpeningTs = timeslotOpeningTs;
        mTimeslotDurationSec = timeslotDurationSec;
        // Filtering happens before storing, so getSeriesTypes and any serialization of this object
        // see only the kept options.
        mPreScheduledRecurringSeriesTypes = filterSeriesTypes(preScheduledRecurringSeriesTypes);
        mPrescheduledSelectorHeader = prescheduledSelectorHeader;
        mPrescheduledSelectorCallToAction = prescheduledSelectorCallToAction;
        mPrescheduledSelectorSubHeader = prescheduledSelectorSubHeader;
        mPrescheduledSelectionButtonText = prescheduledSelectionButtonText;
        mTimeslotFormatType = timeslotFormatType;
        mPrescheduledSelectorTitle = prescheduledSelectorTitle;
        mPrescheduledSelectorAction = prescheduledSelectorAction;
        mTimeSlotMethod = timeSlotMethod;
        mPredeterminedSingleTimeslot = predeterminedSingleTimeslot;
        mAllowEmptyEndDateTimestamp = allowEmptyEndDateTimestamp;
        mOperatingDays = operatingDays;
        // Called last, so the manager sees every field assigned.
        PaymentManager.getInstance().handleTimeslots(this);
    }

    /**
     * Walks the input once, in order, keeping an option only when it is non-null, has a non-empty
     * title and is not of type RecurringType.OT. For example, [null, option with empty title, OT
     * option] gives an empty list, not null.
     */
    @Nullable
    private List<RecurringOption> filterSeriesTypes(@Nullable List<RecurringOption> unfilteredSeriesTypes) {
        // Stays null unless ListUtils.isEmpty reports that the input has entries. This makes null
        // and an empty list mean different things to callers.
        List<RecurringOption> seriesTypes = null;
        if (!ListUtils.isEmpty(unfilteredSeriesTypes)) {
            seriesTypes = new ArrayList<>();
            for (RecurringOption option : unfilteredSeriesTypes) {
                // The equals call is made on the constant, so an option whose type is null is kept
                // rather than causing an exception.
                if (option != null
                        && !TextUtils.isEmpty(option.getTitle())
                        && !RecurringType.OT.equals(option.getType())) {
                    seriesTypes.add(option);
                }
            }
        }

        return seriesTypes;
    }

    @JsonProperty("operating_days")
    @Nullable
    public List<DayOfWeek.DayType> getOperatingDays() {
        return mOperatingDays;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selection_button_text")
    public String getPrescheduledSelectionButtonText() {
        return mPrescheduledSelectionButtonText;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_call_to_action")
    public String getPrescheduledSelectorCallToAction() {
        return mPrescheduledSelectorCallToAction;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_header")
    public String getPrescheduledSelectorHeader() {
        return mPrescheduledSelectorHeader;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_sub_header")
    public String getPrescheduledSelectorSubHeader() {
        return mPrescheduledSelectorSubHeader;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_title")
    public String getPrescheduledSelectorTitle() {
        return mPrescheduledSelectorTitle;
    }

    /**
     * Returns the filtered list, so serializing writes only the kept options under
     * prescheduled_recurring_series_types.
     */
    @JsonProperty("prescheduled_recurring_series_types")
    @Nullable
    public List<RecurringOption> getSeriesTypes() {
        return mPreScheduledRecurringSeriesTypes;
    }

    @JsonProperty("timeslot_method")
    @Nullable
    public String getTimeSlotMethod() {
        return mTimeSlotMethod;
    }

    @JsonProperty("timeslot_duration_sec")
    public Long getTimeslotDurationSec() {
        return mTimeslotDurationSec;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("timeslot_format_type")
    public TimeslotFormatType getTimeslotFormatType() {
        return mTimeslotFormatType;
    }

    @JsonProperty("timeslot_opening_ts")
    public List<Long> getTimeslotOpeningTs() {
        return mTimeslotOpeningTs;
    }

    /**
     * The getter name keeps the field's m prefix, but the JSON key is still
     * prescheduled_selector_action, and the value is omitted from output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("prescheduled_selector_action")
    public String getmPrescheduledSelectorAction() {
        return mPrescheduledSelectorAction;
    }

    /**
     * Has no JsonProperty of its own; the value comes from the allow_empty_end_date_timestamp
     * constructor parameter.
     */
    public boolean isAllowEmptyEndDateTimestamp() {
        return mAllowEmptyEndDateTimestamp;
    }

    /**
     * Has no JsonProperty of its own; the value comes from the predetermined_single_timeslot
     * constructor parameter.
     */
    public boolean isPredeterminedSingleTimeslot() {
        return mPredeterminedSingleTimeslot;
    }

}
