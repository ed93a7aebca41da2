/*
 * Builds a vertical layout in code with a confirmation message, a call button and a cancel button.
 * The message and call label switch to the shared taxi strings when the supplier is SHARED_TAXI.
 * The call button dismisses the dialog and then passes the stored phone number to the listener;
 * cancel only dismisses.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import hall.georgia.R;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * Asks the rider to confirm calling the driver at the given (masked) number; the shared taxi
 * supplier has its own texts.
 */
public class ProposalDialog extends Dialog {

    /**
     * Receives the exact number given to the constructor; the dialog does not change it.
     */
    public interface CallListener {
        void onCall(String phoneNumber);
    }

    private final String phoneNumber;
    private final RideSupplier rideSupplier;
    private final CallListener callListener;

    public ProposalDialog(@NonNull Activity activity, String phoneNumber, RideSupplier rideSupplier,
                          @NonNull CallListener callListener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.phoneNumber = phoneNumber;
        this.rideSupplier = rideSupplier;
        this.callListener = callListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comparing with == means a null supplier counts as not shared taxi and takes the default
        // texts.
        boolean sharedTaxi = RideSupplier.SHARED_TAXI == rideSupplier;

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        TextView message = new TextView(getContext());
        message.setText(sharedTaxi ? R.string.call_driver_confirmation_shared_taxi : R.string.call_driver_confirmation);
        content.addView(message);

        Button callButton = new Button(getContext());
        callButton.setText(sharedTaxi ? R.string.call_driver_shared_taxi_positive : R.string.call_driver_positive);
        // Dismisses first, so the listener can start the call or show other UI without this dialog
        // on top.
        callButton.setOnClickListener(v -> {
            dismiss();
            callListener.onCall(phoneNumber);
        });
        content.addView(callButton);

        Button cancelButton = new Button(getContext());
        cancelButton.setText(R.string.cancel);
        // Closes without telling the listener; callers learn of a cancel only by not getting
        // onCall.
        cancelButton.setOnClickListener(v -> dismiss());
        content.addView(cancelButton);

        setContentView(content);
    }
}
