/*
 * Turns a ProposalResponse into ProposalListItems and pushes them to a ProposalView. Proposal
 * containers become list items first, and the view's prepareItems hook sees them. Unavailable
 * providers, an optional frequency header and a cost disclaimer are then added around them. The
 * first real proposal is marked selected and showItems displays the list. One shared expiry time
 * then fills a proposal that has none, and showSelectedProposal runs last. The stream has no
 * scheduler, so all of this happens during the call on the calling thread.
 */
package via.rider.viewmodel;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.recurring.FrequencyHeader;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalListItem;

public final class ProposalResponseHelper {

    /**
     * A null response returns at once and leaves the view untouched. Otherwise proposalView must
     * be non-null whenever there are proposals or unavailable providers to show.
     */
    public static void bindProposals(ProposalView proposalView, ProposalResponse proposalResponse) {
        if (proposalResponse == null) {
            return;
        }

        final Map<Object, RideProposalContainer> rideMap = new HashMap<>();

        List<RideProposalContainer> rideList = new ArrayList<>();

        List<RideProposalContainer> rideListPrivate = new ArrayList<>();

        List<RideProposalContainer> rideListTmp = proposalResponse.getProposals();

        // Fallback for a response that carries a single proposal instead of a list: it is wrapped
        // as an IMMEDIATE VIA container with the response's currency code and the proposal's
        // category label.
        if (ListUtils.isEmpty(rideListTmp) && proposalResponse.getProposal() != null) {
            rideListTmp = new ArrayList<>();
            RideProposal rideProposal = proposalResponse.getProposal();

            RideProposalContainer rideContainer = new RideProposalContainer(
                    ProposalType.IMMEDIATE, rideProposal, RideSupplier.VIA, null, false,
                    proposalResponse.getCurrencyCode(),
                    null, false, rideProposal.getRideCategoryLabel(), null, null, false, false, null);

            rideListTmp.add(rideContainer);
        }

        // Runs only when there is something to show. A response with neither proposals nor
        // unavailable providers leaves the view as it was.
        if (!ListUtils.isEmpty(rideListTmp) || !ListUtils.isEmpty(proposalResponse.getUnavailableProviders())) {
            Double timeToExpiry = null;
            if (!ListUtils.isEmpty(rideListTmp)) {
                for (int i = 0; i < rideListTmp.size(); i++) {
                    final RideProposalContainer rideProposalContainer = rideListTmp.get(i);
                    final RideProposal proposal = rideProposalContainer.getProposal();
                    // Each container's proposal is dereferenced here, so every container must
                    // carry a proposal. A repeated proposal id replaces the earlier map entry.
                    rideMap.put(proposal.getProposalId(), rideProposalContainer);

                    // VIA_PRIVATE containers are split from all other suppliers.
                    if (rideListTmp.get(i).getRideSupplier() == RideSupplier.VIA_PRIVATE) {
                        rideListPrivate.add(rideListTmp.get(i));
                    } else {
                        rideList.add(rideListTmp.get(i));
                    }
                    // Holds the first expiry any proposal carries: for expiries 30, null and for
                    // null, 30 it ends 30.
                    if (timeToExpiry == null && proposal.getTimeToExpiry() != null) {
                        timeToExpiry = proposal.getTimeToExpiry();
                    }

                }
            } else {
                // With only unavailable providers, an empty list gives the stream below a source
                // to iterate.
                rideListTmp = new ArrayList<>();
            }

            // The lambda below can only capture an effectively final local, so the expiry is
            // copied here.
            final Double timeToExpiryFinal = timeToExpiry;

            // Each container becomes a ProposalListItem with the flag false. toList gathers them
            // into one list, and the callback builds on that list.
            Observable.fromIterable(rideListTmp).map(rideProposalContainer -> new ProposalListItem(rideProposalContainer, false)).toList()
                    .subscribe(proposalListItems -> {
                        // Called before any extra rows are added, so the view sees only proposal
                        // items here.
                        proposalView.prepareItems(proposalListItems);
                        final List<UnavailableProviderInfo> unavailableProviderInfoList = proposalResponse.getUnavailableProviders();
                        if (unavailableProviderInfoList != null && !unavailableProviderInfoList.isEmpty()) {
                            for (UnavailableProviderInfo unavailableProviderInfo : unavailableProviderInfoList) {
                                ProposalListItem item = new ProposalListItem();
                                item.setUnavailableProvider(unavailableProviderInfo);
                                // Unavailable providers come after all proposals.
                                proposalListItems.add(item);
                            }
                        }

                        final FrequencyHeader frequencyHeader = proposalResponse.getFrequencyHeader();
                        if (frequencyHeader != null) {
                            ProposalListItem header = new ProposalListItem();
                            header.setFrequencyHeader(frequencyHeader);
                            // The header is inserted at index 0. With two proposals, one
                            // unavailable provider, a header and a disclaimer, the list ends as
                            // header, p1, p2, unavailable, disclaimer.
                            proposalListItems.add(0, header);
                        }

                        final String costDisclaimer = proposalResponse.getCostDisclaimer();
                        if (!TextUtils.isEmpty(costDisclaimer)) {
                            ProposalListItem disclaimer = new ProposalListItem();
                            disclaimer.setCostDisclaimer(costDisclaimer);
                            // The disclaimer is always the last row.
                            proposalListItems.add(disclaimer);
                        }

                        // Select the first item that is an actual proposal
                        ProposalListItem selectedProposal = null;
                        // Header, disclaimer and unavailable rows are skipped, so p1 in the
                        // example above is selected. If no proposal row exists, nothing is
                        // selected and selectedProposal stays null.
                        if (proposalListItems.size() > 0) {
                            for (ProposalListItem item : proposalListItems) {
                                if (item != null && !item.isUnavailableProvider() && !item.isCostDisclaimer() && !item.isFrequencyHeader()) {
                                    item.setSelected(true);
                                    selectedProposal = item;
                                    break;
                                }
                            }
                        }
                        // The application instance is the Context, and forceFromTop is false.
                        proposalView.showItems(ViaRiderApplication.getInstance(), proposalListItems, false);
                        final ProposalListItem finalSelectedProposal = selectedProposal;
                        RideProposalContainer rideToShow = null;
                        // It is read through resolveOrNull because finalSelectedProposal is null
                        // when the list has no proposal row.
                        rideToShow = ObjectUtils.resolveOrNull(() -> finalSelectedProposal.getRideProposalContainer());

                        // Give the first proposal without an expiry time the shared one
                        if (timeToExpiryFinal != null && !ListUtils.isEmpty(proposalListItems)) {
                            // Rows that are not proposals resolve to a null proposal and are
                            // passed over. Only one proposal is filled: for expiries 30, null,
                            // null, the second gets 30 and the third stays null.
                            for (ProposalListItem proposalListItem : proposalListItems) {
                                RideProposal proposal = ObjectUtils.resolveOrNull(() -> proposalListItem.getRideProposalContainer().getProposal());
                                if (proposal != null && proposal.getTimeToExpiry() == null) {
                                    proposal.setTimeToExpiry(timeToExpiryFinal);
                                    break;
                                }
                            }
                        }

                        // Called after the expiry fill-in, and rideToShow may be null.
                        proposalView.showSelectedProposal(rideToShow);

                    }).dispose();

        }
    }

    public static void reset(ProposalView view, List<ProposalListItem> list) {
    }
}
