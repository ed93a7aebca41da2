package via.rider.model;

import androidx.annotation.Nullable;

import com.mparticle.AttributionResult;

/**
 * Posted sticky on the event bus once mParticle's attribution answers: the attribution result
 * (null on error) and whether it came from a clicked link.
 */
public class MParticleDeeplink {

    /**
     * Null when attribution failed; check before reading it.
     */
    @Nullable
    private final AttributionResult attributionResult;
    /**
     * False when the result did not come from a clicked link.
     */
    private final boolean clicked;

    public MParticleDeeplink(@Nullable AttributionResult attributionResult, boolean clicked) {
        this.attributionResult = attributionResult;
        this.clicked = clicked;
    }

    @Nullable
    public AttributionResult getAttributionResult() {
        return attributionResult;
    }

    public boolean isClicked() {
        return clicked;
    }
}
