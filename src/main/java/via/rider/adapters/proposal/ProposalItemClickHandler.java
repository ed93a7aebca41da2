/*
 * Keeps the values a proposal row had when the listener was created and passes them, with the
 * clicked view, to the adapter's onItemClick.
 */
package via.rider.adapters.proposal;

import android.view.View;

import via.rider.frontend.entity.ride.RideProposalContainer;

/**
 * Click listener of a proposal row: hands the row, its bind-time position, proposal and selection
 * to the adapter.
 */
public class ProposalItemClickHandler implements View.OnClickListener {

    private final ProposalsAdapter adapter;
    private final ProposalViewHolder2 holder;
    /**
     * Fixed at construction, so a click reports the position and selection from the last bind, not
     * the current list state.
     */
    private final int position;
    private final RideProposalContainer proposalContainer;
    private final boolean isSelected;

    public ProposalItemClickHandler(ProposalsAdapter adapter, ProposalViewHolder2 holder, int position,
                                    RideProposalContainer proposalContainer, boolean isSelected) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.proposalContainer = proposalContainer;
        this.isSelected = isSelected;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(holder, position, proposalContainer, isSelected, v);
    }
}
