/*
 * Holds the splash screen's layout choice and two display flags, set by Jackson. getLayoutId
 * resolves a configured layout name to a resource id each time it is called; when no name is
 * configured, it returns the bundled splash template.
 */
package via.rider.configurations;

import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hall.georgia.R;

import java.io.Serializable;

import via.rider.ViaRiderApplication;

public class SplashConfigs implements Serializable {

    private String layoutName;
    private boolean showOptionalSeparator;
    /**
     * Like showOptionalSeparator, this is false when its JSON key is absent.
     */
    private boolean hasPulsingAnimation;

    @JsonCreator
    public SplashConfigs(@JsonProperty("layout_name") String layoutName,
                         @JsonProperty("show_optional_separator") boolean showOptionalSeparator,
                         @JsonProperty("has_pulsing_animation") boolean hasPulsingAnimation) {
        this.layoutName = layoutName;
        this.showOptionalSeparator = showOptionalSeparator;
        this.hasPulsingAnimation = hasPulsingAnimation;

    }

    public int getLayoutId() {
        Resources resources = ViaRiderApplication.getInstance().getResources();
        // Null or empty names use the template. A non-empty name with no matching layout makes
        // getIdentifier return 0 rather than the template.
        if (!TextUtils.isEmpty(layoutName)) {
            return resources.getIdentifier(this.layoutName, "layout",
                    ViaRiderApplication.getInstance().getPackageName());
        }

        return R.layout.splash_template_layout;
    }

    @JsonProperty("has_pulsing_animation")
    public boolean hasPulsingAnimation() {
        return hasPulsingAnimation;
    }

    @JsonProperty("show_optional_separator")
    public boolean showOptionalSeparator() {
        return showOptionalSeparator;
    }
}
