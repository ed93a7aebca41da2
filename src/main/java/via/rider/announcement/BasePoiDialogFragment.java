package via.rider.announcement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;

/**
 * Base class for Point of Interest dialogs in the app.
 * 
 * This class contains the common UI components and behaviors shared between
 * POI dialogs such as PublicTransportDialogFragment.
 * 
 * Subclasses configure their specific UI elements (icons, visibility, text content)
 * in setupContent().
 */
public abstract class BasePoiDialogFragment extends DialogFragment {
    
    // Common UI elements
    protected AppCompatImageView iconView;
    protected CustomTextView titleView;
    protected CustomTextView descriptionView;
    protected View separatorView;
    protected CustomTextView lineIdView;
    protected CustomTextView idView;
    protected ImageView closeButton;
    protected CustomButton actionButton;
    protected PoiDialogListener listener;
    
    // Shared click actions
    private void handleCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The listener is told before dismissing. For the action button, below, the order is reversed.
     */
    private void onCloseClicked(View view) {
        if (listener != null) {
            listener.onClose();
        }
        dismissIfVisible();
    }

    private void onActionClicked(View view) {
        dismissIfVisible();
        if (listener != null) {
            listener.onAction();
        }
    }
    
    // Click binding
    private void bindClickListeners() {
        closeButton.setOnClickListener(this::onCloseClicked);
        actionButton.setOnClickListener(this::onActionClicked);
    }
    
    /**
     * Safely dismisses the dialog only if it's currently visible.
     */
    public void dismissIfVisible() {
        // Guards against dismissing when the dialog is not showing, for example a repeated click
        // after it has already closed.
        if (isVisible()) {
            dismiss();
        }
    }
    
    // Notify the listener when the dialog is canceled
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        handleCancel(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Subclasses share one layout, so every view looked up below must exist in
        // dialog_poi_selection.
        return inflater.inflate(R.layout.dialog_poi_selection,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Initialize common view references
        iconView = view.findViewById(R.id.ivPoiType);
        lineIdView = view.findViewById(R.id.tvLineId);
        separatorView = view.findViewById(R.id.ivSeparator);
        titleView = view.findViewById(R.id.tvPoiDialogTitle);
        descriptionView = view.findViewById(R.id.tvPoiDescription);
        View poiPopupDivider = view.findViewById(R.id.poiPopupDivider);
        idView = view.findViewById(R.id.tvPoiId);
        closeButton = view.findViewById(R.id.ivPoiPopupClose);
        actionButton = view.findViewById(R.id.btnPoiAction);
        CustomTextView linkView = view.findViewById(R.id.tvPoiLink);

        // Apply bindings
        bindClickListeners();
        
        // Set up content - this will be overridden by subclasses
        setupContent();
    }
    
    /**
     * Abstract method that subclasses need to implement to set up their content.
     * This should configure the UI elements like icons, titles, descriptions, etc.
     */
    public abstract void setupContent();
    
    // Common interface for POI dialogs
    public interface PoiDialogListener {
        void onClose();
        void onAction();
    }
}
