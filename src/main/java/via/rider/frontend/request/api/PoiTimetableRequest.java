/*
 * Request for the timetable of one poi_id. The constructor stores the origin, the destination, the
 * walking time and the read-only flag, copies the destination into a second location field, and
 * converts the start time from milliseconds to seconds. The getters write each value under its
 * JSON name, so destination and location always carry the same point.
 */
package via.rider.frontend.request.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class PoiTimetableRequest extends BaseRequest2 {

    private final String mPoiId;
    private final LatLng mOrigin;
    private final LatLng mDestination;
    private final LatLng mLocation;
    /**
     * Double rather than long, so fractional seconds survive the conversion; it is never null
     * because it is always computed from a primitive argument.
     */
    private final Double mTimestamp;
    /**
     * Primitive, so walking_time_to_wlp is always written, with 0 when the caller passes 0.
     */
    private final long mWalkingTimeToWlp;
    private final boolean mTimetableReadOnly;

    public PoiTimetableRequest(@JsonProperty("whos_asking") WhoAmI whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("client_details") ClientInfo clientInfo,
                               @JsonProperty("poi_id") String poiId,
                               @JsonProperty("origin") LatLng origin,
                               @JsonProperty("destination") LatLng destination,
                               @JsonProperty("timetable_from_timestamp")  long timestamp,
                               @JsonProperty("walking_time_to_wlp") long walkingTimeToWlp,
                               @JsonProperty("timetable_read_only") boolean timetableReadOnly) {
        super(whosAsking, cityId, clientInfo);
        mPoiId = poiId;
        mOrigin = origin;
        mDestination = destination;
        // The same LatLng reference is written under both the destination and the location keys.
        mLocation = destination;
        // milliseconds to seconds
        mTimestamp = timestamp / 1000.0;
        mWalkingTimeToWlp = walkingTimeToWlp;
        mTimetableReadOnly = timetableReadOnly;
    }

    @JsonProperty("destination")
    public LatLng getDestination() {
        return mDestination;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }

    @JsonProperty("origin")
    public LatLng getOrigin() {
        return mOrigin;
    }

    @JsonProperty("poi_id")
    public String getPoiId() {
        return mPoiId;
    }

    @JsonProperty("timetable_from_timestamp")
    public Double getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("walking_time_to_wlp")
    public long getWalkingTimeToWlp() {
        return mWalkingTimeToWlp;
    }

    @JsonProperty("timetable_read_only")
    public boolean isTimetableReadOnly() {
        return mTimetableReadOnly;
    }
}
