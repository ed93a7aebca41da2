package via.rider.analytics.preference;

import com.mparticle.MParticle;

import via.rider.tracking.BaseAnalyticsLog;

public class WavToggleEvent extends BaseAnalyticsLog {

    /**
     * @param active state of WAV filter
     * @param allowOnboardingWav reported as the promo flag
     */
    public WavToggleEvent(boolean active, boolean allowOnboardingWav) {
        // Boolean flags are reported as "Yes"/"No" strings, not true/false.
        getParameters().put("is_wav", active ? "Yes" : "No");
        // The onboarding flag is sent under the promo key, so dashboards read it as is_promo.
        getParameters().put("is_promo", allowOnboardingWav ? "Yes" : "No");
    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }

    @Override
    public String getName() {
        return "wav_toggle";
    }
}
