/*
 * Inflates a panel of four action buttons and a timer text, and lets a host show or hide it, send
 * all button clicks to one listener, set the timer text and switch the resend controls between an
 * enabled and a greyed state. The child views are looked up once during construction, and every
 * public method relies on that having happened. Visibility is held by the inner container, not by
 * this view, so show, hide and isVisible all act on the same view.
 */
package via.rider.components.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;

public class EnterVerificationBottomSupportSheet extends RelativeLayout {
    private View container;
    private CustomTextView resendTimerText;
    private CustomButton resendButton;
    private CustomButton callMeButton;
    private CustomButton contactSupportButton;
    private CustomButton cancelButton;

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context, attrs);
    }

    /**
     * Inflating with this as the parent attaches the layout's children directly, so bindViews can
     * find them by id right after.
     */
    private void inflateLayout(Context context, AttributeSet attrs) {
        RelativeLayout.inflate(context, R.layout.bottom_support_sheet, this);
        bindViews();
    }

    private void bindViews() {
        container = findViewById(R.id.rlBottomSupportSheetContainer);
        resendTimerText = findViewById(R.id.resendingCodeTimer);
        resendButton = findViewById(R.id.resendCode);
        callMeButton = findViewById(R.id.callMe);
        contactSupportButton = findViewById(R.id.contactSupport);
        cancelButton = findViewById(R.id.cancelButton);
    }

    /**
     * Colors each compound drawable (left, top, right, bottom) with SRC_IN, which keeps the
     * drawable's shape but paints it in the given color; empty slots come back as null and are
     * skipped.
     */
    private void tintDrawables(CustomButton button, int color) {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Reads the container rather than this view, because hide and show only ever change the
     * container.
     */
    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces View's own listener so one handler receives clicks from all four buttons and must
     * tell them apart by the clicked view; the sheet itself gets no listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        resendButton.setOnClickListener(clickListener);
        callMeButton.setOnClickListener(clickListener);
        contactSupportButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setTimerText(CharSequence text) {
        resendTimerText.setText(text);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Both resendButton and callMeButton follow the flag. Enabled gives grey100 text and drawables
     * and hides the timer; disabled gives grey70 and shows the timer. contactSupportButton and
     * cancelButton are left untouched.
     */
    public void setEnabledResend(boolean enabled) {
        resendButton.setEnabled(enabled);
        callMeButton.setEnabled(enabled);
        // callMeButton's text color is chosen here for both branches, while resendButton's text
        // color is set inside each branch below.
        callMeButton.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.color_grey100 :  R.color.color_grey70));
        if (enabled) {
            int color = ContextCompat.getColor(getContext(), R.color.color_grey100);
            resendButton.setTextColor(color);
            tintDrawables(resendButton, color);
            tintDrawables(callMeButton, color);
            resendTimerText.setVisibility(GONE);
        } else {
            resendTimerText.setVisibility(VISIBLE);
            int color = ContextCompat.getColor(getContext(), R.color.color_grey70);
            resendButton.setTextColor(color);
            tintDrawables(resendButton, color);
            tintDrawables(callMeButton, color);
        }
    }
}
