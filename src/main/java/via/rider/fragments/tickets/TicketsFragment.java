package via.rider.fragments.tickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import via.rider.frontend.entity.rider.e.Ticket;

/**
 * One page of the tickets pager. The ticket and the loading error message are kept in the
 * arguments, so the page survives the pager restoring it.
 */
public class TicketsFragment extends Fragment {

    private static final String ARG_TICKET = "ticket";
    private static final String ARG_ERROR_MESSAGE = "error_message";

    /**
     * The no-argument constructor is required: the system recreates the fragment through it and
     * then restores the arguments.
     */
    public TicketsFragment() {
    }

    /**
     * Values go into the arguments rather than fields, so they come back when the fragment is
     * recreated.
     */
    public TicketsFragment(Ticket ticket, String errorMessage) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TICKET, ticket);
        args.putString(ARG_ERROR_MESSAGE, errorMessage);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // The error text shows only when the arguments exist and hold no ticket; with a ticket,
        // the view stays empty.
        if (getArguments() != null && getArguments().getSerializable(ARG_TICKET) == null) {
            view.setText(getArguments().getString(ARG_ERROR_MESSAGE));
        }
        return view;
    }
}
