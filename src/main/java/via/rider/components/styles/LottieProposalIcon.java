/*
 * Animated kind of proposal icon. It pairs an asset file name with a drawable resource ID.
 */
package via.rider.components.styles;

import androidx.annotation.DrawableRes;

import java.io.IOException;
import java.util.Arrays;

import via.rider.ViaRiderApplication;

public class LottieProposalIcon implements ProposalIcon {

    private String animationFileName;
    private int drawableId = 0;

    public LottieProposalIcon(String animationFileName, @DrawableRes int drawableId) {
        this.animationFileName = animationFileName;
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getAnimationFileName() {
        return animationFileName;
    }

    /**
     * Lists the top level of the app's assets and looks for an exact match of the file name. A
     * null listing, a missing name or an IOException all give false.
     */
    public boolean isAnimationAvailable() {
        boolean isAnimationAvailable = false;
        try {
            String[] list = ViaRiderApplication.getInstance().getResources().getAssets().list("");
            if (list != null && Arrays.asList(list).contains(getAnimationFileName())) {
                isAnimationAvailable = true;
            }
        } catch (IOException e) {
            isAnimationAvailable = false;
        }
        return isAnimationAvailable;
    }
}
