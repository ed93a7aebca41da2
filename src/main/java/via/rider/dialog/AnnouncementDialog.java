/*
 * Builds the announcement view in code as one vertical LinearLayout and fills it in this order:
 * icon, title, subtitle, body, then one Button per announcement button. The icon is added only for
 * a non-empty URL and loaded through Glide. Each text goes through addText, which skips empty
 * values. Each button's tap goes through onButtonClicked, which reports the button's action and
 * then dismisses. The optional click listener is attached to the whole layout.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import hall.georgia.R;

import via.rider.callbacks.AnnouncementActionListener;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * Shows a server announcement: optional icon, title, subtitle, body and one button per
 * announcement button. A button reports its action to the action listener and closes the dialog;
 * a tap on the content goes to the click listener.
 */
public class AnnouncementDialog extends Dialog {

    private final Activity activity;
    private final Announcement announcement;
    @Nullable
    private final String iconUrl;
    @Nullable
    private final View.OnClickListener clickListener;
    @Nullable
    private final AnnouncementActionListener actionListener;

    public AnnouncementDialog(@NonNull Activity activity, Announcement announcement,
                              @Nullable AnnouncementActionListener actionListener) {
        // This constructor passes no icon and no click listener, so its dialog shows no image and
        // ignores taps on the content.
        this(activity, announcement, null, null, actionListener);
    }

    public AnnouncementDialog(@NonNull Activity activity, Announcement announcement, @Nullable String iconUrl,
                              @Nullable View.OnClickListener clickListener,
                              @Nullable AnnouncementActionListener actionListener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.announcement = announcement;
        this.iconUrl = iconUrl;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // TextUtils.isEmpty is true for null and for "", so both skip the icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = new ImageView(getContext());
            content.addView(icon);
            // Glide.with(activity) scopes the load to the activity's lifecycle; the view is added
            // before loading so the image has somewhere to land.
            Glide.with(activity).load(iconUrl).into(icon);
        }
        // With a null announcement, only the icon, if any, is shown.
        if (announcement != null) {
            addText(content, announcement.getTitle());
            addText(content, announcement.getSubtitle());
            addText(content, announcement.getBody());
            if (announcement.getButtons() != null) {
                for (AnnouncementButton announcementButton : announcement.getButtons()) {
                    Button button = new Button(getContext());
                    button.setText(announcementButton.getLabel());
                    // Each lambda captures its own loop element, so every button reports its own
                    // action, not the last one's.
                    button.setOnClickListener(v -> onButtonClicked(announcementButton));
                    content.addView(button);
                }
            }
        }
        // Buttons keep their own listeners and take their taps, so this listener fires only for
        // the rest of the content.
        if (clickListener != null) {
            content.setOnClickListener(clickListener);
        }
        setContentView(content);
    }

    /**
     * Shared by the three text parts; an empty or null text adds no view, so there is no blank
     * gap.
     */
    private void addText(LinearLayout content, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            content.addView(textView);
        }
    }

    /**
     * The listener gets the action before dismiss, so it runs while the dialog is still showing;
     * with no listener the tap just closes it.
     */
    private void onButtonClicked(AnnouncementButton button) {
        if (actionListener != null) {
            actionListener.onAnnouncementAction(button.getAction());
        }
        dismiss();
    }
}
