/*
 * Static-image kind of proposal icon, holding one drawable resource ID that is set at
 * construction.
 */
package via.rider.components.styles;

import androidx.annotation.DrawableRes;

public class DrawableProposalIcon implements ProposalIcon {

    @DrawableRes
    private int drawableId;

    public DrawableProposalIcon(@DrawableRes int drawableId) {
        this.drawableId = drawableId;
    }

    @DrawableRes
    public int getDrawableId() {
        return drawableId;
    }
}
