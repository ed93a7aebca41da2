package via.rider.components.styles;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import hall.georgia.R;

/**
 * Text, background and text colour for the confirm button of each proposal type, all given as
 * resource IDs.
 */
public enum ProposalStyle$ConfirmProposalButtonStyle {
    VIA_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText),
    FLEX_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText),
    VIA_EXPRESS_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText),
    /**
     * Only shared taxi uses its own button background and text colour. Every other type shares
     * btn_book_ride.
     */
    SHARED_TAXI_PROPOSAL(R.string.confirm_proposal_taxi, R.drawable.btn_book_ride_st,
            R.color.proposal_btn_text_color),
    PREBOOKED_PROPOSAL(R.string.confirm_proposal_prebook, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText),
    VIA_SHARED_PROPOSAL(R.string.confirm_proposal_shared, R.drawable.btn_book_ride,
            R.color.white),
    PUBLIC_TRANSPORT_PROPOSAL(R.string.confirm_proposal_public_transport, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText),
    /**
     * Intermodal proposals use the route text on the button instead of a confirm label.
     */
    INTER_MODAL_PROPOSAL(R.string.show_route, R.drawable.btn_book_ride,
            R.color.colorProposalButtonText);

    private int textId;
    private int proposalBtnBackgroundId;
    private int textColor;

    ProposalStyle$ConfirmProposalButtonStyle(@StringRes int textId,
                                            @DrawableRes int proposalBtnBackgroundId, @ColorRes int textColor) {
        this.textId = textId;
        this.proposalBtnBackgroundId = proposalBtnBackgroundId;
        this.textColor = textColor;
    }

    @DrawableRes
    public int getProposalButtonBackgroundId() {
        return proposalBtnBackgroundId;
    }

    @ColorRes
    public int getTextColor() {
        return textColor;
    }

    @StringRes
    public int getTextId() {
        return textId;
    }
}
