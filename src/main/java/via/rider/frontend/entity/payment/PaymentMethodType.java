/*
 * Lists the payment method kinds the app knows. Each pairs a backend numeric code, stored as a
 * string, with a display string resource, a logo drawable and two flags. Jackson writes a constant
 * as the integer from getServerType and reads one back through forValue(JsonNode), which matches
 * the node's text against each code. So WALLET goes out as 10, and an input of 10 or "10" maps
 * back to WALLET.
 */
package via.rider.frontend.entity.payment;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import hall.georgia.R;

import java.io.Serializable;

import via.rider.infra.logging.ViaLogger;

public enum PaymentMethodType implements Serializable {

    CREDIT_CARD("0", R.string.cc_credit_card, R.drawable.ic_card_default_dark, true, false),
    GOOGLE_PAY("1", R.string.cc_google_pay, R.drawable.ic_card_google_pay_dark, false, true),
    APPLE_PAY("2", R.string.cc_apple_pay, R.drawable.ic_card_apple_pay_dark, false, false),
    PAYPAL("3", R.string.cc_pay_pal, R.drawable.ic_card_pay_pal_dark, false, false),
    VENMO("4", R.string.cc_venmo, R.drawable.ic_card_venmo_dark, false, false),
    OPAL_PAY("5", R.string.cc_opal_pay, R.drawable.ic_card_opal_pay_dark, false, false),
    CASH("6", R.string.cc_cash, R.drawable.ic_card_cash_dark, false, false),
    VAULTED_CREDIT_CARD("7", R.string.cc_vaulted_credit, R.drawable.ic_card_default_dark, true, false),
    VOUCHER("8", R.string.cc_voucher, R.drawable.ic_card_voucher_dark, true, false),
    WALLET("10", R.string.cc_opal_connect, R.drawable.ic_card_opal_connect_dark, true, false),
    SEPA("11", R.string.cc_sepa, R.drawable.ic_card_sepa_dark, true, false),
    NRCC("12", R.string.non_tokenized_pm_name, R.drawable.ic_card_debit_dark, false, true),
    GENERIC_PAYMENT_METHOD("13", R.string.non_tokenized_pm_name, R.drawable.ic_card_generic_payment_dark, false, false);

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentMethodType.class);
    /**
     * Backend code that isSameServerName compares as text. It must parse as an int for
     * getServerType to return it rather than 0.
     */
    private String mServerName;
    @StringRes
    private int mPaymentMethodName;
    @DrawableRes
    private int mPaymentMethodLogo;
    private boolean mIsExpandable;
    private boolean mIsNoncePaymentRequired;

    @JsonIgnore
    PaymentMethodType(String serverName, @StringRes int paymentMethodName, @DrawableRes int paymentMethodLogo,
                      boolean isExpandable, boolean isNoncePaymentRequired) {
        mServerName = serverName;
        mPaymentMethodName = paymentMethodName;
        mPaymentMethodLogo = paymentMethodLogo;
        mIsExpandable = isExpandable;
        mIsNoncePaymentRequired = isNoncePaymentRequired;
    }

    @JsonCreator
    @Nullable
    public static PaymentMethodType forValue(JsonNode node) {
        for (PaymentMethodType paymentMethodType : values()) {
            // A null input or JSON null fails this check for every constant, so the loop ends and
            // null is returned. A code that matches no constant also yields null.
            if (node != null && !(node instanceof NullNode) && paymentMethodType.isSameServerName(node.asText())) {
                return paymentMethodType;
            }
        }
        return null;
    }

    private boolean isSameServerName(String id) {
        return mServerName.equals(id);
    }

    @DrawableRes
    public int getPaymentMethodLogo() {
        return mPaymentMethodLogo;
    }

    @StringRes
    public int getPaymentMethodName() {
        return mPaymentMethodName;
    }

    public String getServerName() {
        return mServerName;
    }

    @JsonValue
    public int getServerType() {
        // Starts at 0, so a code that is not an integer is logged and written as 0 instead of
        // throwing.
        int result = 0;
        try {
            result = Integer.parseInt(mServerName);
        } catch (Exception e) {
            LOGGER.error("Can't parse " + mServerName + " to int", e);
        }
        return result;
    }

    public boolean isExpandable() {
        return mIsExpandable;
    }

    public boolean isNoncePaymentRequired() {
        return mIsNoncePaymentRequired;
    }

    /**
     * Changes the flag on the shared enum constant, so the new value holds for every user of that
     * constant in the process.
     */
    public void setExpandable(boolean value) {
        mIsExpandable = value;
    }

    @JsonIgnore
    @Nullable
    public static PaymentMethodType forValue(String id) {
        for (PaymentMethodType paymentMethodType : values()) {
            if (paymentMethodType.isSameServerName(id)) {
                return paymentMethodType;
            }
        }
        return null;
    }
}
