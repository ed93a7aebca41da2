package via.rider.configurations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Layout templates of the onboarding and splash screens.
 */
public class TemplatesConfigs implements Serializable {

    /**
     * How the onboarding background is painted.
     */
    public enum BackgroundType {
        /**
         * Only "solid" and "gradient" map to constants. With default Jackson settings, any other
         * string fails to parse.
         */
        @JsonProperty("solid")
        SOLID,
        @JsonProperty("gradient")
        GRADIENT
    }

    @JsonProperty("onboarding")
    private OnboardingConfigs onboarding;

    @JsonProperty("splash")
    private SplashConfigs splash;

    public OnboardingConfigs getOnboarding() {
        return onboarding;
    }

    public SplashConfigs getSplash() {
        return splash;
    }
}
