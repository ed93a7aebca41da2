package via.rider.model;

/**
 * The proposal map zoom changed to the given type; userInvoked tells whether the rider tapped
 * the zoom button.
 */
public class ProposalZoomEvent {

    private final ProposalZoomType zoomType;
    /**
     * False when the zoom changed without the rider tapping the button.
     */
    private final boolean userInvoked;

    public ProposalZoomEvent(ProposalZoomType zoomType, boolean userInvoked) {
        this.zoomType = zoomType;
        this.userInvoked = userInvoked;
    }

    public ProposalZoomType getZoomType() {
        return zoomType;
    }

    public boolean isUserInvoked() {
        return userInvoked;
    }
}
