/*
 * Shows the rider's active subscription and lets them switch auto-renewal on or off. The host
 * passes data in through setSubscription and setBuyInfo, which may arrive before or after the view
 * exists. Each bind method returns early while the fragment is detached, and onViewCreated binds
 * everything again, including the subscription and buy info restored from saved state. Tapping the
 * info row slides a panel holding the checkbox in from the right edge, and the close arrow slides
 * it back out. A checkbox tap flips the box at once and then asks for confirmation: declining
 * flips it back, and confirming only asks the hosting RefreshListener to refresh.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import hall.georgia.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.RefreshListener;
import via.rider.components.AutofitTextView;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.purchase.BuySubscriptionInfo;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AccountManager;
import via.rider.managers.PlatformConfigManager;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DampedOscillatorInterpolator;
import via.rider.util.DialogUtils;
import via.rider.util.ImageLoader;
import via.rider.util.ProfileUtils;

public class ActiveSubscriptionFragment extends Fragment implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ActiveSubscriptionFragment.class);

    /**
     * Set in onAttach only when the host context implements RefreshListener and null otherwise, so
     * every use checks it for null.
     */
    private RefreshListener listener;

    private ProfilePaymentView paymentView;

    private CustomTextView titleText;

    private AutofitTextView expirationText;

    private AutofitTextView infoText;

    private CheckableImageView autoRenewCheckBox;

    private CustomTextView autoRenewCheckHeader;

    private CustomTextView autoRenewCheckDescription;

    private CustomTextView autoRenewInfoHeader;

    private CustomTextView autoRenewInfoDescription;

    private ImageView closeArrow;

    private RelativeLayout autoRenewInfoLayout;

    private RelativeLayout autoRenewCheckLayout;

    private CustomTextView purchasedText;

    private ImageView brandImage;

    private Subscription subscription;

    /**
     * Desired checkbox state, kept apart from the view so that a value set before the view exists
     * is applied by updateAutoRenewCheck in onViewCreated.
     */
    private boolean autoRenewChecked;

    private BuySubscriptionInfo buyInfo;

    /**
     * Width of the default display in pixels, measured in onAttach and used as the off-screen x
     * position that the auto-renew panel slides from and to.
     */
    private int screenWidth;

    /**
     * Progress overlay. While it is visible, checkbox taps are undone at once and no dialog opens.
     * It is also handed to the payment methods screen opener.
     */
    private View progressLayout;

    /**
     * Shows the info row underneath, then slides the check panel from x 0 to screenWidth over 300
     * ms, for example from 0 to 1080 on a 1080-pixel-wide screen. The info row becomes clickable
     * again, and the panel invisible, only when the animation ends or is cancelled, so the row
     * ignores taps until the slide finishes.
     */
    private void hideAutoRenewPanel() {
        autoRenewInfoLayout.setVisibility(View.VISIBLE);
        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", 0, screenWidth);
        hideAnimation.setDuration(300);
        hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimation.start();

        hideAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                autoRenewInfoLayout.setClickable(true);
                autoRenewCheckLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                autoRenewInfoLayout.setClickable(true);
                autoRenewCheckLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }

    /**
     * Leaves the already flipped checkbox as it is and only asks the host, if there is one, to
     * refresh.
     */
    private void onAutoRenewActivationConfirmed(DialogInterface dialog, int which) {
        logger.debug("Confirm autorenew activation");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * onClick flipped the box before showing the dialog, so declining flips it back to the state
     * it had before the tap.
     */
    private void onAutoRenewActivationDeclined(DialogInterface dialog, int which) {
        logger.debug("Decline autorenew activation");
        setAutoRenewChecked(!autoRenewCheckBox.isChecked());
    }

    private void onAutoRenewCancelConfirmed(DialogInterface dialog, int which) {
        logger.debug("Confirm autorenew cancellation");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Same undo as for a declined activation: the box had been on, was flipped off by the tap, and
     * is flipped back on here.
     */
    private void onAutoRenewCancelDeclined(DialogInterface dialog, int which) {
        logger.debug("Decline autorenew cancellation");
        setAutoRenewChecked(!autoRenewCheckBox.isChecked());
    }

    private void onPaymentMethodClicked(View v) {
        openPaymentProfile();
    }

    /**
     * Makes the view visible before the load starts and sets it to GONE if the load fails, so a
     * broken URL leaves no empty space. Skipped while the fragment is detached.
     */
    private void loadBrandImage(@Nullable String imageUrl, ImageView imageView) {
        if (!isAdded()) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.load(imageUrl, imageView, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(Drawable data) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(data.getCurrent());
            }

            @Override
            public void onLoadFailed() {
                logger.error("Couldn't load via-pass image");
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pushes autoRenewChecked into the checkbox, into the info row header (activated or
     * deactivated text) and into the TalkBack description. Needs the fragment attached to read
     * resources; onViewCreated calls it again so that an earlier setAutoRenewChecked still takes
     * effect.
     */
    private void updateAutoRenewCheck() {
        if (!isAdded()) {
            return;
        }
        autoRenewCheckBox.setChecked(autoRenewChecked);
        autoRenewInfoHeader.setText(getResources().getText(autoRenewChecked ? R.string.autorenew_is_activated: R.string.autorenew_is_deactivated));
        autoRenewCheckBox.setContentDescription(getString(autoRenewChecked ? R.string.talkback_click_to_disable_auto_review_disable : R.string.talkback_click_to_enable_auto_review));
    }

    /**
     * Copies each non-empty auto-renew text from buyInfo into its views; an empty or null text
     * keeps whatever the layout or an earlier call set. The subheader fills the descriptions in
     * both the info row and the check panel.
     */
    private void bindAutoRenewTexts() {
        if (!isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(buyInfo.getAutoRenewHeader())) {
            autoRenewInfoHeader.setText(buyInfo.getAutoRenewHeader());
        }
        if (!TextUtils.isEmpty(buyInfo.getAutoRenewHeaderInternal())) {
            autoRenewCheckHeader.setText(buyInfo.getAutoRenewHeaderInternal());
        }
        if (!TextUtils.isEmpty(buyInfo.getAutoRenewSubheader())) {
            autoRenewInfoDescription.setText(buyInfo.getAutoRenewSubheader());
            autoRenewCheckDescription.setText(buyInfo.getAutoRenewSubheader());
        }
    }

    /**
     * Needs both attachment and a view. A null subscription leaves the views unchanged. Otherwise
     * an empty title, expiration or info hides that text view and clears it, and an empty header
     * image URL hides the brand image.
     */
    private void bindSubscriptionDetails() {
        if (!isAdded() || getView() == null) {
            return;
        }
        if (subscription != null) {
            String title = subscription.getTitle();
            String expiration = subscription.getExpirationTerm();
            String info = subscription.getInfo();

            if (!TextUtils.isEmpty(subscription.getHeaderImageUrl())) {
                loadBrandImage(subscription.getHeaderImageUrl(), brandImage);
            } else {
                brandImage.setVisibility(View.GONE);
            }

            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleText.setText(TextUtils.isEmpty(title) ? "" : title);

            expirationText.setVisibility(TextUtils.isEmpty(expiration) ? View.GONE : View.VISIBLE);
            expirationText.setText(TextUtils.isEmpty(expiration) ? "" : expiration);

            infoText.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
            infoText.setText(TextUtils.isEmpty(info) ? "" : info);
        }
    }

    /**
     * Does nothing when the platform config hides auto-renew. The info row is hidden and made
     * unclickable before the slide, so it cannot be tapped again mid-animation. The panel then
     * moves from x screenWidth to 0 over 700 ms with a damped oscillation, for example from 1080
     * to 0.
     */
    private void showAutoRenewPanel() {
        if (!PlatformConfigManager.ViaPassHelper.shouldShowAutorenew()) {
            return;
        }
        float source = screenWidth;
        autoRenewCheckLayout.setVisibility(View.VISIBLE);
        autoRenewInfoLayout.setVisibility(View.INVISIBLE);
        autoRenewInfoLayout.setClickable(false);
        ObjectAnimator showAnimation = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", source, 0);
        showAnimation.setDuration(700);
        showAnimation.setInterpolator(new DampedOscillatorInterpolator());
        showAnimation.start();
    }

    /**
     * Reads the checkbox itself rather than autoRenewChecked, and answers false while the fragment
     * is detached.
     */
    public boolean isAutoRenewChecked() {
        if (!isAdded()) {
            return false;
        }
        return autoRenewCheckBox.isChecked();
    }

    /**
     * The display size is read only here, so the panel slides keep using the width measured at
     * attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RefreshListener) {
            listener = (RefreshListener) context;
        }
        WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAutoRenewInfo:
                showAutoRenewPanel();
                break;
            case R.id.ivCloseArrow:
                hideAutoRenewPanel();
                break;
            case R.id.ivCheckAutoRenew:
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                logger.debug("VIAPASS_DEBUG, click on autorenew");
                // The state before the tap decides which dialog appears; the box is flipped before
                // any dialog so the tap shows at once.
                boolean wasEnabled = autoRenewCheckBox.isChecked();
                setAutoRenewChecked(!autoRenewCheckBox.isChecked());
                AccountManager accountSettings = ViaRiderApplication.getInstance2().getAppSettings();
                // While the progress overlay is showing, the flip is reverted straight away and no
                // dialog opens.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    setAutoRenewChecked(!autoRenewCheckBox.isChecked());
                } else if (!wasEnabled) {
                    DialogUtils.showAlertWithTwoButtons(getActivity(), getString(R.string.viapass_autorenew_confirmation_text, accountSettings.getBuySubscriptionTitle()), getString(R.string.yes),
                            this::onAutoRenewActivationConfirmed,
                            getString(R.string.no),
                            this::onAutoRenewActivationDeclined, false);
                } else if (wasEnabled) {
                    DialogUtils.showAlertWithTwoButtons(getActivity(), getString(R.string.viapass_autorenew_cancellation_text, accountSettings.getBuySubscriptionTitle()), getString(R.string.yes),
                            this::onAutoRenewCancelConfirmed,
                            getString(R.string.no),
                            this::onAutoRenewCancelDeclined, false);
                } else if (listener != null){
                    listener.onRefresh();
                }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_subscription, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only buyInfo and subscription are saved; onViewCreated reads them back.
        outState.putSerializable("subscription_buy_info", buyInfo);
        outState.putSerializable("subscription", subscription);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values replace anything set earlier through setSubscription or setBuyInfo.
        if (savedInstanceState != null) {
            buyInfo =  (BuySubscriptionInfo) savedInstanceState.getSerializable("subscription_buy_info");
            subscription =  (Subscription) savedInstanceState.getSerializable("subscription");
        }

        paymentView = view.findViewById(R.id.profileActiveViaPassPaymentView);

        // Without billing, the divider and the payment view are hidden. With billing, the payment
        // row opens the payment methods screen only when a RefreshListener host was found.
        if (!PlatformConfigManager.BillingHelper.hasBilling()) {
            view.findViewById(R.id.profileDivider).setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.profileDivider).setVisibility(View.VISIBLE);
            if (listener != null) {
                paymentView.setPaymentMethodClickListener(this :: onPaymentMethodClicked);
            }
            paymentView.setProfilesSwitchable(false);
            setupPaymentView();
        }

        progressLayout = view.findViewById(R.id.progress_layout);
        brandImage = view.findViewById(R.id.ivBrand);

        titleText = view.findViewById(R.id.tvSubscriptionTitle);
        expirationText = view.findViewById(R.id.tvSubscriptionExpirationTerm);
        infoText = view.findViewById(R.id.tvSubscriptionInfo);

        autoRenewInfoLayout = view.findViewById(R.id.rlAutoRenewInfo);
        autoRenewInfoLayout.setOnClickListener(this);

        autoRenewCheckLayout = view.findViewById(R.id.rlAutoRenewCheck);
        autoRenewInfoHeader = view.findViewById(R.id.tvAutoRenewInfoHeader);
        autoRenewInfoDescription = view.findViewById(R.id.tvAutoRenewInfoDescription);

        autoRenewCheckBox = view.findViewById(R.id.ivCheckAutoRenew);
        autoRenewCheckBox.setOnClickListener(this);

        autoRenewCheckHeader = view.findViewById(R.id.tvAutoRenewCheckHeader);
        autoRenewCheckDescription = view.findViewById(R.id.tvAutoRenewCheckDescription);

        closeArrow = view.findViewById(R.id.ivCloseArrow);
        closeArrow.setOnClickListener(this);

        purchasedText = view.findViewById(R.id.tvPurchasedViaPass);
        AccountManager accountSettings = ViaRiderApplication.getInstance2().getAppSettings();
        purchasedText.setText(getString(R.string.viapass_purchased, accountSettings.getBuySubscriptionTitle()));

        // setLetterSpacing exists from API 21 onward; older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expirationText.setLetterSpacing(0.05f);
            autoRenewCheckDescription.setLetterSpacing(0.05f);
            infoText.setLetterSpacing(0.05f);
            autoRenewInfoDescription.setLetterSpacing(0.05f);
        }

        // Order matters here: updateAutoRenewCheck runs after bindAutoRenewTexts, so the info row
        // header ends up showing the activated or deactivated string rather than buyInfo's header.
        updateAutoRenewEnabled();
        bindAutoRenewTexts();
        updateAutoRenewCheck();
        bindSubscriptionDetails();
    }

    /**
     * Tells the payment methods screen whether the payment view is showing and hands it the
     * progress overlay. The host activity must be a ViaRiderActivity, because getActivity() is
     * cast to it.
     */
    public void openPaymentProfile() {
        ProfileUtils.openPaymentMethods((ViaRiderActivity) getActivity(),
                AccessFromScreenEnum.ViaPassActive, paymentView.getVisibility() == View.VISIBLE, progressLayout);
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
        bindSubscriptionDetails();
    }

    public void setAutoRenewChecked(boolean checked) {
        autoRenewChecked = checked;
        updateAutoRenewCheck();
    }

    public void setBuyInfo(BuySubscriptionInfo info) {
        buyInfo = info;
        bindAutoRenewTexts();
    }

    /**
     * Binds the payment view through ProfileUtils with fixed flags; onViewCreated calls it only
     * when billing is on.
     */
    public void setupPaymentView(){

        ProfileUtils.bindPersonaView(getContext(),
                paymentView,
                false,
                true,
                true,
                false);
    }

    /**
     * Shows or hides the first divider and the info row according to the platform config.
     * Separately, it enables the checkbox from the feature toggle and colors the check panel texts
     * green when enabled and gray when not. It calls getView() without a null check, so it needs
     * the view created as well as the fragment attached.
     */
    public void updateAutoRenewEnabled() {
        if (isAdded()) {
            boolean visible = PlatformConfigManager.ViaPassHelper.shouldShowAutorenew();
            int visibility = visible ? View.VISIBLE : View.GONE;
            getView().findViewById(R.id.firstDivider).setVisibility(visibility);
            autoRenewInfoLayout.setVisibility(visibility);
            int grayColor = ContextCompat.getColor(getContext(), R.color.auto_refill_description_disabled);
            int greenColor = ContextCompat.getColor(getContext(), R.color.ride_credit_autorefill_color);
            FeatureToggleRepository repository = new FeatureToggleRepository(getContext());
            boolean isAutoRenewEnabled = repository.isAutoRenewWithDefaultPMEnabled();
            autoRenewCheckBox.setEnabled(isAutoRenewEnabled);
            autoRenewCheckHeader.setTextColor(isAutoRenewEnabled ? greenColor : grayColor);
            autoRenewCheckDescription.setTextColor(isAutoRenewEnabled ? greenColor : grayColor);
        }
    }
}
