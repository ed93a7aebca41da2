/*
 * Jackson model for newsfeed display settings around drop-off: header and sub-header text, a
 * call-to-action label, a drawer header, a publisher id and two flags. Values are set only by the
 * creator, and the getters expose them and write them back under the same snake_case keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TaboolaNewsfeedConfig implements Serializable {

    private String mDropoffHeader;
    private String mDropoffSubHeader;
    private String mCallToAction;
    private String mDrawerHeader;
    /**
     * Read from taboola_publisher_id, a key that differs from the field and getter names; the
     * getter writes it back under that same key.
     */
    private String mTaboolaPublisher;
    /**
     * Both flags are primitive, so a missing show_taboola_newsfeed or is_approaching_dropoff key
     * deserializes to false.
     */
    private boolean mShowTaboolaNewsfeed;
    private boolean mIsApproachingDropoff;

    @JsonCreator
    public TaboolaNewsfeedConfig(@JsonProperty("dropoff_header") String dropoffHeader,
                                 @JsonProperty("dropoff_sub_header") String dropoffSubHeader,
                                 @JsonProperty("call_to_action") String callToAction,
                                 @JsonProperty("drawer_header") String drawerHeader,
                                 @JsonProperty("taboola_publisher_id") String taboolaPublisher,
                                 @JsonProperty("show_taboola_newsfeed") boolean showTaboolaNewsfeed,
                                 @JsonProperty("is_approaching_dropoff") boolean isApproachingDropoff) {
        // Strings are stored as given, so any absent text key leaves its getter returning null.
        mDropoffHeader = dropoffHeader;
        mDropoffSubHeader = dropoffSubHeader;
        mCallToAction = callToAction;
        mDrawerHeader = drawerHeader;
        mTaboolaPublisher = taboolaPublisher;
        mShowTaboolaNewsfeed = showTaboolaNewsfeed;
        mIsApproachingDropoff = isApproachingDropoff;
    }

    @JsonProperty("call_to_action")
    public String getCallToAction() {
        return mCallToAction;
    }

    @JsonProperty("drawer_header")
    public String getDrawerHeader() {
        return mDrawerHeader;
    }

    @JsonProperty("dropoff_header")
    public String getDropoffHeader() {
        return mDropoffHeader;
    }

    @JsonProperty("dropoff_sub_header")
    public String getDropoffSubHeader() {
        return mDropoffSubHeader;
    }

    @JsonProperty("taboola_publisher_id")
    public String getTaboolaPublisher() {
        return mTaboolaPublisher;
    }

    @JsonProperty("is_approaching_dropoff")
    public boolean isApproachingDropoff() {
        return mIsApproachingDropoff;
    }

    @JsonProperty("show_taboola_newsfeed")
    public boolean isShowTaboolaNewsfeed() {
        return mShowTaboolaNewsfeed;
    }
}
