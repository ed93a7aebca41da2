/*
 * Pages through the tickets of a GetTicketsResponse, one TicketsFragment per ticket. Each fragment
 * gets its ticket and the response's shared loading error message.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
 */
package via.rider.adapters.tickets;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import via.rider.frontend.entity.rider.e.Ticket;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.fragments.tickets.TicketsFragment;

public class TicketPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Ticket> tickets;
    private final String errorMessage;

    @SuppressLint("WrongConstant")
    public TicketPagerAdapter(FragmentManager fm, GetTicketsResponse ticketsResponse) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list and message are read once here, so later changes to the response are not seen.
        // getCount dereferences the list, so the response must supply a non-null list.
        this.tickets = ticketsResponse.getTicketsList();
        this.errorMessage = ticketsResponse.getTicketLoadingErrorMessage();
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager requests one for a position.
        return new TicketsFragment(tickets.get(position), errorMessage);
    }
}
