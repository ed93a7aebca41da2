/*
 * Lets the rider pick one exact pickup or drop-off location from a list of labeled locations, then
 * reports the pick or the close to a listener. create takes the area label and airport flag from
 * the polygon. onCreate adds one row view per option, sets the title by type and picks an airport
 * or regular icon. A row tap dismisses and reports that option with the dialog's type, while the
 * close icon, the container and back all cancel, which calls onClose.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.ManualSelectionItemView;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.LabeledLocation;

public class ManualSelectionDialog extends ConditionalDialog
        implements View.OnClickListener, ManualSelectionItemView.ManualSelectionListener {

    private ImageView closeIcon;
    private ManualSelectionListener listener;
    /**
     * Together with titleText, typeTitleText, icon and the overridable updateTitle, pickupIconRes
     * and dropoffIconRes, these protected members let a subclass change the header text and icons.
     */
    protected Activity activity;
    private boolean airport;
    private ManualSelectionWhitelistType type;
    private RelativeLayout containerLayout;
    private List<LabeledLocation> options;
    private String locationLabel;
    protected CustomTextView titleText;
    protected CustomTextView typeTitleText;
    protected ImageView icon;

    public interface ManualSelectionListener {
        void onSelected(LabeledLocation option, ManualSelectionWhitelistType type);

        void onClose();
    }

    protected ManualSelectionDialog(Activity activity,
                                    List<LabeledLocation> options,
                                    ManualSelectionWhitelistType type,
                                    ManualSelectionListener listener,
                                    String label,
                                    boolean airport) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.options = options;
        this.type = type;
        this.listener = listener;
        this.locationLabel = label;
        this.airport = airport;
    }

    /**
     * Reached through cancel from the close icon, the container tap and the back key. The listener
     * hears onClose before the dialog is dismissed.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onClose();
        }

        dismiss();
    }

    /**
     * The polygon must be non-null, since its label and airport flag are read here.
     */
    public static ManualSelectionDialog create(Activity activity,
                                               List<LabeledLocation> options,
                                               ManualSelectionWhitelistType type,
                                               ServicePolygon polygon,
                                               ManualSelectionListener listener) {
        return new ManualSelectionDialog(activity,
                                         options,
                                         type,
                                         listener,
                                         polygon.getLabel(),
                                         polygon.isAirport());
    }

    @Override
    public boolean isAvailable() {
        return (options != null) && !options.isEmpty();
    }

    /**
     * index is the position given to the row in onCreate. The dialog is dismissed before the
     * listener runs, and this path has no null check, so a dialog with tappable rows needs a
     * non-null listener.
     */
    @Override
    public void onItemSelected(int index) {
        dismiss();
        listener.onSelected(options.get(index), type);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Reads the screen as one text: the select-exact prompt, each option label preceded by a
        // divider, then the close label. With options A and B: prompt, divider, divider, A,
        // divider, B, divider, close, divider.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            StringBuilder builder = new StringBuilder();
            String divider = activity.getResources().getString(R.string.talkback_divider);

            builder.append(activity.getResources().getString(R.string.talkback_pu_select_exact));
            builder.append(divider);
            for (LabeledLocation option : options) {
                builder.append(divider);
                builder.append(option.getLabel());
            }
            builder.append(divider).append(activity.getResources().getString(R.string.button_close)).append(divider);

            event.getText().add(builder.toString());
            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    protected void updateTitle(ManualSelectionWhitelistType type) {
        // Only PICKUP and DROPOFF are handled; any other type leaves the layout's default title
        // and icon.
        switch (type) {
            case PICKUP:
                typeTitleText.setText(R.string.select_pickup_location);
                icon.setImageResource(pickupIconRes(airport));
                break;
            case DROPOFF:
                typeTitleText.setText(R.string.select_dropoff_location);
                icon.setImageResource(dropoffIconRes(airport));
                break;
        }
    }

    /**
     * Both views this listener is registered on, the container and the close icon, cancel the
     * dialog, so they share the onClose path.
     */
    @Override
    public void onClick(View view) {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_selection_list_dialog);

        // Outside touches are ignored, but back still cancels and so reaches onClose.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnCancelListener(dialogInterface -> onCancelled(dialogInterface));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        containerLayout = findViewById(R.id.rlManualSelectionContainer);
        containerLayout.setOnClickListener(this);

        titleText = findViewById(R.id.txtLocationName);
        titleText.setText(locationLabel);

        typeTitleText = findViewById(R.id.tvLocationTypeTitle);
        icon = findViewById(R.id.ivManualSelectionLogo);
        // updateTitle writes to typeTitleText and icon, so it must run after these two lookups.
        updateTitle(type);

        closeIcon = findViewById(R.id.ivManualSelectionClose);
        closeIcon.setOnClickListener(this);

        LinearLayout itemContainer = findViewById(R.id.lstScrollContainer);

        // indexOf returns the first equal element. If two options are equal, both rows carry the
        // first one's index, and tapping the second reports the first.
        for (LabeledLocation option : options) {
            ManualSelectionItemView optionView = new ManualSelectionItemView(getContext());
            optionView.bindHeader(option.getLabel(), options.indexOf(option));
            optionView.listener = this;
            itemContainer.addView(optionView);
        }
    }

    public void show() {
        super.show();
    }

    protected int dropoffIconRes(boolean isAirport) {
        return isAirport ? R.drawable.ic_do_airport : R.drawable.ic_do_details;
    }

    protected int pickupIconRes(boolean isAirport) {
        return isAirport ? R.drawable.ic_pu_airport : R.drawable.ic_pu_details;
    }
}
