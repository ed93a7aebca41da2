/*
 * Map zoom button that remembers which framing a proposal view should use. Changing the type swaps
 * the button's icon and its spoken description to match. The description is read from the app's
 * localized resources at the time of the call.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.model.ProposalZoomType;

public class ProposalZoomButton extends ResizableImageView {
    /**
     * The default matches neither icon until a type is set, because the constructor does not apply
     * this value to the image.
     */
    private ProposalZoomType zoomType = ProposalZoomType.ORIGIN_DESTINATION;

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProposalZoomType getZoomType() {
        return this.zoomType;
    }

    @Deprecated
    public void setZoomType(@NonNull ProposalZoomType type) {
        setProposalZoomType(type);
    }

    public void setProposalZoomType(@NonNull ProposalZoomType type) {
        // The type is stored before the switch, so getZoomType returns it even if it matches no
        // case below.
        this.zoomType = type;

        switch (type) {
            case ORIGIN_DESTINATION:
                setImageResource(R.drawable.bg_focus_map_btn_selector);
                this.setContentDescription(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_proposal_zoom_origin_pickup));
                break;
            case ORIGIN_PICKUP:
                setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                this.setContentDescription(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_proposal_zoom_origin_destination));
                break;
        }
    }
}
