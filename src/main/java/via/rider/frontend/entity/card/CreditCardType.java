package via.rider.frontend.entity.card;

import androidx.annotation.StringRes;

import hall.georgia.R;

/**
 * The brand of a credit card, with the name shown for it.
 */
public enum CreditCardType {
    /**
     * Jackson matches these constants by name, so each name must equal the server's value. The
     * string resource is used only for display.
     */
    VISA(R.string.card_name_visa),
    MASTER_CARD(R.string.card_name_master_card),
    AMEX(R.string.card_name_amex),
    DISCOVER(R.string.card_name_discover),
    JCB(R.string.card_name_jcb),
    UNKNOWN(R.string.card_name_unknown);

    @StringRes
    private final int cardNameId;

    CreditCardType(int cardNameId) {
        this.cardNameId = cardNameId;
    }

    @StringRes
    public int getCardNameId() {
        return cardNameId;
    }
}
