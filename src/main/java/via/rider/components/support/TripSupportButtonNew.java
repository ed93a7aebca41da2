/*
 * An icon-only help button for the map, built on BaseCustomView with a data-bound
 * TripSupportViewModel. setButtonConfig stores the TripSupport config and sets visibility from
 * that config alone, while each view model change recomputes visibility from both the config and
 * the view model flag. As a DimensionsProvider it reports its bottom offset and width, or zeros
 * when not visible. It also fixes its own size on attach and can position itself above another
 * view or at the parent's bottom through setMarginBottom.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import hall.georgia.R;

import java.util.Collections;
import java.util.List;

import app.viewmodel.BaseCustomView;

import via.rider.databinding.SingleImageBinding;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.viewmodel.TripSupportViewModel;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;

public class TripSupportButtonNew extends BaseCustomView<SingleImageBinding, TripSupportViewModel> implements DimensionsProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(TripSupportButtonNew.class);
    private ImageView icon;
    private TripSupport tripSupport;
    private boolean firstConfig = true;

    public TripSupportButtonNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripSupportButtonNew(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TripSupportButtonNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void updateVisibility() {
        // Both conditions are required; for example, if the config allows the help center but the
        // view model flag is false, the button is GONE.
        int visibility = hasHelpCenter() && getViewModel().getTripSupportButtonVisibility() ? View.VISIBLE : View.GONE;
        setVisibility(visibility);
        logger.debug("TripSupportButtonNew visible " + (visibility == View.VISIBLE));
    }

    @Override
    protected int getLayoutResourceId() {
        // initViews runs after the superclass constructor and looks up ivTripSupportIcon, so it
        // relies on this layout having been inflated by then.
        return R.layout.trip_support_button_layout_new;
    }

    private void initViews(Context context, AttributeSet attrs) {
        icon = findViewById(R.id.ivTripSupportIcon);
        // Being icon-only, the button takes the fallback help text as its content description and
        // is announced to TalkBack as a button.
        setContentDescription(getResources().getString(R.string.trip_support_get_help_fallback_text));
        AccessibilityUtils.changeTalkBackViewClassNameToButton(this);
    }

    @Nullable
    @Override
    public List<Dimension> getDimensions() {
        // getBottomOffset runs before getMeasuredWidth in the argument list, so the width comes
        // from the fresh measure it performs. A hidden button still yields one zero-sized entry,
        // not an empty list.
        if (getVisibility() == View.VISIBLE) {
            return Collections.singletonList(new Dimension(TripSupportButtonNew.class,
                    DimensionType.BOTTOM,
                    getBottomOffset(true),
                    getMeasuredWidth()));
        } else {
            return Collections.singletonList(new Dimension(TripSupportButtonNew.class,
                    DimensionType.BOTTOM,
                    0,
                    0));
        }
    }

    public String getIconStateForMParticle() {
        if (this.tripSupport == null) {
            return "none";
        } else if (this.tripSupport.isShowChatSupportIcon()) {
            return "online";
        } else {
            return "offline";
        }
    }

    @Override
    protected void observeViewModel(MutableLiveData<TripSupportViewModel> viewModelSource) {
        // Passes the live data source itself to the binding, so the bound layout is handed the
        // view model source.
        getBinding().setViewModel(viewModelSource);
    }

    /**
     * Measures even when hidden, but returns 0 unless VISIBLE. For example, a measured 56 with
     * bottom padding 8 gives 48 when measurePadding is true.
     */
    public int getBottomOffset(boolean measurePadding) {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int bottomOffset = getVisibility() == VISIBLE ? getMeasuredHeight() - (measurePadding ? getPaddingBottom() : 0) : 0;

        return bottomOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Width and height are reset to map_buttons_size on every attach, replacing whatever size
        // the parent layout gave.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.map_buttons_size);
        params.height = getResources().getDimensionPixelSize(R.dimen.map_buttons_size);
        setLayoutParams(params);

    }

    public boolean hasHelpCenter() {
        return tripSupport != null && tripSupport.isShowHelpCenter();
    }

    @Override
    public void onViewModelChanged(TripSupportViewModel tripSupportViewModel) {
        super.onViewModelChanged(tripSupportViewModel);
        updateVisibility();
    }

    /**
     * Behaves like the same method in TripSupportButton: the callback gets true only when
     * visibility flips, and the return value is true only for the first call.
     */
    public boolean applyConfigAndNotify(@Nullable TripSupport tripSupportConfig, ActionCallback<Boolean> onVisibilityChanged) {
        boolean firstConfig = this.firstConfig;
        boolean wasVisible = getVisibility() == VISIBLE;
        setButtonConfig(tripSupportConfig);
        this.firstConfig = false;
        boolean isVisible = getVisibility() == VISIBLE;
        onVisibilityChanged.call(wasVisible != isVisible);
        return firstConfig;
    }

    public void setMarginBottom(int marginBottom, boolean ignoreOnlinePayment) {
        // The cast requires a RelativeLayout parent. Each branch removes the rule that conflicts
        // with the one it adds, so the button either sits directly above bottomButtonsView or
        // aligns to the parent's bottom, never both.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (ignoreOnlinePayment) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // The bottom margin applies in either branch, measured from whichever edge the active rule
        // anchors to.
        layoutParams.bottomMargin = marginBottom;
        logger.debug("setMarginBottom marginBottom:" + marginBottom + ", removeLayoutAboveRule: " + ignoreOnlinePayment);
        setLayoutParams(layoutParams);
        requestLayout();
    }

    public void setButtonConfig(@Nullable TripSupport config) {
        this.tripSupport = config;
        // A null config hides the button and sets the offline icon state, with no view model check
        // on this path.
        setVisibility(config != null && config.isShowHelpCenter() ? VISIBLE : GONE);
        setIconStatus(config != null && config.isShowChatSupportIcon());
    }

    public void setIcon(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Sets online and offline as opposite custom states on the image, so a state-based icon
     * drawable can pick its look; true merges them with the view's normal drawable states.
     */
    public void setIconStatus(boolean isAvailable) {
        if (isAvailable) {
            icon.setImageState(new int[]{R.attr.state_online, -R.attr.state_offline}, true);
        } else {
            icon.setImageState(new int[]{-R.attr.state_online, R.attr.state_offline}, true);
        }
    }
}
