package via.rider.statemachine.events.proposal;

/**
 * This event indicates that the rider has clicked the zoom on origin/destination button in the
 * proposal screen. It carries the same map paddings as the origin/pickup zoom click.
 */
public class ClickProposalZoomButtonOriginDestinationEvent extends ClickProposalZoomButtonOriginPickupEvent {
}
