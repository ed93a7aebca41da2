/*
 * Wraps one SuggestedProposalView.ViewType value, fixed at construction and returned unchanged by
 * getViewType.
 */
package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

public class ViewTypeEvent {
    private SuggestedProposalView.ViewType viewType;

    public ViewTypeEvent(SuggestedProposalView.ViewType viewType) {
        this.viewType = viewType;
    }

    public SuggestedProposalView.ViewType getViewType() {
        return viewType;
    }
}
