/*
 * Holds prescheduling state for the whole process in one lazily created instance. That state is
 * the allowed booking types, the timeslot responses keyed by timeslot method in insertion order,
 * the supported methods, the selected method and an origin tag. A response flagged as a
 * predetermined single timeslot overrides the selected method in getSelectedTimeslotMethod.
 * setSupportedTimeslotMethods also resets the selection to the first supported method, so calling
 * it after setSelectedTimeslotMethod discards that choice.
 */
package via.rider.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;

public class PreschedulingTimeslotsRepository {

    private static PreschedulingTimeslotsRepository mInstance;

    @Nullable
    private List<BookingTypeEnum> mBookingTypes;

    private String mSelectedTimeslotMethod;
    private LinkedHashMap<String, PrescheduledTimeslotsResponse> mResponseMap = new LinkedHashMap<>();
    private List<String> mSupportedTimeslotMethods = new ArrayList<>();
    /**
     * Default origin until setOrigin is called.
     */
    private String mOrigin = "book_ride";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeslotMethod {}

    private PreschedulingTimeslotsRepository() {
    }

    private Boolean immediateBookingTypeSelected() {

        // Reads mBookingTypes with no null check. containsImmediateBookingType calls it only
        // through ObjectUtils.resolveOrElse with a FALSE fallback.
        return mBookingTypes.contains(BookingTypeEnum.IMMEDIATE);
    }

    private Boolean todayNowBookingTypeSelected() {

        return mBookingTypes.contains(BookingTypeEnum.TODAY_NOW);
    }

    private String predeterminedTimeSlotMethod() {

        return getPredeterminedTimeSlotResponse().getTimeSlotMethod();
    }

    private Boolean allowsEmptyEndDateTimestamp(String timeSlotMethod) {

        // The lookup yields null for a method with no response. This method is reached only
        // through resolveOrElse in isAllowEmptyEndDateTimestamp.
        return mResponseMap.get(timeSlotMethod).isAllowEmptyEndDateTimestamp();
    }

    public static PreschedulingTimeslotsRepository getInstance() {
        if (mInstance == null) {
            mInstance = new PreschedulingTimeslotsRepository();
        }
        return mInstance;
    }

    public boolean containsBothImmediateAndScheduleBookingTypes() {

        // A null or empty list gives false. Otherwise both IMMEDIATE and SCHEDULED must be
        // present.
        return !ListUtils.isEmpty(mBookingTypes) &&
                mBookingTypes.contains(BookingTypeEnum.IMMEDIATE) &&
                mBookingTypes.contains(BookingTypeEnum.SCHEDULED);
    }

    public boolean containsImmediateBookingType() {

        return ObjectUtils.resolveOrElse(() -> immediateBookingTypeSelected(), Boolean.FALSE);
    }

    public boolean containsTodayNowBookingType() {

        return ObjectUtils.resolveOrElse(() -> todayNowBookingTypeSelected(), Boolean.FALSE);
    }

    @Nullable
    public List<BookingTypeEnum> getBookingTypes() {
        return mBookingTypes;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Nullable
    public PrescheduledTimeslotsResponse getPredeterminedTimeSlotResponse() {

        if(mResponseMap != null && !mResponseMap.isEmpty()) {

            Set<String> keySet = mResponseMap.keySet();

            // Iterates in insertion order and returns the first response flagged as a
            // predetermined single timeslot, or null if none is flagged.
            for (String key : keySet) {

                PrescheduledTimeslotsResponse response = mResponseMap.get(key);

                if(response != null && response.isPredeterminedSingleTimeslot()) {
                    return response;
                }
            }
        }

        return null;
    }

    public LinkedHashMap<String, PrescheduledTimeslotsResponse> getResponseMap() {
        // Returns the live map rather than a copy, so callers that modify it change this
        // repository's state. getResponses returns the same map.
        return mResponseMap;
    }

    public LinkedHashMap<String, PrescheduledTimeslotsResponse> getResponses() {
        return mResponseMap;
    }

    public String getSelectedTimeslotMethod() {

        String predetertimeSlotMethod = ObjectUtils.resolveOrNull(() -> predeterminedTimeSlotMethod());

        // If a predetermined response exists and its method is non-empty, that method wins. For
        // example, a selected "departure" is ignored when the predetermined response carries
        // another method.
        return TextUtils.isEmpty(predetertimeSlotMethod) ? mSelectedTimeslotMethod : predetertimeSlotMethod;
    }

    // Returns the supported methods with every "departure" entry moved to the front.
    @Nullable
    public List<String> getSupportedTimeSlotsFixedOrder() {

        List<String> timeSlotsFixedList = null;

        // A null or empty supported list yields null, not an empty list.
        if(!ListUtils.isEmpty(mSupportedTimeslotMethods)) {

            timeSlotsFixedList = new ArrayList<>();

            for (String supportedTimeslot : mSupportedTimeslotMethods) {

                if ("departure".equals(supportedTimeslot)) {
                    // Each "departure" is inserted at index 0, so ["arrival", "departure"] becomes
                    // ["departure", "arrival"]. All other entries keep their relative order.
                    timeSlotsFixedList.add(0, supportedTimeslot);
                } else {
                    timeSlotsFixedList.add(supportedTimeslot);
                }
            }
        }

        return timeSlotsFixedList;
    }

    public List<String> getSupportedTimeslotMethods() {

        return mSupportedTimeslotMethods;
    }

    public PrescheduledTimeslotsResponse getTimeslotsFor(@TimeslotMethod String method) {

        // Returns null for a method that has no stored response.
        return mResponseMap.get(method);
    }

    public boolean isAllowEmptyEndDateTimestamp(String timeSlotMethod) {

        return ObjectUtils.resolveOrElse(() -> allowsEmptyEndDateTimestamp(timeSlotMethod), Boolean.FALSE);
    }

    public boolean isOnlyImmediateBookingType() {

        // True only when the list has exactly one entry and that entry is IMMEDIATE.
        return !ListUtils.isEmpty(mBookingTypes) && mBookingTypes.size() == 1 && containsImmediateBookingType();
    }

    public boolean isPredeterminedSingleTimeslot() {
        return getPredeterminedTimeSlotResponse() != null;
    }

    public void setBookingTypes(@Nullable List<BookingTypeEnum> bookingTypes) {
        mBookingTypes = bookingTypes;
    }

    public void setOrigin(@NonNull String origin) {
        mOrigin = origin;
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        mSelectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setSupportedTimeslotMethods(List<String> supportedTimeslotMethods) {

        // Stores the caller's list itself. A null or empty list leaves the previous selected
        // method in place. A non-empty list, such as ["arrival", "departure"], selects "arrival".
        mSupportedTimeslotMethods = supportedTimeslotMethods;

        if(!ListUtils.isEmpty(mSupportedTimeslotMethods)) {
            mSelectedTimeslotMethod = mSupportedTimeslotMethods.get(0);
        }
    }
}
