/*
 * Maps a payment method to drawable and color resource ids. The methods taking a PaymentMethodInfo
 * check isGenericPaymentMethod first, so that flag wins over the type. They then switch on the
 * method type, and the WALLET type is split further by provider type. Cases with no mapping return
 * 0, which is never a valid resource id, so callers have to treat 0 as no resource.
 */
package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.frontend.entity.card.CreditCardType;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;

public final class PaymentMethodIcons {

    @DrawableRes
    public static int getButtonIcon(@NonNull PaymentMethodInfo paymentMethodInfo) {
        if (paymentMethodInfo.isGenericPaymentMethod()) {
            return R.drawable.bg_cash_button;
        } else {
            // Switching on an enum throws NullPointerException when getPaymentMethodType returns
            // null.
            switch (paymentMethodInfo.getPaymentMethodType()) {
                case OPAL_PAY:
                    return R.drawable.bg_opal_pay_button;
                case PAYPAL:
                    return R.drawable.bg_pay_pal_button;
                case NRCC:
                return R.drawable.bg_debit_button;
                case CASH:
                case GENERIC_PAYMENT_METHOD:
                    return R.drawable.bg_cash_button;
                case GOOGLE_PAY:
                    return R.drawable.bg_google_pay_button;
                case WALLET:
                    return paymentMethodInfo.getPaymentProviderType() == PaymentProviderType.OPAL_CONNECT ?
                            R.drawable.bg_pay_pal_button : 0;
                default:
                    return 0;
            }
        }
    }

    @DrawableRes
    public static int getLogoIcon(@NonNull PaymentMethodInfo paymentMethodInfo) {
        if (paymentMethodInfo.isGenericPaymentMethod()) {
            return R.drawable.ic_card_generic_payment_light;
        } else {
            switch (paymentMethodInfo.getPaymentMethodType()) {
                case OPAL_PAY:
                    return R.drawable.ic_opal_pay_btn_logo;
                case PAYPAL:
                    return R.drawable.ic_pay_pal_btn_logo;
                case GENERIC_PAYMENT_METHOD:
                    return R.drawable.ic_card_generic_payment_light;
                case CASH:
                    return R.drawable.ic_cash_btn_logo;
                case NRCC:
                    return R.drawable.ic_card_debit_btn_logo;
                case GOOGLE_PAY:
                    return R.drawable.ic_google_pay_btn_logo;
                case WALLET:
                    return getWalletIcon(paymentMethodInfo.getPaymentProviderType());
                default:
                    return 0;
            }
        }
    }

    @Nullable
    public static String getOptionalName(@NonNull PaymentMethodInfo paymentMethodInfo) {
        if (paymentMethodInfo.isGenericPaymentMethod() ||
                PaymentMethodType.CASH.equals(paymentMethodInfo.getPaymentMethodType()) ||
                PaymentMethodType.NRCC.equals(paymentMethodInfo.getPaymentMethodType()) ||
                PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodInfo.getPaymentMethodType())) {

            return paymentMethodInfo.getName();
        }

        return null;
    }

    @ColorRes
    public static int getTextColor(@NonNull PaymentMethodInfo paymentMethodInfo) {
        if (paymentMethodInfo.isGenericPaymentMethod() ||
                PaymentMethodType.CASH.equals(paymentMethodInfo.getPaymentMethodType()) ||
                PaymentMethodType.GENERIC_PAYMENT_METHOD.equals(paymentMethodInfo.getPaymentMethodType())) {

            return R.color.white;

        } else if (PaymentMethodType.NRCC.equals(paymentMethodInfo.getPaymentMethodType())) {

            return R.color.colorPrimary;
        }

        return 0;
    }

    @DrawableRes
    public static int getDarkIcon(@NonNull PaymentMethodType paymentMethodType, PaymentProviderType paymentProviderType) {
        switch (paymentMethodType) {
            case VENMO:
                return R.drawable.ic_card_venmo_dark;
            case SEPA:
                return R.drawable.ic_card_sepa_dark;
            case NRCC:
                return R.drawable.ic_card_debit_dark;
            case PAYPAL:
                return R.drawable.ic_card_pay_pal_dark;
            case VOUCHER:
                return R.drawable.ic_card_voucher_dark;
            case APPLE_PAY:
                return R.drawable.ic_card_apple_pay_dark;
            case OPAL_PAY:
                return R.drawable.ic_card_opal_pay_dark;
            case GOOGLE_PAY:
                return R.drawable.ic_card_google_pay_dark;
            case VAULTED_CREDIT_CARD:
                return R.drawable.ic_card_default_dark;
            case CREDIT_CARD:
                return R.drawable.ic_card_cc_dark;
            case CASH:
                return R.drawable.ic_card_cash_dark;
            case GENERIC_PAYMENT_METHOD:
                return R.drawable.ic_card_generic_payment_dark;
            case WALLET:
                return paymentProviderType == PaymentProviderType.GENERIC_WALLET ?
                        R.drawable.ic_card_generic_wallet_dark : R.drawable.ic_card_opal_connect_dark;
            default:
                return 0;
        }
    }

    @DrawableRes
    public static int getCardIcon(CreditCardType creditCardType) {
        switch (creditCardType) {
            case AMEX:
                return R.drawable.ic_card_amex_dark;
            case DISCOVER:
                return R.drawable.ic_card_discover_dark;
            case MASTER_CARD:
                return R.drawable.ic_card_master_dark;
            case VISA:
                return R.drawable.ic_card_visa_dark;
            case JCB:
                return R.drawable.ic_card_jcb_dark;
            default:
                return R.drawable.ic_card_default_dark;
        }
    }

    private static int getWalletIcon(PaymentProviderType paymentProviderType) {
        // Only OPAL_CONNECT has an icon; every other provider returns 0, and a null provider
        // throws from the switch.
        switch (paymentProviderType) {
            case OPAL_CONNECT:
                return R.drawable.ic_card_opal_connect_dark;
        }

        return 0;
    }
}
