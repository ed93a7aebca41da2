package via.rider.model;

import androidx.annotation.Nullable;

import com.mparticle.AttributionResult;

/**
 * Sticky event with the deeplink attribution result; the result is null when attribution failed,
 * and clicked tells whether the app was opened from a deeplink click.
 */
public class MParticleDeeplink {

    @Nullable
    private final AttributionResult result;
    private final boolean clicked;

    public MParticleDeeplink(@Nullable AttributionResult result, boolean clicked) {
        this.result = result;
        this.clicked = clicked;
    }

    @Nullable
    public AttributionResult getResult() {
        return result;
    }

    public boolean isClicked() {
        return clicked;
    }
}
