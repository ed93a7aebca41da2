/*
 * Lets the user pick a recurrence option from a vertical list in a non-cancelable floating dialog.
 * The list adapter gets this dialog as its selection listener, so each tap passes through
 * onOptionSelected, which logs an analytics event with the option type and then forwards the
 * option to the caller's listener. Selecting an option does not close the dialog; only the close
 * icon and a direct cancel do, through dismissIfActive. Each show() also logs an impression event.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.Date;
import java.util.List;

import via.rider.adapters.RecurringOptionAdapter;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

public class RecurringOptionDialog extends Dialog implements View.OnClickListener, RecurringOptionAdapter.OnRecurringOptionSelectedListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RecurringOptionDialog.class);

    private Activity activity;
    private ImageView closeIcon;
    private RecyclerView optionsList;
    private RecurringOptionAdapter.OnRecurringOptionSelectedListener optionSelectListener;
    /**
     * Passed unchanged to the adapter together with the date and the options; it may be null.
     */
    private @Nullable RecurringType recurringType;
    private List<RecurringOption> options;
    private Date date;


    public RecurringOptionDialog(@NonNull Activity activity,
                                 @NonNull RecurringOptionAdapter.OnRecurringOptionSelectedListener optionSelectListener,
                                 @Nullable RecurringType initialConfig,
                                 @NonNull Date date,
                                 @NonNull List<RecurringOption> options) {
        super(activity, R.style.CustomDialogThemeFloating);

        this.activity = activity;
        this.optionSelectListener = optionSelectListener;
        this.recurringType = initialConfig;
        this.options = options;
        this.date = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_schedule_dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        // Back key and outside taps cannot cancel the dialog, so the cancel listener runs only on
        // a direct cancel() call.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(di -> onCancelRequested(di));

        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);

        optionsList = findViewById(R.id.rvSchedulerRepeatOptions);
        optionsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        optionsList.setAdapter(new RecurringOptionAdapter(options, this, recurringType, date));
    }

    private void onCancelRequested(DialogInterface dialog) {
        dismissIfActive();
    }

    @Override
    public void onOptionSelected(RecurringOption option) {
        // option.getType() must be non-null here, because its name() is logged before the listener
        // is called.
        AnalyticsLogger.logCustomProperty("recurrence_option_click",
                "recurrence_option", option.getType().name());
        if (optionSelectListener != null) {
            optionSelectListener.onOptionSelected(option);
        }
    }

    @Override
    public void show() {
        // The impression is logged after super.show(), so it is recorded on every show call,
        // including repeated ones.
        super.show();
        AnalyticsLogger.logCustomEvent("recurrence_options_impression");
    }

    public void dismissIfActive() {
        // Dismisses only while the activity is alive and the dialog is showing, so late or
        // repeated close taps do nothing.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ivCloseIcon:
                dismissIfActive();
                break;
        }
    }

}
