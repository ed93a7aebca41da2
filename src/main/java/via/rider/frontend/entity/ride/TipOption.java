/*
 * Describes one tip choice: three display texts, an optional flat amount in cents, an optional
 * custom amount in cents, a back button title, and a local custom flag that is never serialized.
 * Jackson builds it through the constructor. The text setters and setCustom are JsonIgnore'd, so
 * the UI can change an option afterwards without those calls being bound to JSON. The equals and
 * hashCode overrides let options be compared and kept in hash-based collections.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TipOption {

    private String mSubtext;
    private String mSubtitle;
    private String mTitle;
    /**
     * Read from flat_tip_amount_cents and boxed, so an absent amount stays null instead of
     * becoming 0.
     */
    private Integer mFlatTipAmountCents;

    /**
     * NON_NULL leaves custom_cents_amount out of the written JSON whenever no custom amount is
     * set.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("custom_cents_amount")
    private Integer mCustomCentsAmount;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("back_button_title")
    private String mBackButtonTitle;

    /**
     * Local-only state set through setCustom; it is never read from or written to JSON.
     */
    @JsonIgnore
    private boolean mIsCustom;

    @JsonCreator
    public TipOption(@JsonProperty("subtext") String subtext,
                     @JsonProperty("subtitle") String subtitle,
                     @JsonProperty("title") String title,
                     @JsonProperty("custom_cents_amount") Integer customCentsAmount,
                     @JsonProperty("back_button_title") String backButtonTitle,
                     @JsonProperty("flat_tip_amount_cents") Integer flatTipAmountCents) {
        this.mSubtext = subtext;
        this.mSubtitle = subtitle;
        this.mTitle = title;
        this.mCustomCentsAmount = customCentsAmount;
        this.mBackButtonTitle = backButtonTitle;
        this.mFlatTipAmountCents = flatTipAmountCents;
    }

    /**
     * Two options match when the custom flag and all three texts are equal. A null text on this
     * side makes the result false for anything except the same instance. The amounts and the back
     * button title are not compared.
     */
    @Override
    @JsonIgnore
    public boolean equals(Object o) {
        boolean result = true;

        if (o == this) {
            return true;
        }

        if (!(o instanceof TipOption)) {
            return false;
        }

        return this.mIsCustom == ((TipOption) o).isCustom() &&
                this.mSubtext != null && this.mSubtext.equals(((TipOption) o).getSubtext()) &&
                this.mSubtitle != null && this.mSubtitle.equals(((TipOption) o).getSubtitle()) &&
                this.mTitle != null && this.mTitle.equals(((TipOption) o).getTitle());
    }

    @JsonProperty("custom_cents_amount")
    public Integer getAmount() {
        return mCustomCentsAmount;
    }

    @JsonProperty("back_button_title")
    public String getBackButtonTitle() {
        return mBackButtonTitle;
    }

    @JsonProperty("flat_tip_amount_cents")
    public Integer getFlatTipAmountCents() {
        return mFlatTipAmountCents;
    }

    @JsonProperty("subtext")
    public String getSubtext() {
        return mSubtext;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @Override
    @JsonIgnore
    public int hashCode() {
        // Hashes the subtext, subtitle, title and custom cents amount in that order; null entries
        // are allowed by Arrays.hashCode.
        return Arrays.hashCode(new Object[]{mSubtext, mSubtitle, mTitle, mCustomCentsAmount});
    }

    @JsonIgnore
    public boolean isCustom() {
        return mIsCustom;
    }

    /**
     * Unlike the other setters, this one keeps its JsonProperty, so it stays bound to
     * custom_cents_amount for Jackson as well as for direct calls.
     */
    @JsonProperty("custom_cents_amount")
    public void setAmount(Integer customCentsAmount) {
        mCustomCentsAmount = customCentsAmount;
    }

    @JsonIgnore
    public void setBackButtonTitle(String backButtonTitle) {
        this.mBackButtonTitle = backButtonTitle;
    }

    @JsonIgnore
    public void setCustom(boolean custom) {
        this.mIsCustom = custom;
    }

    @JsonIgnore
    public void setSubtext(String subtext) {
        this.mSubtext = subtext;
    }

    @JsonIgnore
    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    @JsonIgnore
    public void setTitle(String title) {
        this.mTitle = title;
    }
}
