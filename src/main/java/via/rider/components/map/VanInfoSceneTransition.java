package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * Transition between the scenes of the van info panel: views fade out, move, then fade in.
 */
public class VanInfoSceneTransition extends TransitionSet {

    public VanInfoSceneTransition() {
        // Sequential ordering runs the transitions one after another, in the order they are added
        // below. Reordering the additions changes what the rider sees.
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
