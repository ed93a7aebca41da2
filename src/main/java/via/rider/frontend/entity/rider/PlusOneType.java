/*
 * Describes one passenger option with an id, a current passenger count, optional minimum and
 * maximum counts, display text, an icon and an is_item flag. The JSON creator builds it, and the
 * getters write it back under the same keys. After construction only the current count can change,
 * through its setter. clone copies every field into a new instance, so a copy's count can be
 * changed without touching the original. The optional maximum, text and icon are left out of the
 * JSON when null.
 */
package via.rider.frontend.entity.rider;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PlusOneType implements Cloneable, Serializable {

    private long mId;
    /**
     * This field has no annotation of its own; it is read through the current_passengers_count
     * getter and changed through setCurrentPassengersCount.
     */
    private int mCurrentPassengersCount;

    /**
     * Boxed so that a missing maximum stays null and is dropped from output, unlike the minimum,
     * whose getter substitutes zero.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("maximum_passengers_count")
    private Integer mMaxPassengersCount;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("minimum_passengers_count")
    private Integer mMinPassengersCount;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("subtitle")
    private String mSubtitle;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    private String mTitle;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("icon")
    private String mIcon;

    @JsonProperty("is_item")
    private boolean mIsItem;

    /**
     * Under Jackson's defaults, the primitive parameters id, current_passengers_count and is_item
     * become 0, 0 and false when their keys are missing, and the boxed and String ones become
     * null.
     */
    @JsonCreator
    public PlusOneType(@JsonProperty("id") long id,
                       @JsonProperty("current_passengers_count") int currPassengersCount,
                       @JsonProperty("maximum_passengers_count") Integer maxPassengersCount,
                       @JsonProperty("minimum_passengers_count") Integer minPassengersCount,
                       @JsonProperty("subtitle") String subtitle,
                       @JsonProperty("title") String title,
                       @JsonProperty("icon") String icon,
                       @JsonProperty("is_item") boolean isItem) {
        mId = id;
        mCurrentPassengersCount = currPassengersCount;
        mMaxPassengersCount = maxPassengersCount;
        mMinPassengersCount = minPassengersCount;
        mSubtitle = subtitle;
        mTitle = title;
        mIcon = icon;
        mIsItem = isItem;
    }

    @JsonProperty("current_passengers_count")
    public int getCurrentPassengersCount() {
        return mCurrentPassengersCount;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("icon")
    public String getIcon() {
        return mIcon;
    }

    @JsonProperty("id")
    public long getId() {
        return mId;
    }


    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("maximum_passengers_count")
    public Integer getMaxPassengersCount() {
        return mMaxPassengersCount;
    }

    @JsonProperty("minimum_passengers_count")
    public Integer getMinPassengersCount() {
        // A missing minimum reads as 0, so callers never unbox null here. Because this getter
        // never returns null, NON_NULL on the field does not drop minimum_passengers_count from
        // output, and it is written as 0 when no minimum was given.
        return mMinPassengersCount != null ?  mMinPassengersCount : 0;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("is_item")
    public boolean isItem() {
        return mIsItem;
    }

    public void setCurrentPassengersCount(int passengersCount) {
        mCurrentPassengersCount = passengersCount;
    }

    @Override
    public String toString() {
        return "PlusOneType{" +
                "mId=" + mId +
                ", mCurrentPassengersCount=" + mCurrentPassengersCount +
                ", mMaxPassengersCount=" + mMaxPassengersCount +
                ", mMinPassengersCount=" + mMinPassengersCount +
                ", mSubtitle='" + mSubtitle + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mIsItem=" + mIsItem +
                '}';
    }

    /**
     * Builds a fresh object through the constructor. The counts are primitives or immutable
     * Integers and the text fields are Strings, so nothing shared between the original and the
     * copy can be changed through either one.
     */
    @Override
    @NonNull
    public PlusOneType clone() {
        return new PlusOneType(
                mId,
                mCurrentPassengersCount,
                mMaxPassengersCount,
                mMinPassengersCount,
                mSubtitle,
                mTitle,
                mIcon,
                mIsItem
        );
    }
}
