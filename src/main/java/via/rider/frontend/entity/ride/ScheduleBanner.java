/*
 * Holds a schedule banner shown to the rider: header and footer text, an icon type, a time window
 * and the state of a select button. Jackson fills it through the constructor. The time window
 * arrives in seconds, and the getters convert it to milliseconds. The day of week is not in the
 * JSON and is only set later through setDayOfWeek, while the select-button flag and its hide text
 * can also be changed after creation.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hall.georgia.R;

public class ScheduleBanner {
    @JsonProperty("header")
    String mHeader;

    @JsonProperty("footer")
    String mFooter;

    @JsonProperty("icon_type")
    String mIconType;

    /**
     * Held in seconds, as the two millisecond getters show by multiplying these values by 1000.
     */
    @JsonProperty("from_ts")
    long mFromTimestampLocal;

    @JsonProperty("to_ts")
    long mToTimestampLocal;

    @JsonProperty("should_show_select_button")
    boolean mShowSelectButton;

    @JsonProperty("select_button_text")
    String mSelectButtonText;

    @JsonProperty("select_button_hide_text")
    String mSelectButtonHideText;

    /**
     * Has no JSON key and stays null until setDayOfWeek is called.
     */
    private String mDayOfWeek;

    @JsonCreator
    public ScheduleBanner(@JsonProperty("header") String header,
                          @JsonProperty("footer") String footer,
                          @JsonProperty("icon_type") String iconType,
                          @JsonProperty("from_ts") long fromTimestampLocal,
                          @JsonProperty("to_ts") long toTimestampLocal,
                          @JsonProperty("should_show_select_button") boolean showSelectButton,
                          @JsonProperty("select_button_text") String selectButtonText,
                          @JsonProperty("select_button_hide_text") String selectButtonHideText) {
        mHeader = header;
        mFooter = footer;
        mIconType = iconType;
        mFromTimestampLocal = fromTimestampLocal;
        mToTimestampLocal = toTimestampLocal;
        mShowSelectButton = showSelectButton;
        mSelectButtonText = selectButtonText;
        mSelectButtonHideText = selectButtonHideText;
    }

    /**
     * Maps the icon type to a drawable id. "train" and "bus" get their small grey icons; any other
     * string returns 0, which Android treats as no resource. The icon type must not be null,
     * because switching on a null String throws NullPointerException.
     */
    public static int getImageResource(ScheduleBanner scheduleBanner) {
        String iconType = scheduleBanner.getIconType();
        switch (iconType) {
            case "train":
                return R.drawable.ic_small_grey_train;
            case "bus":
                return R.drawable.ic_small_grey_bus;
            default:
                return 0;
        }
    }

    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public String getFooter() {
        return mFooter;
    }

    /**
     * Converts seconds to milliseconds; for example, 90 seconds gives 90000.
     */
    public long getFromTimestampInMillis() {
        return mFromTimestampLocal * 1000L;
    }

    public String getHeader() {
        return mHeader;
    }

    public String getIconType() {
        return mIconType;
    }

    public String getSelectButtonHideText() {
        return mSelectButtonHideText;
    }

    public String getSelectButtonText() {
        return mSelectButtonText;
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as the start of the window, so both ends
     * share one unit.
     */
    public long getToTimestampInMillis() {
        return mToTimestampLocal * 1000L;
    }

    public boolean isShowSelectButton() {
        return mShowSelectButton;
    }

    public void setDayOfWeek(String dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    public void setSelectButtonHideText(String selectButtonHideText) {
        this.mSelectButtonHideText = selectButtonHideText;
    }

    public void setShowSelectButton(boolean showSelectButton) {
        this.mShowSelectButton = showSelectButton;
    }
}
