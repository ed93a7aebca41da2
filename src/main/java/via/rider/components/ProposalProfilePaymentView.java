/*
 * Row under a ride proposal that shows a rider profile and the payment method, with click hooks
 * and progress indicators for each part. The parent address view supplies this layout resource and
 * calls initViews, which looks up the children and hides the divider. Two calls decide where the
 * payment card icons go: applyLayoutMode, which depends on whether there are multiple riders, and
 * setSchedulerButtonVisible. Each one reads the state the other one writes and both apply the same
 * rule, so the call that runs last decides the alignment.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.map.BaseAddressView;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;

public class ProposalProfilePaymentView extends BaseAddressView {
    private static final ViaLogger logger = ViaLogger.getLogger(ProposalProfilePaymentView.class);

    private LinearLayout profileContainer;
    private CustomTextView profileName;
    private ImageView profileIcon;
    private ImageView profileProgress;

    private RelativeLayout paymentMethodView;
    private LinearLayout cardIconsHolder;
    private CustomTextView paymentMethodName;
    private CustomTextView paymentMethodInfo;
    private ImageView primaryPaymentLogo;
    private ImageView secondaryPaymentLogo;
    private ImageView paymentMethodsProgress;

    private CustomTextView payingWithLabel;
    private CustomTextView paidByLabel;

    private View divider;

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A weight of 0 is what setSchedulerButtonVisible sets while the scheduler button is visible;
     * in that state the payment area wraps its content instead of filling the row.
     */
    private boolean isPaymentMethodWeightless() {
        return ((LinearLayout.LayoutParams) paymentMethodView.getLayoutParams()).weight == 0.f;
    }

    @Override
    protected void initViews() {
        super.initViews();
        profileContainer = (LinearLayout) findViewById(R.id.llProposalProfile);
        profileName = (CustomTextView) findViewById(R.id.tvProposalProfileName);
        profileIcon = (ImageView) findViewById(R.id.ivProposalProfileIcon);
        profileProgress = (ImageView) findViewById(R.id.ivProposalProfileProgress);
        paymentMethodView = (RelativeLayout) findViewById(R.id.rlProposalPaymentMethod);
        cardIconsHolder = (LinearLayout) findViewById(R.id.rlProposalPaymentCardIconsHolder);
        paymentMethodName = (CustomTextView) findViewById(R.id.tvProposalPaymentMethodName);
        paymentMethodInfo = (CustomTextView) findViewById(R.id.tvProposalPaymentMethodInfo);
        primaryPaymentLogo = (ImageView) findViewById(R.id.ivProposalPaymentMethodLogo);
        secondaryPaymentLogo = (ImageView) findViewById(R.id.ivProposalAdditionalPaymentMethodLogo);
        paymentMethodsProgress = (ImageView) findViewById(R.id.ivProposalPaymentMethodsProgress);
        payingWithLabel = (CustomTextView) findViewById(R.id.tvProposalPayingWithLabel);
        paidByLabel = (CustomTextView) findViewById(R.id.tvProposalPaidByLabel);
        divider = findViewById(R.id.divider);
        // The divider is always hidden for this component.
        divider.setVisibility(GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_payment_component;
    }

    public void loadPrimaryLogo(@DrawableRes int placeholder, String imageUrl) {
        // ImageLoader shows the placeholder drawable in the primary logo view while the image at
        // the URL loads.
        ImageLoader.loadWithPlaceholder(imageUrl, placeholder, primaryPaymentLogo);
    }

    public void setPayingWithState(boolean isVisible, @Nullable PaymentMethodType paymentMethodType) {
        // Google Pay gets its own label; every other type, including null, gets the generic one.
        final int labelId = PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType) ? R.string.proposal_paying_with_gpay_title
                : R.string.proposal_paying_with_title;
        payingWithLabel.setText(labelId);
        payingWithLabel.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setPaymentMethodsProgressVisible(boolean visible) {
        paymentMethodsProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCardIconsShouldAlignRight(boolean shouldAlignRight) {
        // Right alignment pins the icons to the parent's end edge; otherwise they follow the
        // paying-with label.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardIconsHolder.getLayoutParams();

        if (shouldAlignRight) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.END_OF);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.END_OF, R.id.tvProposalPayingWithLabel);
        }

        cardIconsHolder.setLayoutParams(params);
    }

    public void setPaymentMethodClickListener(final View.OnClickListener listener) {
        paymentMethodView.setOnClickListener(listener);
    }

    public void setPaymentMethodInfo(@Nullable final String info) {
        paymentMethodInfo.setText(info);
    }

    public void setPaymentMethodInfoVisible(final boolean visible) {
        paymentMethodInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymentMethodName(@Nullable final String name) {
        paymentMethodName.setText(name);
    }

    public void setPaymentMethodNameVisible(final boolean visible) {
        paymentMethodName.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPrimaryPaymentLogoVisible(boolean visible) {
        primaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPrimaryPaymentMethodLogo(@DrawableRes final int resId) {
        primaryPaymentLogo.setImageResource(resId);
    }

    public void setProfileClickListener(final View.OnClickListener listener) {
        profileContainer.setOnClickListener(listener);
    }

    public void setProfileIcon(@DrawableRes final int resId) {
        profileIcon.setImageResource(resId);
    }

    public void setProfileName(@Nullable final String name) {
        profileName.setText(name);

        // Tagging runs after the text is set, on the same view.
        ProfileUtils.tagProfileNameView(profileName);
    }

    public void setSchedulerButtonVisible(boolean visible) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paymentMethodView.getLayoutParams();
        // A visible scheduler button makes the payment area wrap its content with weight 0; a
        // hidden one gives it weight 1 so it fills the remaining width.
        params.weight = (visible) ? 0.f : 1.f;
        paymentMethodView.setLayoutParams(params);
        // The icons move to the right edge only when the scheduler button is hidden and the
        // profile container is not visible.
        setCardIconsShouldAlignRight(!visible && profileContainer.getVisibility() != VISIBLE);
    }

    public void setSecondaryPaymentLogoVisible(boolean visible) {
        secondaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondaryPaymentMethodLogo(@DrawableRes final int resId) {
        secondaryPaymentLogo.setImageResource(resId);
    }

    public void applyLayoutMode(boolean hasMultipleRiders) {
        profileContainer.setVisibility(hasMultipleRiders ? VISIBLE : GONE);
        // With several riders the profile container is shown and the payment content is aligned to
        // the end, next to it; otherwise the content starts at the left.
        paymentMethodView.setGravity(hasMultipleRiders ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);
        // The payment area is shown only when billing is configured. A later setPaidByVisible call
        // overrides this visibility.
        paymentMethodView.setVisibility(PlatformConfigManager.BillingHelper.hasBilling() ? VISIBLE : GONE);
        // This applies the same rule as setSchedulerButtonVisible, read from the current weight:
        // the icons go right when there is one rider and the payment area fills the row.
        setCardIconsShouldAlignRight(!hasMultipleRiders && !isPaymentMethodWeightless());
    }

    public void setProfileProgressVisible(boolean visible) {
        profileProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaidByVisible(boolean visible) {
        // The paid-by label and the payment area are always shown opposite to each other.
        paymentMethodView.setVisibility(visible ? GONE : VISIBLE);
        paidByLabel.setVisibility(visible ? VISIBLE : GONE);
    }
}
