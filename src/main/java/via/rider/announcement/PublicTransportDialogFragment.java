package via.rider.announcement;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import via.rider.frontend.entity.ride.PublicTransportInfo;

/**
 * The data is held only in fields passed to the constructor. A fragment recreated by the
 * framework through the no-argument constructor shows no transport data.
 */
public class PublicTransportDialogFragment extends BasePoiDialogFragment {
    
    private PublicTransportInfo transportInfo;
    private String descriptionText;

    /**
     * Required empty constructor for framework recreation.
     */
    public PublicTransportDialogFragment() {
    }

    /**
     * Simple constructor for programmatically created dialogs with direct data.
     */
    public PublicTransportDialogFragment(PublicTransportInfo transportInfo, 
                                        String descriptionText,
                                        @Nullable PoiDialogListener listener) {
        this.transportInfo = transportInfo;
        this.descriptionText = descriptionText;
        this.listener = listener;
    }
    

    @Override
    public void setupContent() {
        // Set public transport specific visibility
        lineIdView.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        
        // Set bus station icon
        iconView.setImageResource(R.drawable.ic_bus_station_popup_icon);
        
        // Set title
        titleView.setText(getString(R.string.public_transport_dialog_title));
        
        // Set button text
        actionButton.setText(getString(R.string.got_it));
        
        // Update transport data if provided directly
        if (transportInfo != null) {
            // Empty IDs leave the layout's default text in place, while the line and separator
            // views stay visible.
            if (!TextUtils.isEmpty(transportInfo.getLineId())) {
                lineIdView.setText(getString(R.string.public_transport_line_id, transportInfo.getLineId()));
            }
            if (!TextUtils.isEmpty(transportInfo.getPickupStationId())) {
                idView.setText(getString(R.string.public_transport_bus_station, transportInfo.getPickupStationId()));
            }
        }

            // This runs even when transportInfo is null. A null description clears the view's
            // text.
            descriptionView.setText(descriptionText);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back press and outside touches cannot close this dialog. Only the close or action
        // buttons dismiss it, so handleCancel never fires here.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    @Override
    public int getTheme() {
        return R.style.CustomDialogThemeFloating;
    }
}
