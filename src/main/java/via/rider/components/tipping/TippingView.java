/*
 * Builds a tipping panel with a header (driver photo, name and optional sub header), a toggle row,
 * and an options area whose height is animated open and closed. Option data, selection and custom
 * tip handling go to TippingOptionsScroller. This view registers itself as that scroller's
 * selection and visibility listener and passes those events on to an outside TipSelectionListener.
 * An opt-out checkbox appears only when the feature toggle and the layout attribute both allow it,
 * and it can be ticked only while position 0 is selected. Heights measured when the view becomes
 * visible drive setTippingOptionsAlpha, which trades height and alpha between the toggle row and
 * the options area.
 */
package via.rider.components.tipping;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import hall.georgia.R;

import java.util.List;
import java.util.Locale;

import via.rider.RiderConsts;
import via.rider.StyleableIds;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.TipSelectionListener;
import via.rider.callbacks.VisibilityCallback;
import via.rider.components.AnimationCallbackDefaults;
import via.rider.components.AnimationCallbacks;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TipOption;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DialogUtils;
import via.rider.util.GooglePayUtils;
import via.rider.infra.interfaces.ActionCallback;

public class TippingView extends LinearLayout implements TipSelectionListener, VisibilityCallback {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(TippingView.class);

    /**
     * Called with 0 whenever the sub header is shown or hidden, so the host can lay out again.
     */
    private ActionCallback<Integer> heightChangeCallback;
    private CheckBox optOutCheckBox;
    /**
     * Opt-out needs both this toggle value and optOutAllowed from the layout attribute.
     */
    private boolean optOutFeatureEnabled = false;
    private boolean optOutAllowed = false;
    private TippingOptionsScroller optionsScroller;
    private CircleImageView driverPhoto;
    private RelativeLayout headerContainer;
    private SizeAdjustingTextView headerText;
    private CustomTextView subHeaderText;
    private ImageView expandIcon;
    private LinearLayout optionsContainer;
    private LinearLayout toggleContainer;

    //set to populate the driver photo
    private boolean showDriverPhoto = false;

    private TipSelectionListener tippingListener;
    private boolean isExpanded = false;
    private boolean isExpandable = false;
    private boolean showUpperShadow = false;
    private LinearLayout unitContainer;
    private View upperShadow;
    private View upperSeparator;
    private boolean showUpperSeparator = false;
    private Drawable defaultDriverPhoto;
    private boolean headerEllipsize = false;
    private boolean showSubHeader = true;
    /**
     * Both heights stay 0 until setVisibility(VISIBLE) measures them; setTippingOptionsAlpha
     * scales these values.
     */
    private int toggleHeight = 0;
    private int optionsHeight = 0;

