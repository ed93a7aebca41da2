/*
 * Lookup tables of resource ids for showing a ride proposal. SuggestedProposalStyle gives a
 * proposal's icon, pickup and dropoff detail icons, text colour and circle colour, and
 * ConfirmProposalButtonStyle gives the confirm button's label, background and text colour. Callers
 * pick an entry and read its getters. Pickup and dropoff icons stored as 0 are filled in from
 * platform configuration when read.
 */
package via.rider.components.styles;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import hall.georgia.R;
import via.rider.managers.PlatformConfigManager;

public final class ProposalStyle {

    /**
     * This enum class initializes the proposal style.
     *
     */
    public enum SuggestedProposalStyle {
        /**
         * Arguments are icon, pickup detail icon, dropoff detail icon, text colour and circle
         * colour; an icon id of 0 means the platform default.
         */
        VIA_PROPOSAL(new DrawableProposalIcon(R.drawable.ic_proposal),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        EVIA_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_evia),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        FLEX_PROPOSAL(new DrawableProposalIcon(R.drawable.ic_proposal),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        /**
         * Express-style entries carry their own pickup and dropoff icons, so neither getter falls
         * back for them.
         */
        VIA_EXPRESS_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_via_express),
                R.drawable.ic_pu_via_express, R.drawable.ic_do_via_express, R.color.proposal_text,
                R.color.colorPrimary),
        AIRPORT_EXPRESS_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_via_airport_express),
                R.drawable.ic_pu_via_express, R.drawable.ic_do_via_express, R.color.proposal_text,
                R.color.colorPrimary),
        /**
         * Only the pickup icon is set here, so getDropoffIconId returns the platform default for
         * this entry.
         */
        SHARED_TAXI_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_shared_taxi),
                R.drawable.ic_pu_details_st, 0, R.color.proposal_text, R.color.shared_taxi_yellow),
        VIA_EXPRESS_PROPOSAL_BETA(new DrawableProposalIcon(R.drawable.proposal_via_express_beta),
                R.drawable.ic_pu_via_express, R.drawable.ic_do_via_express, R.color.proposal_text,
                R.color.colorPrimary),
        SHARED_TAXI_PROPOSAL_BETA(new DrawableProposalIcon(R.drawable.proposal_shared_taxi_beta),
                R.drawable.ic_pu_details_st, 0, R.color.proposal_text, R.color.shared_taxi_yellow),
        /**
         * This entry and VIA_PRIVATE_PROPOSAL_BETA use a LottieProposalIcon built from a JSON file
         * name and a drawable id; every other entry uses a DrawableProposalIcon.
         */
        VIA_PRIVATE_PROPOSAL(new LottieProposalIcon("lottie_private_proposal.json", R.drawable.proposal_via_private),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        VIA_PRIVATE_PROPOSAL_BETA(new LottieProposalIcon("lottie_private_proposal_new.json",
                R.drawable.proposal_via_private_new), 0, 0, R.color.proposal_text,
                R.color.colorPrimary),
        VIA_EXPRESS_PROPOSAL_HWY(new DrawableProposalIcon(R.drawable.proposal_via_express_hwy),
                R.drawable.ic_pu_via_express, R.drawable.ic_do_via_express,
                R.color.proposal_text, R.color.colorPrimary),
        VIA_EXPRESS_PROPOSAL_BETA_HWY(new DrawableProposalIcon(R.drawable.proposal_via_express_beta_hwy),
                R.drawable.ic_pu_via_express, R.drawable.ic_do_via_express, R.color.proposal_text,
                R.color.colorPrimary),
        PUBLIC_TRANSPORT_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_bus),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_multi_leg),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        VIA_SHARED_PROPOSAL(new DrawableProposalIcon(R.drawable.ic_proposal_shared),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        VIA_WAV_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_via_wav),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        MULTI_PROVIDERS_PROPOSAL(new DrawableProposalIcon(R.drawable.proposal_multi_provider_leg),
                0, 0, R.color.proposal_text, R.color.colorPrimary),
        AUTONOMOUS_VEHICLE_PROPOSAL(new DrawableProposalIcon(R.drawable.ic_proposal_av),
                0, 0, R.color.proposal_text, R.color.colorPrimary);

        /**
         * Assigned once in the constructor; the getters read them unchanged.
         */
        private ProposalIcon proposalIcon;
        private int pickupIconId;
        private int dropoffIconId;
        /**
         * Every entry passes proposal_text here.
         */
        private int proposalTextColor;
        /**
         * The two shared taxi entries use shared_taxi_yellow; all others use colorPrimary.
         */
        private int circleColorId;

        private SuggestedProposalStyle(ProposalIcon proposalIcon,
                                                     @DrawableRes int pickupIconId, @DrawableRes int dropoffIconId,
                                                     @ColorRes int proposalTextColor, @ColorRes int circleColorId) {
            this.proposalIcon = proposalIcon;
            this.pickupIconId = pickupIconId;
            this.dropoffIconId = dropoffIconId;
            this.proposalTextColor = proposalTextColor;
            this.circleColorId = circleColorId;
        }

        @ColorRes
        public int getCircleColorId() {
            return circleColorId;
        }

        @DrawableRes
        public int getDropoffIconId() {
            // 0 marks an entry with no icon of its own: SHARED_TAXI_PROPOSAL stores 0 here, so the
            // call below returns the platform's dropoff details icon, while VIA_EXPRESS_PROPOSAL
            // returns ic_do_via_express.
            if (dropoffIconId == 0) {
                return PlatformConfigManager.ProposalHelper.getDropoffDetailsIconResId();
            }
            return dropoffIconId;
        }

        @DrawableRes
        public int getPickupIconId() {
            // Same fallback as the dropoff icon: VIA_PROPOSAL stores 0 and gets the platform's
            // pickup details icon, while SHARED_TAXI_PROPOSAL gets ic_pu_details_st.
            if (pickupIconId == 0) {
                return PlatformConfigManager.ProposalHelper.getPickupDetailsIconResId();
            }
            return pickupIconId;
        }

        public ProposalIcon getProposalIcon() {
            return proposalIcon;
        }

        @ColorRes
        public int getProposalTextColor() {
            return proposalTextColor;
        }
    }

    /**
     * Confirm button style per proposal kind, holding a label string, a background drawable and a
     * text colour.
     */
    public enum ConfirmProposalButtonStyle {
        VIA_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText),
        FLEX_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText),
        VIA_EXPRESS_PROPOSAL(R.string.confirm_proposal_generic, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText),
        /**
         * The only entry with the btn_book_ride_st background; its text colour is
         * proposal_btn_text_color.
         */
        SHARED_TAXI_PROPOSAL(R.string.confirm_proposal_taxi, R.drawable.btn_book_ride_st,
                R.color.proposal_btn_text_color),
        PREBOOKED_PROPOSAL(R.string.confirm_proposal_prebook, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText),
        /**
         * White text, unlike every other entry, which uses colorProposalButtonText or, for shared
         * taxi, proposal_btn_text_color.
         */
        VIA_SHARED_PROPOSAL(R.string.confirm_proposal_shared, R.drawable.btn_book_ride,
                R.color.white),
        PUBLIC_TRANSPORT_PROPOSAL(R.string.confirm_proposal_public_transport, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText),
        /**
         * The label is the show_route string rather than one of the confirm_proposal strings.
         */
        INTER_MODAL_PROPOSAL(R.string.show_route, R.drawable.btn_book_ride,
                R.color.colorProposalButtonText);

        /**
         * Set once by the constructor and only read by the getters below.
         */
        private int textId;
        private int proposalBtnBackgroundId;
        private int textColor;

        ConfirmProposalButtonStyle(@StringRes int textId,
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
}
