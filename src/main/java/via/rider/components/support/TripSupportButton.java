/*
 * A help button whose text, visibility and online or offline icon state all come from a nullable
 * TripSupport config. applyConfigAndNotify wraps setButtonConfig, reports to a callback whether
 * visibility flipped, and returns whether this was the first config applied. The button also
 * carries a badge with count text and its own visibility, plus a none, online or offline state
 * string taken from the stored config.
 */
package via.rider.components.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.infra.interfaces.ActionCallback;

public class TripSupportButton extends RelativeLayout {
    private ImageView icon;
    private CustomTextView helpText;
    private CustomTextView notificationDot;
    private TripSupport tripSupport;
    /**
     * Stays true until the first applyConfigAndNotify call; calling setButtonConfig directly does
     * not clear it.
     */
    private boolean firstConfig = true;

    public TripSupportButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripSupportButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TripSupportButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.trip_support_button_layout, this);

        icon = findViewById(R.id.ivTripSupportIcon);
        helpText = findViewById(R.id.tvTripSupportGetHelpButton);
        notificationDot = findViewById(R.id.tvTripSupportNotificationDot);
    }

    /**
     * Measures unconstrained, then subtracts the bottom padding when the flag is true. For
     * example, a measured 120 with padding 16 gives 104 for true and 120 for false. INVISIBLE and
     * GONE both return 0.
     */
    public int getVisibleHeight(boolean includeVerticalPadding) {
        if (getVisibility() == VISIBLE) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            return getMeasuredHeight() - (includeVerticalPadding ? getPaddingBottom() : 0);
        }
        return 0;
    }

    /**
     * Old visibility and the old flag are captured before the config is applied. The callback
     * always fires, with true only on a change such as GONE to VISIBLE, and the method returns
     * true only for the very first call.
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

    /**
     * A null config gives none; otherwise the chat icon flag decides between online and offline.
     */
    public String getIconStateForMParticle() {
        if (this.tripSupport == null) {
            return "none";
        } else if (this.tripSupport.isShowChatSupportIcon()) {
            return "online";
        } else {
            return "offline";
        }
    }

    public void setBadgeCount(int count) {
        // The count is shown as given, including 0 or negative values; showing the badge is
        // controlled separately by setBadgeVisibility.
        notificationDot.setText(String.valueOf(count));
    }

    public void setBadgeVisibility(int visibility) {
        notificationDot.setVisibility(visibility);
    }

    /**
     * A null config gives the fallback text, GONE and the offline icon. A config with empty help
     * text still gets the fallback text.
     */
    public void setButtonConfig(@Nullable TripSupport config) {
        this.tripSupport = config;
        setButtonText(config != null && !TextUtils.isEmpty(config.getGetHelpText()) ? config.getGetHelpText() :
                getResources().getString(R.string.trip_support_get_help_fallback_text));
        setVisibility(config != null && config.isShowHelpCenter() ? VISIBLE : GONE);
        setIconStatus(config != null && config.isShowChatSupportIcon());
    }

    public void setButtonText(@NonNull String text) {
        helpText.setText(text);
    }

    public void setIcon(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    /**
     * Sets online and offline as opposite custom states on the image, so a state-based icon
     * drawable can pick its look. Passing true merges these with the view's normal drawable
     * states.
     */
    public void setIconStatus(boolean isAvailable) {
        if (isAvailable) {
            icon.setImageState(new int[]{R.attr.state_online, -R.attr.state_offline}, true);
        } else {
            icon.setImageState(new int[]{-R.attr.state_online, R.attr.state_offline}, true);
        }
    }
}
