/*
 * A square image button for a social follow target. init() sizes and pads it from dimension
 * resources, and bind() sets its label, id, tag, icon and a borderless ripple background, then
 * opens the target's page on tap. Any failure while opening is logged and shown to the user as a
 * generic sharing error.
 */
package via.rider.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import hall.georgia.R;

import via.rider.activities.ViaRiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DialogUtils;
import via.rider.util.social.SocialFollow;

public class FollowUsButton extends AppCompatImageView {

    protected static final ViaLogger logger = ViaLogger.getLogger(FollowUsButton.class);

    public FollowUsButton(Context context) {
        super(context);
        init();
    }
    @NonNull
    private TypedValue getSelectableBackgroundResource() {
        TypedValue outResId = new TypedValue();
        // The theme attribute is resolved with reference resolution on, so resourceId holds the
        // drawable that serves as the background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outResId, true);
        return outResId;
    }

    private void init() {
        final int padding = getResources().getDimensionPixelSize(R.dimen.social_followus_padding);
        final int size = getResources().getDimensionPixelSize(R.dimen.social_followus_size);
        // The margin reuses the padding dimension, so the start and end margins equal the inner
        // padding.
        final int margin = getResources().getDimensionPixelSize(R.dimen.social_followus_padding);
        // These LinearLayout params assume the button is placed in a LinearLayout.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        setLayoutParams(layoutParams);
        setPadding(padding, padding, padding, padding);
    }

    public void bind(final ViaRiderActivity activity, final SocialFollow socialFollow) {
        setContentDescription(socialFollow.getLabel());
        setId(socialFollow.getViewId());
        setTag(socialFollow.getName());
        setBackgroundResource(getSelectableBackgroundResource().resourceId);

        setImageResource(socialFollow.getIconRes());

        setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Throwable is caught, not just Exception, so any error from opening the page ends
                // in an alert rather than leaving the tap unhandled.
                try {
                    socialFollow.openPage(activity);
                } catch (Throwable throwable) {
                    logger.error("Couldn't follow page of type " + socialFollow.getName(), throwable);
                    DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_error));
                }
            }
        });
    }
}
