/*
 * Shows a floating, non-cancelable dialog with a day wheel built from the caller's list of days,
 * and selects the given date if the wheel contains it. The confirm button reports the wheel's
 * current date to the listener and then closes the dialog. The constructor only stores its
 * arguments, and the views are found in onCreate, so getSelectedDate works only after the dialog
 * has been created. The close icon and the confirm button both end in dismissIfShowing, which does
 * nothing while the owning activity is finishing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.infra.logging.ViaLogger;

/**
 * A single click handler serves both the close icon and the confirm layout, and it tells them
 * apart by view id.
 */
public class EndDateRepetitionDialog extends Dialog implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(EndDateRepetitionDialog.class);

    private WheelDayPicker dayPicker;
    private ImageView closeButton;

    private LinearLayout confirmButton;
    private Activity activity;
    private List<Calendar> days;
    private Date selectedDate;
    private EndDateListener listener;

    public interface EndDateListener {
        void onEndDateSelected(Date endDate);
    }

    public EndDateRepetitionDialog(@NonNull Activity activity, @NonNull List<Calendar> days, @NonNull Date selectedDate, @NonNull EndDateListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.days = days;
        this.selectedDate = selectedDate;
    }

    private void onCancelled(DialogInterface dialog) {
        dismissIfShowing();
    }

    /**
     * Dismisses only when the activity is still alive and the dialog is on screen. If the activity
     * is finishing, the dialog is left as it is.
     */
    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing()) {
            if (isShowing()) {
                this.dismiss();
            }
        }
    }

    /**
     * Reads the wheel rather than the selectedDate field, so it returns the day the user scrolled
     * to. dayPicker stays null until onCreate runs.
     */
    public Date getSelectedDate() {
        return dayPicker.getCurrentDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCloseIcon:
                dismissIfShowing();
                break;
            case R.id.llUpdateEndDateBtn:
                if (listener != null) {
                    // The listener gets the date before dismissal, while the dialog is still
                    // showing.
                    listener.onEndDateSelected(getSelectedDate());
                }
                dismissIfShowing();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_ride_repetition_layout);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        dayPicker = findViewById(R.id.dpEndDatePicker);
        dayPicker.setShowNow(false);
        dayPicker.setDays(days);
        if (selectedDate != null) {
            // -1 when the date is not among the picker's days
            int selectedDateIndex = dayPicker.findItemPosition(selectedDate);
            // If the date is not on the wheel, the wheel keeps its default position.
            if (selectedDateIndex != -1) {
                dayPicker.setSelectedItemPosition(selectedDateIndex);
            }
        }
        closeButton = findViewById(R.id.ivCloseIcon);
        closeButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.llUpdateEndDateBtn);
        confirmButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Back presses and outside touches cannot cancel the dialog, so the cancel listener below
        // runs only when cancel() is called from code.
        setCancelable(false);
        setOnCancelListener((dialog) -> onCancelled(dialog));
    }

}
