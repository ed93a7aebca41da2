/*
 * Carries the onboarding screen's layout choice and styling, read from JSON through the Jackson
 * constructor. getLayoutId turns the configured layout name into a resource id each time it is
 * called, using the application's resources, and falls back to the bundled template layout. The
 * other getters return the stored values. The header and subheader default to shown when the JSON
 * leaves them out.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hall.georgia.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class OnboardingConfigs implements Serializable {

    private String layoutName;
    private boolean showOptionalSeparator;
    /**
     * The primitive float and boolean fields become 0 and false when their keys are absent, unlike
     * the boxed fields below, which stay null.
     */
    private float topSectionPercent;
    private boolean showCustomBackground;
    private final TemplatesConfigs.BackgroundType backgroundType;
    private final float backgroundGuidelinePercent;
    private final float bottomBackgroundGuidelinePercent;
    private final String backgroundStartColor;
    private final String backgroundEndColor;
    private final String backgroundBottomStartColor;
    private final String backgroundBottomEndColor;
    private final String bottomLogoTintColor;
    /**
     * Boxed so that a missing key can be told apart from an explicit value; null means the JSON
     * did not set it.
     */
    private final Float bottomLogoAlpha;
    /**
     * Null here is read as true by showHeader, and the same holds for showSubheader in
     * showSubheader.
     */
    private final Boolean showHeader;
    private final Boolean showSubheader;

    @JsonCreator
    public OnboardingConfigs(@JsonProperty("layout_name") String layoutName,
                             @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
                             @JsonProperty("top_section_percent") float topSectionPercent,
                             @JsonProperty("show_custom_background") boolean showCustomBackground,
                             @JsonProperty("background_type") TemplatesConfigs.BackgroundType backgroundType,
                             @JsonProperty("background_guideline_percent") float backgroundGuidelinePercent,
                             @JsonProperty("bottom_background_guideline_percent") float bottomBackgroundGuidelinePercent,
                             @JsonProperty("background_start_color") String backgroundStartColor,
                             @JsonProperty("background_end_color") String backgroundEndColor,
                             @JsonProperty("background_bottom_start_color") String backgroundBottomStartColor,
                             @JsonProperty("background_bottom_end_color") String backgroundBottomEndColor,
                             @JsonProperty("bottom_logo_tint_color") String bottomLogoTintColor,
                             @JsonProperty("bottom_logo_alpha") Float bottomLogoAlpha,
                             @JsonProperty("show_onboarding_header") Boolean showHeader,
                             @JsonProperty("show_onboarding_subheader") Boolean showSubheader) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.topSectionPercent = topSectionPercent;
        this.showCustomBackground = showCustomBackground;
        this.backgroundType = backgroundType;
        this.backgroundGuidelinePercent = backgroundGuidelinePercent;
        this.bottomBackgroundGuidelinePercent = bottomBackgroundGuidelinePercent;
        this.backgroundStartColor = backgroundStartColor;
        this.backgroundEndColor = backgroundEndColor;
        this.backgroundBottomStartColor = backgroundBottomStartColor;
        this.backgroundBottomEndColor = backgroundBottomEndColor;
        this.bottomLogoTintColor = bottomLogoTintColor;
        this.bottomLogoAlpha = bottomLogoAlpha;
        this.showHeader = showHeader;
        this.showSubheader = showSubheader;
    }

    @JsonProperty("background_bottom_end_color")
    public String getBackgroundBottomEndColor() {
        return backgroundBottomEndColor;
    }

    @JsonProperty("background_bottom_start_color")
    public String getBackgroundBottomStartColor() {
        return backgroundBottomStartColor;
    }

    @JsonProperty("background_end_color")
    public String getBackgroundEndColor() {
        return backgroundEndColor;
    }

    @JsonProperty("background_guideline_percent")
    public float getBackgroundGuidelinePercent() {
        return backgroundGuidelinePercent;
    }

    @JsonProperty("background_start_color")
    public String getBackgroundStartColor() {
        return backgroundStartColor;
    }

    @JsonProperty("background_type")
    public TemplatesConfigs.BackgroundType getBackgroundType() {
        return backgroundType;
    }

    @JsonProperty("bottom_background_guideline_percent")
    public float getBottomBackgroundGuidelinePercent() {
        return bottomBackgroundGuidelinePercent;
    }

    @JsonProperty("bottom_logo_alpha")
    public Float getBottomLogoAlpha() {
        return bottomLogoAlpha;
    }

    @JsonProperty("bottom_logo_tint_color")
    public String getBottomLogoTintColor() {
        return bottomLogoTintColor;
    }

    /**
     * Resolves the layout on every call rather than caching it, so the result always comes from
     * the current application resources.
     */
    public int getLayoutId() {
        Resources resources = ViaRiderApplication.getInstance().getResources();
        // TextUtils.isEmpty treats both null and the empty string as unset, and both lead to the
        // template fallback below.
        if (!TextUtils.isEmpty(layoutName)) {
            // getIdentifier looks the name up at runtime among this app package's layouts. It
            // returns 0 when no layout has that name, for example when the JSON holds a misspelled
            // name; in that case the template fallback is not reached, and 0 is what comes back.
            return resources.getIdentifier(this.layoutName, "layout",
                    ViaRiderApplication.getInstance().getPackageName());
        }

        // Bundled default, used only when no layout name was configured.
        return R.layout.onboarding_template_layout;
    }

    @JsonProperty("top_section_percent")
    public float getTopSectionPercent() {
        return topSectionPercent;
    }

    @JsonProperty("show_custom_background")
    public boolean showCustomBackground() {
        return showCustomBackground;
    }

    @JsonProperty("show_onboarding_header")
    public boolean showHeader() {
        // The null check must come first, or unboxing a null would throw. Example: key absent
        // gives null, so true; explicit true gives true; explicit false gives false.
        return showHeader == null || showHeader;
    }

    @JsonProperty("show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }

    @JsonProperty("show_onboarding_subheader")
    public boolean showSubheader() {
        // Same rule as showHeader: only an explicit false hides the subheader.
        return showSubheader == null || showSubheader;
    }
}
