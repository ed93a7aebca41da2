/*
 * Abstract base for a point-of-interest popup. onCreate inflates a fixed layout, looks up every
 * view into protected fields, binds listeners and then calls populateContent so subclasses can
 * fill the views. Results go out through the protected PoiSelectionCallback, which subclasses set;
 * while it is null, the controls only dismiss. The close icon reports onPrimary and then
 * dismisses, the action button dismisses and then reports onSecondary, and a cancel reports
 * onPrimary.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import hall.georgia.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.dialog.BaseDialog;

@Deprecated
public abstract class PoiSelectionDialog2 extends BaseDialog {

    protected AppCompatImageView typeIcon;
    protected CustomTextView lineIdView;
    protected View separatorView;
    protected CustomTextView titleView;
    protected CustomTextView descriptionView;
    protected View dividerView;
    protected CustomTextView poiIdView;
    protected ImageView closeIcon;
    protected CustomButton actionButton;
    protected CustomTextView linkView;
    protected PoiSelectionCallback callback;

    /**
     * PoiSelectionDialog2 constructor. Initializes the dialog with the specified themeId.
     *
     * @param context - The calling context for parent
     */
    public PoiSelectionDialog2(@NonNull Activity context, int themeId) {
        super(context, themeId);
    }

    /**
     * Bound to the close icon, not the action button; it notifies before dismissing.
     */
    private void onActionClick(View v) {
        if (callback != null) {
            callback.onPrimary();
        }
        dismissIfShowing();
    }

    /**
     * Bound to the action button; it dismisses first, so the callback runs after the dialog has
     * begun closing.
     */
    private void onSecondaryClick(View v) {
        dismissIfShowing();
        if (callback != null) {
            callback.onSecondary();
        }
    }

    /**
     * Does not call dismissIfShowing, because a cancel already closes the dialog.
     */
    private void onCancelRequested(DialogInterface dialog) {
        if  (callback != null) {
            callback.onPrimary();
        }
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(view -> onActionClick(view));
        actionButton.setOnClickListener(view -> onSecondaryClick(view));
        setOnCancelListener(di -> onCancelRequested(di));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_poi_selection);

        typeIcon = findViewById(R.id.ivPoiType);
        lineIdView = findViewById(R.id.tvLineId);
        separatorView = findViewById(R.id.ivSeparator);
        titleView = findViewById(R.id.tvPoiDialogTitle);
        descriptionView = findViewById(R.id.tvPoiDescription);
        dividerView = findViewById(R.id.poiPopupDivider);
        poiIdView = findViewById(R.id.tvPoiId);
        closeIcon = findViewById(R.id.ivPoiPopupClose);
        actionButton = findViewById(R.id.btnPoiAction);
        linkView = findViewById(R.id.tvPoiLink);

        // Listeners are bound before populateContent, so subclass code runs with every view field
        // set and wired.
        bindListeners();

        populateContent();
    }

    /**
     * Do custom population in your sub-class. This will be invoked by onCreate(@Nullable Bundle) after binding is complete.
     */
    public abstract void populateContent();

    public void dismissIfShowing() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public interface PoiSelectionCallback {
        void onPrimary();

        void onSecondary();
    }

}