    /**
     * Shared by the expand and collapse animations. When either ends, the toggle becomes clickable
     * again and the tip is reported enabled only if the options area is still visible. A finished
     * collapse leaves it GONE, so the custom tip is reset.
     */
    private AnimationCallbacks expandAnimationListener = new AnimationCallbacks() {
        @Override
        public void onAnimationEnd(Animation animation) {
            setTippingLayoutInteractive(true);
            setTipEnabled(optionsContainer.getVisibility() == VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            AnimationCallbacks.super.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            AnimationCallbacks.super.onAnimationStart(animation);
        }
    };
    private int itemMargin;
    private int driverImageSize;
    private int optionSize;

    public TippingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TippingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument LinearLayout constructor exists only from Lollipop on; the two shorter
     * constructors chain into this one with zero defaults.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TippingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rotates view to the given angle with animation
     */
    private void rotateView(View view, float startAngle, float endAngle) {
        // The 200 ms here matches the height animations, so the icon turns while the options open
        // or close.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle);
        rotate.setDuration(200);
        rotate.start();
    }

    private void setViewHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * The checkbox is visible only when both opt-out flags are set. It is enabled only when the
     * selected position is 0; any other position, or null, disables and unchecks it. For example,
     * moving from position 0 to 2 clears a ticked opt-out.
     */
    private void updateOptOutVisibility(@Nullable Integer optionPosition) {
        if (optOutFeatureEnabled && optOutAllowed) {
            optOutCheckBox.setVisibility(View.VISIBLE);

            if (optionPosition != null) {
                boolean isOptOutOptionSelected = optionPosition == 0;

                if (isOptOutOptionSelected) {
                    setTippingOptOutEnabled(true);
                } else {
                    setTippingOptOutEnabled(false);
                }
            } else {
                setTippingOptOutEnabled(false);
            }
        } else {
            optOutCheckBox.setVisibility(View.GONE);
        }
    }

    private Drawable getDefaultDriverPhoto() {
        // Uses the drawable from the layout attribute when one was given, and otherwise the
        // default driver icon.
        return this.defaultDriverPhoto==null ? getResources().getDrawable(R.drawable.default_driver_icon) : this.defaultDriverPhoto;

    }

    private int measureViewHeight(View view) {
        view.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Adds one outer padding to the measured height; the result is stored as optionsHeight or
        // toggleHeight.
        return view.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.tipping_outer_padding);
    }
    /**
     * initialize the condiguration values
     */
    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(context);
        optOutFeatureEnabled = featureToggleRepository.shouldAllowRiderTippingOptOut();
        if (null != attrs) {
            // Attributes are read by index; each read gives a fallback for when the attribute is
            // missing. The array is recycled in finally, so it is released even if a read throws.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrGroupR, defStyleAttr, defStyleRes);
            try {
                isExpandable = a.getBoolean(5, false);
                isExpanded = a.getBoolean(6, false);
                showDriverPhoto = a.getBoolean(8, false);
                defaultDriverPhoto = a.getDrawable(2);

                //  getting image and other view's visibilities settings
                showUpperShadow = a.getBoolean(11, false);
                showUpperSeparator = a.getBoolean(10, false);
                itemMargin = a.getDimensionPixelSize(9, getResources().getDimensionPixelSize(R.dimen.tipping_item_default_margin));
                driverImageSize = a.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.tipping_driver_image_size));
                headerEllipsize = a.getBoolean(4, false);
                optionSize = a.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.tipping_option_size));
                showSubHeader = a.getBoolean(1, true);
                optOutAllowed = a.getBoolean(0, false);
                LOGGER.debug("init(): mIsExpandable=" + isExpandable + " mIsExpanded=" + isExpanded);
            } finally {
                a.recycle();
            }
        }

        //inflating the main view
        inflate(getContext(), R.layout.tipping_layout, this);

        //get the related scroller and set the required attributes
        optionsScroller = findViewById(R.id.tippingScroller);
        optionsScroller.setTippingSelectionListener(this);
        optionsScroller.setCustomTipAnimationListener(this);
        optionsScroller.setTippingSpaceDefaultSize(itemMargin);
        // Without attributes, optionSize stays 0 and this falls back to the default option
        // dimension. itemMargin and driverImageSize have no such fallback and stay 0.
        optionsScroller.setMaxTippingOptionSize(optionSize > 0 ? optionSize : getResources().getDimensionPixelSize(R.dimen.tipping_option_size));

        unitContainer = findViewById(R.id.llTippingUnit);
        toggleContainer = findViewById(R.id.rlTippingToggle);
        expandIcon = findViewById(R.id.ivTippingExpandIcon);
        optionsContainer = findViewById(R.id.rlTippingOptionsContainer);
        driverPhoto = findViewById(R.id.ivTippingDriverPhoto);
        headerText = findViewById(R.id.tvTippingDriverName);
        subHeaderText = findViewById(R.id.tvTippingInfo);
        upperSeparator = findViewById(R.id.tippingUpperSeparator);
        upperShadow = findViewById(R.id.tippingUpperShadow);
        headerContainer = findViewById(R.id.rlTippingHeaderContainer);
        optOutCheckBox = findViewById(R.id.cbTippingOptOut);
        if (!showSubHeader) {
            subHeaderText.setVisibility(GONE);
        }

        //dealing with localization issues, while header may contain long text
        String lang = Locale.getDefault().getLanguage();
        // Header text is limited to two lines only when the default language contains "nl"; any
        // other language, or an empty one, gets one line.
        if (TextUtils.isEmpty(lang) || (!lang.toLowerCase(Locale.US).contains("nl"))) {
            headerText.setMaxLines(1);
        } else {
            //this is specific to NL language
            headerText.setMaxLines(2);
        }

        // The starting state comes from the layout attribute. A 45 degree icon rotation marks the
        // open state, matching the angles used by rotateView.
        optionsContainer.setVisibility(isExpanded ? VISIBLE : GONE);
        expandIcon.setRotation(isExpanded ? 45f : 0f);

        // The photo is given a square size from driverImageSize and is pinned right and vertically
        // centred in the header.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(driverImageSize, driverImageSize);
        imageParams.setMargins(getResources().getDimensionPixelSize(R.dimen.tipping_outer_padding), 0, 0, 0);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        driverPhoto.setLayoutParams(imageParams);
        driverPhoto.setVisibility(showDriverPhoto ? VISIBLE : GONE);
        if (showDriverPhoto)
            driverPhoto.setImageDrawable(getDefaultDriverPhoto());

        setUpperShadowVisibility(showUpperShadow);
        setUpperSeparatorVisibility(showUpperSeparator);
        expandIcon.setVisibility(isExpandable ? VISIBLE : GONE);

        // The click handler is attached only for expandable views; otherwise the toggle row does
        // not open or close the options.
        if (isExpandable) {
            //expand/collapse tipping options
            toggleContainer.setOnClickListener(v -> onToggleClicked(v));
        }

        // Both branches use the same starting text size. With ellipsize, the minimum size equals
        // the start size and an end ellipsis is set; without it, the minimum drops to the extra
        // small size.
        if (headerEllipsize) {
            headerText.setTextSize(getResources().getDimensionPixelSize(R.dimen.smaller_text_size));
            headerText.setMinTextSize(getResources().getDimensionPixelSize(R.dimen.smaller_text_size));
            headerText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            headerText.setTextSize(getResources().getDimensionPixelSize(R.dimen.smaller_text_size));
            headerText.setMinTextSize(getResources().getDimensionPixelSize(R.dimen.extra_small_text_size));
        }
        // With no selection yet, an allowed checkbox starts disabled and unchecked; otherwise it
        // is hidden.
        updateOptOutVisibility(null);
    }

    private void setTippingLayoutInteractive(boolean enabled) {
        if (toggleContainer != null) {
            toggleContainer.setClickable(enabled);
        }
    }

    private void setTippingOptOutEnabled(boolean enabled) {
        optOutCheckBox.setEnabled(enabled);
        int buttonTintColor = enabled ? (ContextCompat.getColor(getContext(), R.color.primary_btn_color)) : (ContextCompat.getColor(getContext(), R.color.disabled_light_gray));
        optOutCheckBox.setButtonTintList(ColorStateList.valueOf(buttonTintColor));
        // Disabling also unchecks, so isOptOutChecked can be true only while the checkbox is
        // enabled.
        if (!enabled) {
            optOutCheckBox.setChecked(false);
        }
    }

    private void onToggleClicked(View v) {
        LOGGER.debug("Tipping. expand/collapse clicked");
        // The keyboard is hidden first because the options area may hold a focused custom tip
        // field.
        KeyboardUtils.hideKeyboard(getContext());

        // Clicks are turned off until expandAnimationListener turns them back on at the
        // animation's end, so a second tap during the 200 ms animation does nothing. The direction
        // depends on whether the options area is currently visible.
        setTippingLayoutInteractive(false);
        if (optionsContainer.getVisibility() == VISIBLE) {
            rotateView(expandIcon, 45f, 0f);
            collapseView(optionsContainer);
        } else {
            rotateView(expandIcon, 0f, 45f);
            expandView(optionsContainer);
        }
    }

    /**
     * submits the custom tip and reports the result to the callback
     */
    public void setCustomTipCallback(ActionCallback<Boolean> callback) {
        optionsScroller.submitCustomTipWithCallback(callback);
    }

    public void setOptionAvailability(int optionPosition, boolean isEnabled) {
        optionsScroller.selectPosition(optionPosition, isEnabled);
    }

    @Override
    public void onShow() {
        // view state 1 marks the sub header as hidden, 0 as shown
        if (!TextUtils.isEmpty(subHeaderText.getText()) && subHeaderText.getViewState() == 1) {
            subHeaderText.setViewState(0);
            subHeaderText.setVisibility(VISIBLE);
            if (heightChangeCallback != null) {
                heightChangeCallback.call(0);
            }
        }
    }

    @Override
    public void onHide() {
        // Mirrors onShow. Both act only on non-empty text whose state differs from the target, so
        // repeated calls do not notify the height callback again.
        if (!TextUtils.isEmpty(subHeaderText.getText()) && subHeaderText.getViewState() == 0) {
            subHeaderText.setViewState(1);
            subHeaderText.setVisibility(GONE);
            if (heightChangeCallback != null) {
                heightChangeCallback.call(0);
            }
        }
    }

    @Override
    public void setTipEnabled(boolean isEnabled) {
        LOGGER.debug("Tipping. view expanded = " + isEnabled);
        // Turning the tip off also resets any custom tip in the scroller before the outer listener
        // is told.
        if (!isEnabled) {
            optionsScroller.resetCustomTip();
        }

        if (tippingListener != null) {
            tippingListener.setTipEnabled(isEnabled);
        }
    }

    /**
     * clear selection
     */
    public void clearSelection() {
        optionsScroller.clearSelection();
    }

    /**
     * return the custom tip amount in cents
     */
    @Nullable
    public Integer getCustomTipCents() {
        return optionsScroller.getCustomTipCents();
    }

    /**
     * return the location selection within the scroller options list
     */
    public int getSelectedItemPosition() {
        return optionsScroller.getSelectedPosition();
    }

    /**
     * return the related main text value
     */
    public String getSelectedTippingText() {
        return optionsScroller.getSelectedTippingText();
    }

    public String getTipAmount() {
        TippingOptionItem customTipView = optionsScroller.getCustomTipView();
        String tipAmount = null;
        // A selected custom tip option takes priority and its cents are formatted. Otherwise the
        // selected option's flat amount is used. The result is null when neither exists or the
        // flat amount is null.
        if (customTipView != null && customTipView.isOptionSelected()) {
            tipAmount = GooglePayUtils.formatPriceFromCents(getCustomTipCents());
        } else {
            if (optionsScroller.getSelectedTip() != null && optionsScroller.getSelectedTip().getFlatTipAmountCents() != null) {
                tipAmount = GooglePayUtils.formatPriceFromCents(optionsScroller.getSelectedTip().getFlatTipAmountCents());
            }
        }
        return tipAmount;
    }

    public int getTippingHeaderHeight() {
        // Measure specs of 0 are unspecified, so the header reports its natural height. One outer
        // padding is then added for each side.
        headerContainer.measure(0, 0);
        return headerContainer.getMeasuredHeight() + 2 * getContext().getResources().getDimensionPixelSize(R.dimen.tipping_outer_padding);
    }

    /**
     * reset tipping layout
     */
    public void reset() {
        optionsScroller.clearOptions();
    }

    /**
     * collapse the tipping options on view if not already expanded
     */
    public void collapseIfNotExpanded() {
        // isExpanded holds only the layout attribute's starting state. When that was false, the
        // options are hidden at once, with no animation and no event.
        if (!isExpanded) {
            optionsContainer.setVisibility(View.GONE);
            expandIcon.setRotation(0f);
        }
    }

    /**
     * collapsing the view with the related animation
     */
    public void collapseView(@NonNull final View view) {
        // The height shrinks in a straight line from the current measured height; for example, 300
        // px at time 0.5 becomes 150 px. The last frame sets GONE instead of a height of 0, and
        // expandView later measures again from scratch.
        final int initialHeight = view.getMeasuredHeight();
        ViaRiderApplication.getInstance().getEventBus().post(TippingActionEvent.COLLAPSE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    view.setVisibility(GONE);
                } else {
                    setViewHeight(view, initialHeight - (int) (initialHeight * interpolatedTime));
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        a.setAnimationListener(expandAnimationListener);
        view.startAnimation(a);
    }

    /**
     * Unlike the toggle click, this and expand do not check the current state or hide the
     * keyboard; the caller picks the direction.
     */
    public void collapse() {
        setTippingLayoutInteractive(false);
        rotateView(expandIcon, 45f, 0f);
        collapseView(optionsContainer);
    }

    public void expand() {
        setTippingLayoutInteractive(false);
        rotateView(expandIcon, 0f, 45f);
        expandView(optionsContainer);
    }

    @Override
    public void onTipSelected(@Nullable Integer position, @Nullable Integer selectedId, @Nullable TipOption tipOption) {
        LOGGER.debug("Tipping. option selected = " + tipOption + " position = " + position);
        if (tippingListener != null) {
            tippingListener.onTipSelected(position, selectedId, tipOption);
        }
        // Opt-out availability is worked out again from the new position after the outer listener
        // is notified.
        updateOptOutVisibility(position);

    }

    /**
     * expand the view with the related animation
     */
    public void expandView(@NonNull final View view) {
        // The target is measured before the view is shown. The height is then set to 1 so the
        // first frame does not draw at full size. Mid-animation, a 300 px target at time 0.25
        // gives 75 px. The last frame switches to WRAP_CONTENT so later content changes can resize
        // the area.
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        ViaRiderApplication.getInstance().getEventBus().post(TippingActionEvent.EXPAND);
        view.getLayoutParams().height = 1;
        view.setVisibility(VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = interpolatedTime == 1f ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                setViewHeight(view, newHeight);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(200);
        a.setAnimationListener(expandAnimationListener);
        view.startAnimation(a);
    }

    /**
     * is the custom tip currently selected
     */
    public boolean isCustomTipSelected() {
        // This reports whether the scroller's custom tip is visible; it does not read the custom
        // option item's selected flag.
        return optionsScroller.isCustomTipVisible();
    }

    /**
     * is this view expanded
     */
    public boolean isOptionsExpanded() {
        return optionsContainer.getVisibility() == VISIBLE;
    }

    /**
     * determines if user chose to opt out from tipping
     */
    public boolean isOptOutChecked() {
        return optOutCheckBox.isChecked();
    }

    public boolean isOptOutFeatureEnabled() {
        return optOutFeatureEnabled;
    }


    public boolean isOptOutAllowed() {
        return optOutAllowed;
    }

    public boolean canOptOut() {
        return isOptOutAllowed() && isOptOutFeatureEnabled();
    }

    /**
     * loading the driver photo directly to the image view component if visible
     */
    public void loadDriverPhoto(@NonNull String photoUri) {
        Activity activity = DialogUtils.findActivity(getContext());

        if (showDriverPhoto) {
            // Glide is bound to the application context, so this check is what stops a load into a
            // view whose activity is finishing or cannot be found. The default icon is used both
            // while loading and on error.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Glide.with(ViaRiderApplication.getInstance()).load(photoUri)
                    .placeholder(R.drawable.default_driver_icon)
                    .centerCrop()
                    .dontAnimate()
                    .error(R.drawable.default_driver_icon)
                    .into(driverPhoto);
        } else {
            LOGGER.debug("Driver photo visibility set to invisible");
        }
    }

    /**
     * set the driver image visibility
     */
    public void setDriverImageVisibility(int visibility) {
        // Any value other than VISIBLE clears both flags, and later loadDriverPhoto calls then
        // return without loading. The separator view itself is changed only by
        // setUpperSeparatorVisibility.
        showUpperSeparator = visibility == VISIBLE;
        showDriverPhoto = visibility == VISIBLE;
        driverPhoto.setVisibility(visibility);
    }

    public void setExpandIcon(@DrawableRes int iconResource) {
        if (expandIcon != null) {
            expandIcon.setImageResource(iconResource);
        }
    }

    public void setHeaderText(String headerText) {
        this.headerText.setText(headerText);
    }

    public void setHeaderTextColor(@ColorRes int colorResId) {
        if (headerText != null) {
            headerText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    /**
     * passes the parent activity to the options scroller
     */
    public void setParentActivity(Activity parent) {
        optionsScroller.setParentActivity(parent);
    }

    public void setProgressBarEnabled(boolean enabled) {
        optionsScroller.setProgressBarEnabled(enabled);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        optionsScroller.setRideSupplier(rideSupplier);
    }

    /**
     * @param itemPosition position of the option to select
     */
    public void setSelectedItemPosition(int itemPosition) {
        optionsScroller.setSelectedPosition(itemPosition);
    }

    /**
     * set the tipping status sub header text
     */
    public void setSubHeaderText(String subHeaderText) {
        // When the text is empty or the sub header is turned off, the text is cleared as well as
        // hidden. onShow and onHide ignore empty text, so a cleared sub header stays hidden.
        if (!TextUtils.isEmpty(subHeaderText) && showSubHeader) {
            this.subHeaderText.setText(subHeaderText);
            this.subHeaderText.setVisibility(VISIBLE);
        } else {
            this.subHeaderText.setVisibility(GONE);
            this.subHeaderText.setText("");
        }
    }

    /**
     * set the tipping status sub header text and notify height change callback
     */
    public void setSubHeaderTextAndNotifyHeightChange(String subHeaderText) {
        int initialVisibility = this.subHeaderText.getVisibility();
        setSubHeaderText(subHeaderText);

        // Visibility is compared before and after the update, so the callback fires only when the
        // sub header actually appears or disappears.
        if (initialVisibility != this.subHeaderText.getVisibility()) {
            if (heightChangeCallback != null) {
                heightChangeCallback.call(0);
            }
        }
    }

    /**
     * set the view currency symbol
     */
    public void setTippingCurrency(String currencySymbol) {
        optionsScroller.setTippingCurrency(currencySymbol);
    }

    /**
     * connect listener to the related view events
     */
    public void setTippingListener(TipSelectionListener listener) {
        tippingListener = listener;
    }

    /**
     * Initial data settings for the options
     *
     * @param tippingOptions tipping options list
     */
    public void setTippingOptions(List<TipOption> tippingOptions) {
        optionsScroller.setTippingOptions(tippingOptions);
    }

    /**
     * set the tipping options alpha (transparency) levels
     *
     * @param opacity animation transparency levels
     */
    public void setTippingOptionsAlpha(@FloatRange(from = 0, to = 1) float opacity) {
        Float fullAlpha = RiderConsts.fullAlpha;
        // Dynamic option sizing is allowed only at the two ends of the fade. The options area gets
        // opacity times optionsHeight, so 0.25 with a 400 px height gives 100 px. The toggle row
        // gets (fullAlpha - opacity) of toggleHeight and the matching alpha. Both heights are 0
        // until setVisibility(VISIBLE) has measured them.
        optionsScroller.setAllowDynamicOptionsSize(opacity == fullAlpha || opacity == RiderConsts.noAlpha);
        optionsContainer.getLayoutParams().height = Math.round(optionsHeight * opacity);
        optionsContainer.setAlpha(opacity);
        toggleContainer.getLayoutParams().height = Math.round((fullAlpha - opacity) * toggleHeight);
        toggleContainer.setAlpha(fullAlpha - opacity);
        unitContainer.requestLayout();
    }

    /**
     * register an event when a specific view's height is changed
     *
     * @param callback height change update callback
     */
    public void setTippingViewHeightChangeListener(ActionCallback<Integer> callback) {
        heightChangeCallback = callback;
    }

    /**
     * set the upper separator visibility
     */
    public void setUpperSeparatorVisibility(boolean shouldBeVisible) {
        showUpperSeparator = shouldBeVisible;
        upperSeparator.setVisibility(shouldBeVisible ? VISIBLE : GONE);
    }

    /**
     * set the upper shadow visibility
     */
    public void setUpperShadowVisibility(boolean shouldBeVisible) {
        showUpperShadow = shouldBeVisible;
        upperShadow.setVisibility(shouldBeVisible ? VISIBLE : GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // The heights are measured again each time the view becomes VISIBLE, so the fade uses
            // the current content sizes.
            optionsHeight = measureViewHeight(optionsScroller);
            toggleHeight = measureViewHeight(toggleContainer);
        }
    }

    public void onErrorTipping(@NonNull APIError apiError) {
        optionsScroller.onTippingError(apiError);
    }


    public void setCustomTipCents(@NonNull Integer amount) {
        // A loaded custom amount in cents is passed to the scroller's onSelectionLoaded.
        optionsScroller.onSelectionLoaded(amount);
    }
}
