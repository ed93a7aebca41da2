/*
 * Support panel built in code as a vertical stack of progress bar, actions list, fallback email
 * button and cancel button, in that order. The caller shows loading, then either supplies actions,
 * which hides the email button, or enables the email fallback, which also ends loading. The close
 * listener is set on its own and does not depend on that order.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.adapters.support.TripSupportActionAdapter;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The support actions of the current trip, shown in the bottom sheet; while they load a progress
 * bar shows, and without them the rider is offered to email support.
 */
public class TripSupportOptionsView extends LinearLayout {

    private final ProgressBar progressBar;
    private final RecyclerView actionsList;
    private final Button fallbackEmailButton;
    private final Button closeButton;

    public TripSupportOptionsView(Context context) {
        this(context, null);
    }

    public TripSupportOptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context);
        // The list gets its vertical linear layout manager here, once; setActions only swaps the
        // adapter.
        actionsList = new RecyclerView(context);
        actionsList.setLayoutManager(new LinearLayoutManager(context));
        fallbackEmailButton = new Button(context);
        fallbackEmailButton.setText(R.string.support_email_us_default_label);
        // Stays hidden until setFallbackEmailEnabled is called with true.
        fallbackEmailButton.setVisibility(GONE);
        addView(progressBar);
        addView(actionsList);
        addView(fallbackEmailButton);
        closeButton = new Button(context);
        closeButton.setText(R.string.cancel);
        addView(closeButton);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * response must not be null, since it is read directly. Each call builds a new adapter, and
     * the progress bar is left as it is, so callers end loading with setLoading(false).
     */
    public void setActions(TripSupportActionsResponse response, ActionCallback<TripSupportAction> callback) {
        actionsList.setAdapter(new TripSupportActionAdapter(response.getSupportActionsList(), callback));
        fallbackEmailButton.setVisibility(GONE);
    }

    public void setFallbackEmailEnabled(boolean enabled, View.OnClickListener listener) {
        // Reaching the fallback means loading is over, so the spinner is hidden before the button
        // is shown or hidden.
        setLoading(false);
        fallbackEmailButton.setVisibility(enabled ? VISIBLE : GONE);
        // The listener is attached even when enabled is false; it only has an effect once the
        // button is visible.
        fallbackEmailButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
