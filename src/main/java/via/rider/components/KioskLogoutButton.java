/*
 * A compound logout button that inflates its own layout and posts a LogoutClickEvent on the
 * application event bus when clicked. Optional styled attributes set the title's text size, the
 * icon's square size and the title's font. Each one falls back to a dimension or string resource
 * when unset.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import hall.georgia.R;

import via.rider.StyleableIds;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LogoutClickEvent;

public class KioskLogoutButton extends ConstraintLayout {
    private CustomTextView titleView;
    private ImageView iconView;

    public KioskLogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    @CallSuper
    protected void applyAttributes(Context context, AttributeSet attrs) {
        ViewGroup.inflate(getContext(), R.layout.kiosk_logout_button, this);
        // The click only posts an event. Whatever subscribes to the bus performs the logout.
        setOnClickListener(v -> ViaRiderApplication.getInstance2().getEventBus().post(new LogoutClickEvent()));

        titleView = (CustomTextView) findViewById(R.id.tvLogout);
        iconView = (ImageView) findViewById(R.id.ivLogout);

        // Without attributes, the sizes and font from the inflated layout stay as they are.
        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, StyleableIds.KioskLogoutButton);
            int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_text_size);
            int defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_icon_size);

            // index 2: title text size, index 0: icon size
            int textSize = styled.getDimensionPixelSize(2, defaultTextSize);
            int iconSize = styled.getDimensionPixelSize(0, defaultIconSize);

            // Pixel unit, because getDimensionPixelSize has already converted the value to pixels.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The icon's params are ConstraintLayout params because its parent is this
            // ConstraintLayout. Width and height get the same value, so the icon stays square.
            LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            iconView.setLayoutParams(layoutParams);

            // index 1: title font type
            CharSequence fontType = styled.getText(1);
            // An unset or empty font attribute falls back to the medium typeface string.
            String fontTypeString = TextUtils.isEmpty(fontType)
                    ? context.getString(R.string.typeface_medium)
                    : (String) fontType;

            titleView.applyFont(fontTypeString);

            // Recycled only after the last read, since a recycled TypedArray cannot be read again.
            styled.recycle();
        }
    }
}
