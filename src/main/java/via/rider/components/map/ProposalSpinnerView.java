/*
 * Waiting view of the proposal request: it inflates its layout into itself and drives the progress
 * bar found there. Callers set the progress and the visibility directly, and an optional observer
 * is told whenever the view's height changes.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import hall.georgia.R;

/**
 * The waiting view shown while proposals are being requested, with the booking flow progress.
 */
public class ProposalSpinnerView extends FrameLayout {

    /**
     * Looked up once in the constructor; every method below assumes the inflated layout holds a
     * view with this id.
     */
    private ProgressBar progressBar;
    @Nullable
    private Observer<Void> viewHeightObserver;

    public ProposalSpinnerView(Context context) {
        this(context, null);
    }

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.proposal_spinner_view, this);
        progressBar = findViewById(R.id.progressBar);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** Shows or hides the progress bar: the state is a View visibility. */
    public void setState(int state) {
        progressBar.setVisibility(state);
    }

    /**
     * Only the progress goes back to 0; the visibility stays as last set through setState.
     */
    public void reset() {
        progressBar.setProgress(0);
    }

    public void setOnViewHeightChangeObserver(Observer<Void> observer) {
        viewHeightObserver = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width-only changes are ignored, and since the observer takes Void, null is the only
        // value it can be handed.
        if (h != oldh && viewHeightObserver != null) {
            viewHeightObserver.onChanged(null);
        }
    }
}
