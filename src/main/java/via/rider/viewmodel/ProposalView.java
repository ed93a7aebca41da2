package via.rider.viewmodel;

import android.content.Context;

import java.util.List;

import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ProposalListItem;

public interface ProposalView {

    /**
     * Called once, through the constant below, when the interface is initialised; it always
     * returns true.
     */
    static boolean initLogger() {
        ViaLogger.getLogger(ProposalView.class);
        return true;
    }

    /**
     * Interface fields are static, so this runs initLogger only once for all implementations.
     */
    boolean loggerInitialized = initLogger();

    void handleResponse(ProposalResponse response);

    void showSelectedProposal(RideProposalContainer proposalContainer);

    void showItems(Context context,
                   List<ProposalListItem> proposalListItems,
                   boolean forceFromTop);

    /**
     * Lets the view add items before they are shown; by default the list is left as it is.
     */
    default void prepareItems(List<ProposalListItem> proposalListItems) {
    }
}
