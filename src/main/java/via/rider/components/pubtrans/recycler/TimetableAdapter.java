/*
 * Feeds the entries of a timetable response into rows. setResponse swaps in the entries and their
 * time zone and redraws the whole list. Each row receives the listener held at the moment the row
 * is created, so setListener has to run before rows are created for clicks to reach it.
 */
package via.rider.components.pubtrans.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;

import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.frontend.response.PublicTransportTimetableResponse;

/**
 * This class handles the timetable adapter content.
 *
 */

public class TimetableAdapter extends RecyclerView.Adapter<TimetableViewHolder> {

    private ArrayList<ScheduleBanner> items;
    private OnLineSelectedListener listener;
    /**
     * Time-zone ID from the latest response, passed to every row so all times are shown in the
     * same zone.
     */
    private String timezone;

    public interface OnLineSelectedListener {
        void onLineSelected(ScheduleBanner timetableLine);
    }

    @Override
    @NonNull
    public TimetableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_public_transport_list_item, parent, false);
        return new TimetableViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TimetableViewHolder holder, int position) {
        ScheduleBanner item = items.get(position);
        holder.bind(item, timezone);
    }

    @Override
    public int getItemCount() {
        // Until a response with entries arrives, the list holds zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * The response must not be null, because it is read directly.
     */
    public void setResponse(PublicTransportTimetableResponse response) {
        timezone = response.getTimezone();
        items = response.getItems();
        notifyDataSetChanged();
    }

    public void setListener(OnLineSelectedListener listener) {
        this.listener = listener;
    }
}
