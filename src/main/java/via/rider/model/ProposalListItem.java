package via.rider.model;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;

/**
 * One row of the proposals list: a proposal (immediate or prescheduled), an unavailable provider,
 * the frequency header or the cost disclaimer. A row made with no arguments and nothing set is the
 * loading spinner row.
 */
public class ProposalListItem {

    private RideProposalContainer proposalContainer;
    private boolean prescheduled;
    private boolean selected;
    private UnavailableProviderInfo unavailableProviderInfo;
    private FrequencyHeader frequencyHeader;
    private String costDisclaimer;

    /**
     * Spinner row: no container, not prescheduled, and no provider, header or disclaimer.
     */
    public ProposalListItem() {
    }

    public ProposalListItem(RideProposalContainer proposalContainer, boolean prescheduled) {
        this.proposalContainer = proposalContainer;
        this.prescheduled = prescheduled;
    }

    public RideProposalContainer getProposalContainer() {
        return proposalContainer;
    }

    /**
     * getProposalContainer, getRideProposalContainer and getProposal all return the same field.
     */
    public RideProposalContainer getRideProposalContainer() {
        return proposalContainer;
    }

    public RideProposalContainer getProposal() {
        return proposalContainer;
    }

    public boolean isPrescheduled() {
        return prescheduled;
    }

    /**
     * A prescheduled proposal is a scheduled one.
     */
    public boolean isScheduled() {
        // Same flag as isPrescheduled.
        return prescheduled;
    }

    /**
     * The proposal container carries the currency of the row's prices.
     */
    public RideProposalContainer getCurrencyInfo() {
        // Returns the whole container, not a currency value; read the currency from it.
        return proposalContainer;
    }

    /**
     * A copy of the row with the same proposal, header, disclaimer and selection.
     */
    @Override
    public ProposalListItem clone() {
        // Builds a new row instead of calling super.clone, so Cloneable is not needed. The copy is
        // shallow: container, provider info and header objects are shared.
        ProposalListItem copy = new ProposalListItem(proposalContainer, prescheduled);
        copy.selected = selected;
        copy.unavailableProviderInfo = unavailableProviderInfo;
        copy.frequencyHeader = frequencyHeader;
        copy.costDisclaimer = costDisclaimer;
        return copy;
    }

    /**
     * Called for the first visible row while the list scrolls. The row keeps no view state of its
     * own (the adapter binds it), so there is nothing to redo here.
     */
    public void refresh() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selected row is the highlighted one.
     */
    public boolean isHighlighted() {
        // Same flag as isSelected.
        return selected;
    }

    public void setUnavailableProvider(UnavailableProviderInfo unavailableProviderInfo) {
        this.unavailableProviderInfo = unavailableProviderInfo;
    }

    public UnavailableProviderInfo getUnavailableProviderInfo() {
        return unavailableProviderInfo;
    }

    public boolean isUnavailableProvider() {
        // The kind checks are independent; a row with several of these fields set answers true to
        // each.
        return unavailableProviderInfo != null;
    }

    public void setFrequencyHeader(FrequencyHeader frequencyHeader) {
        this.frequencyHeader = frequencyHeader;
    }

    public FrequencyHeader getHeader() {
        return frequencyHeader;
    }

    public boolean isFrequencyHeader() {
        return frequencyHeader != null;
    }

    public boolean isHeader() {
        return isFrequencyHeader();
    }

    public void setCostDisclaimer(String costDisclaimer) {
        this.costDisclaimer = costDisclaimer;
    }

    public String getDisclaimer() {
        return costDisclaimer;
    }

    public boolean isCostDisclaimer() {
        // An empty string still makes a disclaimer row; only null does not.
        return costDisclaimer != null;
    }

    public boolean isDisclaimer() {
        return isCostDisclaimer();
    }
}
