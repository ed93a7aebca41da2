/*
 * Toolbar that binds its child views from R.layout.toolbar in bindViews and then controls them. It
 * cross-fades the drawer, proposal and WAV buttons against the close-suggestions button, styles
 * and fades an in-ride header from bottom-sheet slide and state callbacks, sets the window
 * status-bar color, and reports its measured height as a TOP dimension. The view fields are null
 * until bindViews has run, so other methods depend on it having been called first.
 * animateVisibility and its listener share remembered visibility flags, and the WAV title stored
 * by setWavInfo feeds the accessibility text built in setWavButtonState.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import hall.georgia.R;

import java.util.Collections;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.callbacks.BottomSheetUtils;
import via.rider.callbacks.InRideHeaderView;
import via.rider.components.map.PaymentMethodsView;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager.KioskModeHelper;
import via.rider.util.FontLoader;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;

public class ToolbarView extends PaymentMethodsView implements InRideHeaderView, DimensionsProvider {

    //region ---------- Fields ----------

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ToolbarView.class);

    private View drawerMenuButton;

    // drawer badge
    private View drawerMenuBadge;
    private ImageView closeAddressSuggestionsButton;
    private ConstraintLayout inRideToolbar;
    private View drawerInRideMenuButton;
    private ImageView inRideMenuIcon;
    private CustomTextView inRideHeader;
    private CustomTextView inRideSubHeader;
    private View inRideDoIcon;
    /**
     * Inserted into the WAV button's accessibility text; null until setWavInfo receives info.
     */
    private String wavTitle;
    private ImageView cancelProposalButton;
    private KioskLogoutButton logoutButton;
    /**
     * Last state passed to setWavButtonState.
     */
    private boolean wavEnabled;
    private ImageView wavButton;
    /**
     * Captured when animateVisibility(true) hides the buttons and kept through the matching hide
     * call, which uses them to restore the proposal and WAV buttons.
     */
    private boolean proposalWasVisible;
    private boolean wavButtonWasVisible;

    //endregion

    //region ---------- Constructors ----------

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion

    //region ---------- Private Methods ----------

    private @ColorInt int resolveColor(@ColorRes int colorResource) {
        return ContextCompat.getColor(getContext(), colorResource);
    }

    /**
     * Measures against the display at exactly its width and at most its height and returns the
     * resulting height. The measure also updates getMeasuredWidth, which getDimensions reads right
     * after. requestLayout and invalidate only schedule later passes; the value comes from the
     * synchronous measure.
     */
    private int getViewHeight() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        requestLayout();
        invalidate();
        measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.AT_MOST));
        return getMeasuredHeight();
    }

    private void setWavButtonVisibility(int visibility) {
        wavButton.setVisibility(visibility);
    }

    //endregion

    //region ---------- Public Methods ----------

    public boolean isWavEnabled() {
        return wavEnabled;
    }

    /**
     * With show true, fades the drawer, WAV and, if it was shown, proposal buttons from opaque to
     * clear and then fades the close-suggestions button in. With show false the close button fades
     * out first and the others fade back in.
     */
    public void animateVisibility(boolean show) {

        // Refreshed only when showing, while the buttons still have their real visibility; the
        // hide call reuses these values.
        wavButtonWasVisible = show ? wavButton.getVisibility() == VISIBLE : wavButtonWasVisible;
        proposalWasVisible = show ? proposalView.getVisibility() == VISIBLE : proposalWasVisible;

        final float fromAlpha = show ? RiderConsts.fullAlpha : RiderConsts.noAlpha;
        float toAlpha = show ? RiderConsts.noAlpha : RiderConsts.fullAlpha;

        ObjectAnimator drawerAlphaAnimation = ObjectAnimator.ofFloat(drawerMenuButton, "alpha", fromAlpha, toAlpha);
        ObjectAnimator proposalAlphaAnimation = ObjectAnimator.ofFloat(proposalView, "alpha", fromAlpha, toAlpha);
        ObjectAnimator wavAlphaAnimation = ObjectAnimator.ofFloat(wavButton, "alpha", fromAlpha, toAlpha);
        // Runs opposite to the other three, from toAlpha to fromAlpha.
        ObjectAnimator closeAlphaAnimation = ObjectAnimator.ofFloat(closeAddressSuggestionsButton, "alpha", toAlpha, fromAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet animatorSet1 = new AnimatorSet();

        // The proposal button is animated only if it was visible, so a hidden proposal does not
        // flash.
        if (proposalWasVisible) {
            animatorSet1.playTogether(drawerAlphaAnimation, proposalAlphaAnimation, wavAlphaAnimation);
        } else {
            animatorSet1.playTogether(drawerAlphaAnimation, wavAlphaAnimation);
        }

        if (!show) {
            animatorSet.playSequentially(closeAlphaAnimation, animatorSet1);
        } else {
            animatorSet.playSequentially(animatorSet1, closeAlphaAnimation);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Sets starting alphas and makes each animated button visible before the fades
                // begin; a GONE view would not show its fade.
                super.onAnimationStart(animation);
                drawerMenuButton.setAlpha(fromAlpha);
                proposalView.setAlpha(fromAlpha);
                wavButton.setAlpha(fromAlpha);
                closeAddressSuggestionsButton.setAlpha(toAlpha);

                drawerMenuButton.setVisibility(View.VISIBLE);
                proposalView.setVisibility(proposalWasVisible ? View.VISIBLE : View.GONE);
                setWavButtonVisibility(wavButtonWasVisible ? View.VISIBLE : View.GONE);
                closeAddressSuggestionsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel and end both land on the same final state, so an interrupted animation
                // never leaves views half faded.
                applyEndState(show);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyEndState(show);
            }

            // All alphas return to opaque and visibility alone expresses the result. Showing
            // leaves only the close button; hiding restores the drawer and the remembered proposal
            // and WAV buttons and makes the close button INVISIBLE, so it keeps its space.
            private void applyEndState(boolean show) {
                drawerMenuButton.setAlpha(RiderConsts.fullAlpha);
                proposalView.setAlpha(RiderConsts.fullAlpha);
                wavButton.setAlpha(RiderConsts.fullAlpha);
                closeAddressSuggestionsButton.setAlpha(RiderConsts.fullAlpha);

                drawerMenuButton.setVisibility(show ? View.GONE : View.VISIBLE);
                proposalView.setVisibility(!show && proposalWasVisible ? View.VISIBLE : View.GONE);
                setWavButtonVisibility(!show && wavButtonWasVisible ? View.VISIBLE : View.GONE);
                closeAddressSuggestionsButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // An AnimatorSet duration applies to each child animation, so the two sequential phases
        // take about 300 ms together.
        animatorSet.setDuration(150L);

        animatorSet.start();
    }

    /**
     * The drawer button is hidden whenever the cancel-proposal or close-suggestions button is
     * showing. Kiosk in-ride or drive mode also hide it, overriding the first check.
     */
    public void updateDrawerMenuVisibility(boolean isInDrive, boolean isInRideKiosk) {
        boolean showDrawerMenuButton = cancelProposalButton.getVisibility() == VISIBLE || closeAddressSuggestionsButton.getVisibility() == VISIBLE;

        if (showDrawerMenuButton) {
            drawerMenuButton.setVisibility(GONE);
        } else {
            drawerMenuButton.setVisibility(VISIBLE);
        }

        if (isInRideKiosk) {
            drawerMenuButton.setVisibility(GONE);
        } else if (isInDrive) {
            drawerMenuButton.setVisibility(GONE);
        }
    }

    public void setWavButtonVisible(boolean isDrive) {
        // Null check covers calls made before bindViews; true shows the button and false removes
        // it from layout.
        if (wavButton != null) {
            setWavButtonVisibility(isDrive ? VISIBLE : GONE);
        }
    }

    public void applyWavInfo(boolean showWav, WavInfo wavInfo) {
        // setWavInfo may show or hide the button, then showWav decides the final visibility, even
        // when wavInfo is null.
        setWavInfo(wavInfo);
        setWavButtonVisible(showWav);
    }

    //endregion

    //region ---------- Internal Methods ----------

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // A collapsed sheet uses the status-bar color; every other state, dragging included, uses
        // the primary color.
        @ColorRes int colorResourceId = R.color.status_bar_color;

        if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
            colorResourceId = R.color.colorPrimary;
        }

        setStatusBarColor(colorResourceId);
    }

    //endregion

    //region ---------- Getters&Setters ----------

    public ImageView getCancelProposalButton() {
        return cancelProposalButton;
    }

    public ImageView getCloseAddressSuggestionsButton() {
        return closeAddressSuggestionsButton;
    }

    //endregion

    //region ---------- DimensionsProvider Methods ----------

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        // A hidden toolbar still reports one TOP entry, with zero size.
        if (getVisibility() == VISIBLE) {
            int height = getViewHeight();
            LOGGER.debug("ToolbarView getDimensions height: " + height);
            return Collections.singletonList(new Dimension(ToolbarView.class, DimensionType.TOP, height, getMeasuredWidth()));
        } else {
            return Collections.singletonList(new Dimension(ToolbarView.class, DimensionType.TOP ,0,0));
        }
    }

    //endregion

    //region ---------- Proposal Methods ----------

    public int getHeightForProposal() {
        // Measure specs of 0 are UNSPECIFIED, so the proposal view reports its natural height. The
        // result is that view's bottom edge when centered in the toolbar's last measured height,
        // e.g. toolbar 120 and proposal 60 give top 30 and return 90.
        proposalView.measure(0, 0);
        int proposalViewHeight = proposalView.getMeasuredHeight();
        int topMap = (getMeasuredHeight() - proposalViewHeight) / 2;
        return proposalViewHeight + topMap;
    }

    //endregion

    //region ---------- In Ride Methods ----------

    public View getWavButton() {
        return wavButton;
    }

    @Override
    public void resetInRideHeader() {
        // Hidden at zero alpha so the next onSlide fades the header in from clear; colors, fonts
        // and status bar go back to their defaults.
        inRideToolbar.setVisibility(GONE);
        inRideToolbar.setAlpha(RiderConsts.noAlpha);
        setInRideViewBackgroundColor(R.color.white);
        setInRideDoIconVisibility(VISIBLE);
        setInRideMenuIconColor(R.color.colorPrimary);
        setInRideHeaderTextColor(R.color.colorAccent);
        setInRideHeaderTextFont(R.string.typeface_medium);
        setInRideSubHeaderTextColor(R.color.main_dark_color);
        setInRideSubHeaderTextFont(R.string.typeface_light);
        setStatusBarColor(R.color.status_bar_color);
    }
    
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Alpha follows the slide offset directly. Visibility is GONE at an offset of 0 or below
        // and is set only when it changes.
        inRideToolbar.setAlpha(slideOffset);

        int visibility = slideOffset > 0 ? View.VISIBLE : View.GONE;
        if (inRideToolbar.getVisibility() != visibility) {
            inRideToolbar.setVisibility(visibility);
        }
    }

    //endregion

    //region ---------- Custom Methods ----------

    @Override
    protected void bindViews() {
        // The parent binds first; the logout button is shown only in kiosk mode.
        super.bindViews();

        drawerMenuButton = findViewById(R.id.rlDrawerMenuButton);
        drawerMenuBadge = findViewById(R.id.menuDrawerBadge);
        cancelProposalButton = findViewById(R.id.ivCancelProposal);
        closeAddressSuggestionsButton = findViewById(R.id.ivCloseAddressSuggestions);
        logoutButton = findViewById(R.id.btnLogout);

        if (KioskModeHelper.isKioskModeEnabled()) {
            logoutButton.setVisibility(VISIBLE);
        } else {
            logoutButton.setVisibility(GONE);
        }

        inRideToolbar = findViewById(R.id.rlInRideToolbarView);
        drawerInRideMenuButton = findViewById(R.id.rlDrawerInRideMenuButton);
        inRideMenuIcon = findViewById(R.id.ivActionInRideMenuDrawer);
        inRideHeader = findViewById(R.id.tvToolbarInRideHeader);
        inRideSubHeader = findViewById(R.id.tvToolbarInRideSubHeader);
        inRideDoIcon = findViewById(R.id.rlDrawerInRideDoIcon);
        wavButton = findViewById(R.id.btnWav);
    }

    @Override
    public void setInRideDoIconVisibility(int visibility) {
        inRideDoIcon.setVisibility(visibility);
    }

    @Override
    public void setInRideHeaderText(@NonNull String text) {
        inRideHeader.setText(text);
    }

    @Override
    public void setInRideHeaderTextColor(@ColorRes int colorResource) {
        inRideHeader.setTextColor(resolveColor(colorResource));
    }

    @Override
    public void setInRideHeaderTextFont(@StringRes int typefaceStringId) {
        // The string resource holds a font name that FontLoader resolves to a Typeface.
        Typeface typeface = FontLoader.getTypeface(getContext(), getResources().getString(typefaceStringId));
        inRideHeader.setTypeface(typeface);
    }

    @Override
    public void setInRideMenuIconColor(@ColorRes int colorResource) {
        // Tints through a ColorStateList instead of replacing the icon drawable.
        ImageViewCompat.setImageTintList(inRideMenuIcon, ColorStateList.valueOf(resolveColor(colorResource)));
    }

    @Override
    public void setInRideSubHeaderText(@NonNull String text) {
        inRideSubHeader.setText(text);
    }

    @Override
    public void setInRideSubHeaderTextColor(@ColorRes int colorResource) {
        inRideSubHeader.setTextColor(resolveColor(colorResource));
    }

    @Override
    public void setInRideSubHeaderTextFont(@StringRes int typefaceStringId) {
        Typeface typeface = FontLoader.getTypeface(getContext(), getResources().getString(typefaceStringId));
        inRideSubHeader.setTypeface(typeface);
    }

    @Override
    public void setInRideViewBackgroundColor(@ColorRes int colorResource) {
        inRideToolbar.setBackgroundColor(resolveColor(colorResource));
    }

    /**
     * One listener serves both the normal and the in-ride menu button, so both behave alike.
     */
    public void setOpenMenuClickListener(OnClickListener listener) {
        drawerMenuButton.setOnClickListener(listener);
        drawerInRideMenuButton.setOnClickListener(listener);
    }

    public void setStatusBarColor(@ColorRes int color) {
        // The view's context must be an Activity, or the cast fails; the window is written only
        // when the color differs.
        Window window = ((Activity) getContext()).getWindow();
        @ColorInt int newColor = resolveColor(color);

        if (window.getStatusBarColor() != newColor) {
            window.setStatusBarColor(newColor);
        }
    }

    public void setToolbarBadgeVisibility(int visibility) {
        drawerMenuBadge.setVisibility(visibility);
    }

    /**
     * Swaps the icon and records the state. The accessibility text names the action a tap would
     * take (turn off when on), formatted with wavTitle, and is left unchanged when no title is
     * set.
     */
    public void setWavButtonState(boolean isOn) {
        @StringRes int talkBack;

        if (isOn) {
            wavButton.setImageResource(R.drawable.ic_wav_toggle_enabled);
            talkBack = R.string.talkback_turn_off_wav;
        } else {
            wavButton.setImageResource(R.drawable.ic_wav_toggle_disabled);
            talkBack = R.string.talkback_turn_on_wav;
        }

        wavEnabled = isOn;

        if (!TextUtils.isEmpty(wavTitle)) {
            String contentDescription = getContext().getString(talkBack);
            String formatted = String.format(contentDescription, wavTitle);
            wavButton.setContentDescription(formatted);
        }
    }

    public void setWavInfo(WavInfo wavInfo) {
        // Nothing happens before the button is bound. Null info hides the button; otherwise the
        // title is stored before setWavButtonState so the accessibility text can use it.
        if (wavButton != null) {
            if (wavInfo != null) {
                wavTitle = wavInfo.getWavTitle();

                setWavButtonVisible(true);
                setWavButtonState(wavInfo.isWav());

            } else {
                setWavButtonVisibility(GONE);
            }
        }
    }

    //endregion

    @Override
    protected int getLayoutResourceId() {
        return R.layout.toolbar;
    }

    @Override
    public int getStateToPerformCloseAction() {
        // The close state comes from BottomSheetUtils' default for this view.
        return BottomSheetUtils.defaultCloseState(this);
    }
}
