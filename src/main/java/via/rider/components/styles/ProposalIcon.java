package via.rider.components.styles;

/*
   This interface is used to declare an image used as the icon for a proposal. It is an interface
   because the icon of a proposal can either be a static drawable image or a Lottie JSON animation
   that displays an animated proposal.
 */
public interface ProposalIcon {
}
