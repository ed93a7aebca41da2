/*
 * Shows the rider's payment method on a profile screen. bindViews looks up the card icon, card
 * name, card info, corporate name and content-container views inside payment_component, and the
 * public setters then change their text, visibility or alpha. Every field starts null, so the
 * setters depend on bindViews having run first. In guest mode the payment content is widened to
 * fill its parent.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.components.BaseProfilePaymentView;
import via.rider.components.CustomTextView;

public class ProfilePaymentView extends BaseProfilePaymentView {

    private ImageView creditCardIcon2;
    private CustomTextView creditCardNameView;
    private CustomTextView creditCardInfoView;
    private CustomTextView corporateCCNameView;
    private View paymentContent;

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the icon's clickability and the alpha of the icon and the info text follow the flag.
     * The card name view keeps its look either way.
     */
    public void setCreditCardEnabled(boolean enabled) {
        creditCardIcon2.setClickable(enabled);
        creditCardIcon2.setAlpha(enabled ? RiderConsts.fullAlpha : RiderConsts.lowAlpha);
        creditCardInfoView.setAlpha(enabled ? RiderConsts.fullAlpha : RiderConsts.lowAlpha);
    }

    /**
     * The corporate type takes precedence over card details. For example, corporate=true with
     * details=true shows only the corporate name. Corporate=false with details=true shows both the
     * card name and the card info. Corporate=false with details=false shows only the info.
     */
    public void setPaymentVisibility(boolean isCorporatePaymentType, boolean isCCDetailsEnabled) {
        corporateCCNameView.setVisibility(isCorporatePaymentType ? VISIBLE : GONE);
        creditCardNameView.setVisibility(isCCDetailsEnabled && !isCorporatePaymentType ? VISIBLE : GONE);
        creditCardInfoView.setVisibility(isCorporatePaymentType ? GONE : VISIBLE);
    }

    public void setCreditCardNameVisible(boolean visible) {
        creditCardNameView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        creditCardInfoView = (CustomTextView) findViewById(R.id.tvProfileCCInfo);
        corporateCCNameView = (CustomTextView) findViewById(R.id.tvCCName);
        paymentContent = findViewById(R.id.flPaymentContent);
        creditCardIcon2 = (ImageView) findViewById(R.id.ivProfileCC);
        creditCardNameView = (CustomTextView) findViewById(R.id.tvProfileCCName);
    }

    public void setCorporateCCName(@Nullable String ccName) {
        corporateCCNameView.setText(ccName);
    }

    public void setCreditCardIconVisibility(int visibility) {
        creditCardIcon.setVisibility(visibility);
    }

    public void setCreditCardInfo(@Nullable String ccInfo) {
        creditCardInfoView.setText(ccInfo);
    }

    public void setCreditCardName(@Nullable String ccName) {
        creditCardNameView.setText(ccName);
    }

    @Override
    public void setGuestMode(boolean isGuest) {
        super.setGuestMode(isGuest);
        if (isGuest) {
            paymentContent.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        } else {
            paymentContent.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }
}
