/*
 * A LinearLayout button for one payment method that is added with a single tap rather than an
 * inline form. The PaymentMethodInfo constructor first runs the four-argument constructor, which
 * inflates the layout and finds the container, logo and label, then wires clicks to report the
 * method's PaymentMethodType, tags the view with the type's enum name, applies background, logo
 * and label from PaymentMethodIcons, and sets a TalkBack description. The public setters hide the
 * logo or label instead of showing empty content when given a zero resource or empty text.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.ImageLoader;

public class AddPaymentMethodButton extends LinearLayout {
    private LinearLayout buttonContainer;
    private ImageView logoView;
    private CustomTextView labelView;

    static {
        ViaLogger.getLogger(AddPaymentMethodButton.class);
    }

    public AddPaymentMethodButton(@NonNull Context context, @NonNull PaymentMethodInfo paymentMethodInfo, @Nullable ActionCallback<PaymentMethodType> clickListener) {
        // Delegating first guarantees the child views exist before setPaymentMethod below uses
        // them.
        this(context, null, 0, 0);

        // With a null clickListener the view is still clickable but a tap does nothing.
        this.setOnClickListener((view) -> {
            if (clickListener != null) {
                clickListener.call(paymentMethodInfo.getPaymentMethodType());
            }
        });

        // The tag is the enum constant's name, e.g. PaymentMethodType.PAYPAL gives "PAYPAL".
        setTag(paymentMethodInfo.getPaymentMethodType().name());

        setPaymentMethod(paymentMethodInfo);

        // The method name is inserted into the localized "select payment method" format string.
        String paymentMethodName = String.format(context.getString(R.string.talkback_select_payment_method), paymentMethodInfo.getName());
        // PAYPAL, VOUCHER, GENERIC_PAYMENT_METHOD and WALLET are announced as links; every other
        // type is announced as a button through AccessibilityUtils.
        switch (paymentMethodInfo.getPaymentMethodType()) {
            case PAYPAL:
            case VOUCHER:
            case GENERIC_PAYMENT_METHOD:
            case WALLET:
                setContentDescription(context.getString(R.string.talkback_link, paymentMethodName));
                break;
            default:
                setContentDescription(paymentMethodName);
                AccessibilityUtils.changeTalkBackViewClassNameToButton(this);
                break;
        }
    }

    public AddPaymentMethodButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.add_payment_method_button, this);

        buttonContainer = findViewById(R.id.llAddPmButton);
        logoView = findViewById(R.id.ivAddPmLogo);
        labelView = findViewById(R.id.tvAddPmText);
    }

    //region Public API
    public void setIcon(@DrawableRes int iconRes, String iconUrl) {
        // A zero resource hides the logo even when a URL is given; otherwise the URL is loaded
        // into the logo with iconRes as the placeholder.
        if (iconRes != 0) {
            ImageLoader.loadWithPlaceholder(iconUrl, iconRes, logoView);
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }
    }

    public void setLabel(@Nullable String labelText, @ColorRes int labelColor) {
        // Text and colour are both required: a missing one hides the label.
        if (TextUtils.isEmpty(labelText) || labelColor == 0) {
            labelView.setVisibility(GONE);
        } else {
            labelView.setText(labelText);
            labelView.setTextColor(ContextCompat.getColor(getContext(), labelColor));
            labelView.setVisibility(VISIBLE);
        }
    }

    public void setButtonBackground(@DrawableRes int backgroundRes) {
        // Zero keeps whatever background the container already has.
        if (backgroundRes != 0) {
            buttonContainer.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * All three visuals come from PaymentMethodIcons lookups on the same PaymentMethodInfo, so
     * calling this again with another method replaces them together.
     */
    public void setPaymentMethod(@NonNull PaymentMethodInfo paymentMethodInfo) {
        setButtonBackground(PaymentMethodIcons.getButtonIcon(paymentMethodInfo));
        setIcon(PaymentMethodIcons.getLogoIcon(paymentMethodInfo), paymentMethodInfo.getLargeIconUrl());
        setLabel(PaymentMethodIcons.getOptionalName(paymentMethodInfo), PaymentMethodIcons.getTextColor(paymentMethodInfo));
    }
    //endregion
}
