/*
 * Abstract base for a fixed-height bar that pairs a profile selector (logo, name, switch triangle)
 * with a payment method area (card icon, edit arrow, divider). bindViews looks up every child
 * widget, so the other methods rely on it having run first. showProgress and hideProgress mirror
 * each other: each changes clickability, dimming and the profile spinner together.
 * setProgressVisible only toggles a spinner, and it picks the profile one or the payment one by
 * whether the profile selector is currently visible. The remaining setters map booleans onto
 * VISIBLE or GONE for single widgets.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.RiderConsts;
import via.rider.activities.ProfilePaymentView;
import via.rider.components.map.BaseAddressView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.ImageLoader;
import via.rider.util.KeyboardVisibilityUtils;

public abstract class BaseProfilePaymentView extends BaseAddressView {

    // logger /////////////////////////////////////////////////////////////////////////////////////////
    private static final ViaLogger logger = ViaLogger.getLogger(ProfilePaymentView.class);


    // widgets ////////////////////////////////////////////////////////////////////////////////////
    protected View profileSelectionLayout;
    private View profileLogoLayout;
    protected ImageView profileLogo;
    protected CustomTextView profileName;

    /**
     * Spinner drawn over the profile logo. When hidden it is INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    private ImageView profileProgress;
    /**
     * Spinner used when the profile selector is hidden. It can be null when the layout has no such
     * view, which is why setProgressVisible checks it.
     */
    private ImageView paymentMethodsProgress;
    protected ImageView profileSwitchTriangle;
    protected View paymentMethodLayout;
    protected ImageView creditCardIcon;
    protected ImageView paymentArrow;
    protected View paymentDivider;
    /**
     * Gate for setCardEditable: while false, that method leaves the payment area untouched. It
     * defaults to true, and subclasses can change it because it is protected.
     */
    protected boolean editable = true;

    public BaseProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public void setSwitchTriangleVisible(boolean visible) {
        profileSwitchTriangle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // lifecycle //////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void bindViews() {
        // The parent binds its own views first. Each lookup below leaves its field null if the
        // layout lacks that id.
        super.bindViews();
        profileSelectionLayout = findViewById(R.id.llProfileSelection);
        profileLogoLayout = findViewById(R.id.llProfileLogo);
        profileLogo = findViewById(R.id.ivProfileLogo);
        profileProgress = findViewById(R.id.ivChooseProfileProgress);
        paymentMethodsProgress = findViewById(R.id.ivPaymentMethodsProgress);
        profileName = findViewById(R.id.tvProfileName);
        paymentMethodLayout = findViewById(R.id.rlPaymentMethod);
        creditCardIcon = findViewById(R.id.ivProfileCC);
        paymentDivider = findViewById(R.id.paymentDividerVertical);
        profileSwitchTriangle = findViewById(R.id.ivSwitchProfileTriangle);
        paymentArrow = findViewById(R.id.ivPaymentArrow);
        // Makes TalkBack announce the payment area as a button, matching its click behavior.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(paymentMethodLayout);

    }

    // overrides //////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and forces exactly 42dp, converted to pixels, so the
        // bar keeps one height in any container. Width is passed through unchanged.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) KeyboardVisibilityUtils.dpToPx(getContext(), 42.0F), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * hides the profile and payment progress spinners and enables their clicks
     */
    public void hideProgress() {
        // Reverses each step of showProgress: clicks come back on, the card and profile icons
        // return to full alpha, and the spinner is hidden.
        setProfileSelectionClickable(true);
        paymentMethodLayout.setClickable(true);
        setEnabled(true);
        setCreditCardsEnabled(true);
        setProfilesEnabled(true);
        profileProgress.setVisibility(INVISIBLE);

        // Only the toolbar variant hides its logo during progress, so only it needs the logo shown
        // again.
        if (this instanceof ToolbarProfilePaymentView) {
            profileLogo.setVisibility(VISIBLE);
        }
        // The drawable is stopped only if it is Animatable; a static drawable has nothing to stop.
        Drawable d = profileProgress.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable)d).stop();
        }
    }

    /**
     * @return true if the progress is currently visible
     */
    public boolean isProgressVisible() {
        // Reports only the profile spinner; the payment spinner is not considered.
        return profileProgress.getVisibility() == VISIBLE;
    }

    /**
     * Loads a credit card icon
     *
     * @param resId The resource id of the icon to be shown by default
     * @param imageUrl The URL of the image to load and display
     */
    public void loadCreditCardIcon(@DrawableRes int resId, String imageUrl) {
        // Shows resId until the image at imageUrl has loaded.
        ImageLoader.loadWithPlaceholder(imageUrl, resId, creditCardIcon);
    }

    public void setProfileName(@Nullable String name, boolean editable) {
        profileName.setText(name);
        ProfileUtils.tagProfileNameView(profileName);

        // When editable, TalkBack describes the selector as a profile switch; otherwise the
        // selector is removed from accessibility.
        if (editable) {
            profileSelectionLayout.setContentDescription(getContext().getString(R.string.talkback_switch_profile));
        } else {
            profileSelectionLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

    }

    public void setCardEditable(boolean isEditable) {
        // Checks the field, not the parameter: isEditable sets clickability and arrow visibility
        // only while the view-level editable flag is true.
        if (editable) {
            paymentMethodLayout.setClickable(isEditable);
            setEditCCArrowVisibility(isEditable ? VISIBLE : GONE);
        }
    }

    // setters ////////////////////////////////////////////////////////////////////////////////////

    public void setCreditCardIcon(@DrawableRes int resId) {
        creditCardIcon.setImageResource(resId);
    }

    public void setCreditCardsEnabled(boolean enabled) {
        // Dimming only switches alpha between the two RiderConsts values; clickability is set
        // elsewhere.
        creditCardIcon.setAlpha(enabled ? RiderConsts.fullAlpha : RiderConsts.lowAlpha);
        paymentArrow.setAlpha(enabled ? RiderConsts.fullAlpha : RiderConsts.lowAlpha);
    }

    public void setEditCCArrowVisibility(int visibility) {
        paymentArrow.setVisibility(visibility);
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        paymentMethodLayout.setOnClickListener(listener);
    }

    public void setProfileIcon(@DrawableRes int resId) {
        profileLogo.setImageResource(resId);
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener) {
        profileSelectionLayout.setOnClickListener(listener);
    }

    /**
     * Shared by showProgress, hideProgress and setProfilesSwitchable, so whichever of them runs
     * last decides clickability.
     */
    protected void setProfileSelectionClickable(boolean clickable) {
        logger.debug("setProfileSelectionClickable clickable:" + clickable);
        profileSelectionLayout.setClickable(clickable);
    }

    public void setProfilesEnabled(boolean enabled) {
        profileLogo.setAlpha(enabled ? RiderConsts.fullAlpha : RiderConsts.lowAlpha);
    }

    /**
     * Clickability and the switch triangle always change together, so a profile that cannot be
     * switched shows no triangle.
     */
    public void setProfilesSwitchable(boolean switchable) {
        setProfileSelectionClickable(switchable);
        setSwitchTriangleVisible(switchable);
    }

    /**
     * shows the profile and payment progress spinners and disables their clicks
     */
    public void showProgress() {
        // showing the spinner or the personalized logo
        setProfileSelectionClickable(false);
        // Blocks taps on both areas while loading; hideProgress turns them back on.
        paymentMethodLayout.setClickable(false);
        setEnabled(false);
        setCreditCardsEnabled(false);
        setProfilesEnabled(false);
        profileProgress.setVisibility(VISIBLE);

        // In the toolbar variant the spinner replaces the logo instead of drawing over it.
        if (this instanceof ToolbarProfilePaymentView) {
            profileLogo.setVisibility(INVISIBLE);
        }

        // start progress anim...
        Drawable d = profileProgress.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable)d).start();
        }
    }

    public void setPaymentDividerVisible(boolean visible) {
        paymentDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymentMethodVisible(boolean visible) {
        paymentMethodLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Guest mode hides the profile selector and the divider but leaves the payment method area as
     * it was.
     */
    public void setGuestMode(boolean guestMode) {
        setProfileSelectionVisible(!guestMode);
        setPaymentDividerVisible(!guestMode);
    }

    public void setProfileLogoVisible(boolean visible) {
        profileLogoLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProfileSelectionVisible(boolean visible) {
        profileSelectionLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressVisible(boolean visible) {
        logger.debug("PROFILES, showProgress: " + visible + ", profilesVisible = " + (profileSelectionLayout.getVisibility() == View.VISIBLE));

        // Example: in guest mode the profile selector is GONE, so setProgressVisible(true) starts
        // the payment spinner rather than the profile one.
        if (visible) {
            if (profileSelectionLayout.getVisibility() == View.VISIBLE) {
                // show progress indicator over profile logo
                profileProgress.setVisibility(VISIBLE);
                // start progress anim...
                Drawable d = profileProgress.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable)d).start();
                }
            }
            else {
                // With no payment spinner in the layout, nothing is shown.
                if (paymentMethodsProgress != null) {
                    paymentMethodsProgress.setVisibility(VISIBLE);
                    // start progress anim...
                    Drawable d = paymentMethodsProgress.getDrawable();
                    if (d instanceof Animatable) {
                        ((Animatable)d).start();
                    }
                }
            }
        } else {
            // The spinner to hide is chosen by the selector's visibility at this moment, not by
            // which spinner was shown earlier.
            if (profileSelectionLayout.getVisibility() == View.VISIBLE) {
                // hide progress indicator over profile logo
                profileProgress.setVisibility(INVISIBLE);
                // stop progress anim...
                Drawable d = profileProgress.getDrawable();
                if (d instanceof Animatable) {
                    ((Animatable)d).stop();
                }
            }
            else {
                if (paymentMethodsProgress != null) {
                    paymentMethodsProgress.setVisibility(INVISIBLE);
                    // stop progress anim...
                    Drawable d = paymentMethodsProgress.getDrawable();
                    if (d instanceof Animatable) {
                        ((Animatable)d).stop();
                    }
                }
            }
        }
    }
}
