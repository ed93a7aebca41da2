/*
 * Carries a tipping prompt from the server as a Jackson model: the @JsonCreator constructor binds
 * each snake_case key to a field, and each getter is tagged with the same key, so serializing the
 * object writes those names back. Only the constructor assigns fields, and its one piece of logic
 * marks the manual tipping option as custom.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.TipOption;
import via.rider.infra.frontend.response.BaseResponse;

public class TippingResponse extends BaseResponse {
    private final List<String> tippingOptions;
    private final String text;
    /**
     * NON_NULL leaves chosen_index out of the written JSON when it is null, instead of writing
     * null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("chosen_index")
    private final Integer chosenIndex;
    private final String mTitle;
    private final List<TipOption> mTippingObjects;
    /**
     * The parameter is primitive, so with Jackson's default settings a missing pre_selected key
     * arrives as false.
     */
    private boolean mPreSelected;
    private final String mDriverPhotoUrl;
    private final String mCurrency;
    /**
     * This is also left out of the written JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("manual_tipping_object")
    private final TipOption mManualTippingObject;

    @JsonCreator
    public TippingResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("tipping_options") List<String> tippingOptions,
            @JsonProperty("text") String text,
            @JsonProperty("chosen_index") Integer chosenIndex,
            @JsonProperty("title") String title,
            @JsonProperty("tipping_objects") List<TipOption> tippingObjects,
            @JsonProperty("pre_selected") boolean preSelected,
            @JsonProperty("driver_photo_url") String driverPhotoUrl,
            @JsonProperty("currency") String currency,
            @JsonProperty("manual_tipping_object") TipOption manualTippingObject) {
        super(uuid);
        this.tippingOptions = tippingOptions;
        this.text = text;
        this.chosenIndex = chosenIndex;
        mTitle = title;
        mTippingObjects = tippingObjects;
        mPreSelected = preSelected;
        mDriverPhotoUrl = driverPhotoUrl;
        mCurrency = currency;
        mManualTippingObject = manualTippingObject;
        // The same TipOption instance is both stored and flagged, so getManualTippingObject
        // returns it already marked custom; when the key is missing, the call is skipped.
        if (manualTippingObject != null) {
            manualTippingObject.setCustom(true);
        }
    }

    @JsonProperty("chosen_index")
    public Integer getChosenIndex() {
        return this.chosenIndex;
    }

    @JsonProperty("currency")
    public String getCurrency(){
        return mCurrency;
    }

    @JsonProperty("driver_photo_url")
    public String getDriverPhotoUrl() {
        return this.mDriverPhotoUrl;
    }

    @JsonProperty("manual_tipping_object")
    public TipOption getManualTippingObject() {
        return mManualTippingObject;
    }

    @JsonProperty("text")
    public String getText() {
        return this.text;
    }

    /**
     * Returns the stored list itself, so a caller's changes show through this response.
     */
    @JsonProperty("tipping_objects")
    public List<TipOption> getTippingObjects() {
        return mTippingObjects;
    }

    @JsonProperty("tipping_options")
    public List<String> getTippingOptions() {
        return this.tippingOptions;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("pre_selected")
    public boolean isPreSelected(){
        return mPreSelected;
    }
}
