/*
 * Declares one accessor whose declared result is a proposal confirm-button style; the class has no
 * fields.
 */
package via.rider.eventbus.event;

import via.rider.components.styles.ProposalStyle;

public class ConfirmProposalStyleHolder {
    /**
     * Always throws a NullPointerException.
     */
    public ProposalStyle.ConfirmProposalButtonStyle getConfirmButtonStyle() {
        throw null;
    }
}
