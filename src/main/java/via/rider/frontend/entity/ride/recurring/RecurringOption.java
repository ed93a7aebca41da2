/*
 * Holds one recurring choice read from JSON: a type plus a title and subtitle, with getters that
 * write them back under the same keys. Two helper checks test the type against CD and OT, and they
 * are not serialized.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RecurringOption implements Serializable {

    private RecurringType mType;
    private String mTitle;
    private String mSubTitle;


    @JsonCreator
    public RecurringOption(@JsonProperty("type") RecurringType type,
                           @JsonProperty("title") String title,
                           @JsonProperty("subtitle") String subTitle) {
        mType = type;
        mTitle = title;
        mSubTitle = subTitle;
    }

    @JsonProperty("subtitle")
    public String getSubTitle() {
        return mSubTitle;
    }


    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("type")
    public RecurringType getType() {
        return mType;
    }


    /**
     * Calling equals on the constant rather than on mType means a missing type gives false here
     * instead of throwing.
     */
    @JsonIgnore
    public boolean isCustomDailyType() {
        return RecurringType.CD.equals(mType);
    }

    @JsonIgnore
    public boolean isOneTimeType() {
        return RecurringType.OT.equals(mType);
    }
}
