/*
 * Vertical list of timetable entries. The constructor installs a linear layout manager and a
 * TimetableAdapter, and callers push a timetable response and a line-selection listener through
 * this view to that adapter.
 */
package via.rider.components.pubtrans.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.frontend.response.PublicTransportTimetableResponse;

/**
 * It is the recycler view for displaying the timetable items.
 *
 */

public class PublicTransportLineSelectionRecyclerView extends RecyclerView {

    public PublicTransportLineSelectionRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new TimetableAdapter());
    }

    /**
     * If no adapter is attached, the layout manager and adapter are created again, so the cast
     * below always has a TimetableAdapter to forward the response to.
     */
    public void setItems(PublicTransportTimetableResponse response) {
        if (getAdapter() == null) {
            initialize();
        }
        ((TimetableAdapter) getAdapter()).setResponse(response);
    }

    public void setListener(TimetableAdapter.OnLineSelectedListener listener) {
        ((TimetableAdapter) getAdapter()).setListener(listener);
    }
}
