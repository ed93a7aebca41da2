/*
 * Single-acknowledgement announcement dialog that fills a title, subtitle and body from an
 * Announcement and takes its one button's label from the announcement's buttons. onCreate inflates
 * the layout, turns off cancelling by back key or outside tap, hides each text view whose field is
 * empty, and binds the button and the close icon to onClick. Both controls lead to onGotIt, which
 * hides the progress bar and calls GotItCallback.onAcknowledged. Neither path dismisses the dialog
 * here; dismissIfShowing is the public way to close it. isAvailable ties availability to
 * AnnouncementHandler.hasContent.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.util.AnnouncementHandler;

public class GotItAnnouncementDialog extends ConditionalDialog implements View.OnClickListener {

    private Activity activity;
    private Announcement announcement;
    private CustomButton gotItButton;
    private ImageView closeIcon;
    private ProgressBar progressBar;
    private @Nullable GotItCallback callback;
    private CustomTextView titleView;
    private CustomTextView subtitleView;
    private CustomTextView bodyView;


    public GotItAnnouncementDialog(
            Activity context, Announcement announcement, @Nullable GotItCallback callback) {
        super(context, R.style.CustomDialogThemeFloating);
        this.activity = context;
        this.callback = callback;
        this.announcement = announcement;
    }

    /**
     * Does nothing when the callback is null, and leaves the progress bar as it is.
     */
    private void onGotIt() {
        if (callback != null) {
            progressBar.setVisibility(View.GONE);
            callback.onAcknowledged();
        }
    }

    /**
     * Reached only through a direct cancel() call, since cancelling by back key and outside tap is
     * switched off in onCreate; it is treated as an acknowledgement.
     */
    private void onCancelRequested(DialogInterface dialog) {
        onGotIt();
    }

    @Override
    public boolean isAvailable() {
        return AnnouncementHandler.hasContent(announcement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_taxi_info_dialog_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(di -> onCancelRequested(di));

        progressBar = findViewById(R.id.progress_in_dialog);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubtitle);
        bodyView = findViewById(R.id.tvBody);

        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);

        gotItButton = findViewById(R.id.btnGotIt);
        gotItButton.setOnClickListener(this);
        // A null announcement leaves all three text views and the button label as the layout
        // defines them.
        if (announcement != null) {
            if (!TextUtils.isEmpty(announcement.getTitle())) {
                titleView.setText(announcement.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(announcement.getSubtitle())) {
                subtitleView.setText(announcement.getSubtitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(announcement.getBody())) {
                bodyView.setText(announcement.getBody());
                bodyView.setVisibility(View.VISIBLE);
            } else {
                bodyView.setVisibility(View.GONE);
            }
            // Takes the first button with a non-empty label, so labels "", "OK", "Done" give "OK".
            // If no label is non-empty, the layout's default button text stays.
            if (announcement.getButtons() != null && !announcement.getButtons().isEmpty()) {
                //using the first labeled button as ok button
                for (AnnouncementButton button : announcement.getButtons()) {
                    if(!TextUtils.isEmpty(button.getLabel())) {
                        String buttonLabel = button.getLabel();
                        gotItButton.setText(buttonLabel);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGotIt:
            case R.id.ivCloseIcon:
                onGotIt();
                break;
        }
    }

    /**
     * Skips dismiss when the activity is gone or finishing or the dialog is not showing, so late
     * calls do nothing.
     */
    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public interface GotItCallback {
        void onAcknowledged();
    }
}
