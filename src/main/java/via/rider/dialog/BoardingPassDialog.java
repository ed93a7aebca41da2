package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.van.VanInfo;

/**
 * The boarding pass of the current ride: the vehicle the rider boards. It can be opened again by
 * the rider; it remembers whether it was shown.
 */
public class BoardingPassDialog extends Dialog {

    private final Activity activity;
    private RiderBoardingPass boardingPass;
    @Nullable
    private VanInfo vanInfo;
    private boolean wasShown;
    /**
     * These are null until onCreate runs. bindVanInfo relies on that to tell whether the views
     * exist.
     */
    private TextView plateNumberView;
    private TextView vanModelView;

    public BoardingPassDialog(@NonNull Activity activity) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        plateNumberView = new TextView(getContext());
        vanModelView = new TextView(getContext());
        content.addView(plateNumberView);
        content.addView(vanModelView);
        setContentView(content);
        // Data passed to setBoardingPass before the dialog was first shown is bound here.
        bindVanInfo();
    }

    public void setBoardingPass(RiderBoardingPass boardingPass, @Nullable VanInfo vanInfo) {
        this.boardingPass = boardingPass;
        this.vanInfo = vanInfo;
        bindVanInfo();
    }

    private void bindVanInfo() {
        // Before onCreate this returns early. onCreate binds the stored values later.
        if (plateNumberView == null) {
            return;
        }
        // A null vanInfo clears both texts.
        plateNumberView.setText(vanInfo != null ? vanInfo.getPlateNumberStr() : null);
        vanModelView.setText(vanInfo != null ? vanInfo.getVanModel() : null);
    }

    /** Whether the rider may close the dialog by back key or a touch outside. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    /**
     * Shows the dialog unless the activity is finishing; when markShown is set it counts as shown,
     * so it does not pop up by itself again.
     */
    public void display(boolean markShown) {
        // The isShowing check keeps a second call from showing the dialog again.
        if (!activity.isFinishing() && !isShowing()) {
            show();
        }
        // The dialog counts as shown even when show was skipped because the activity is finishing.
        if (markShown) {
            wasShown = true;
        }
    }

    public boolean wasShown() {
        return wasShown;
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
