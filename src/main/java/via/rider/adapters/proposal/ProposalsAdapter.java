/*
 * Backs a RecyclerView list of ride proposals with five row kinds: bookable proposals,
 * prescheduled-time proposals, unavailable-provider notices, a disclaimer and a header. Three
 * lists hold the state. items is what the view shows, initialItems keeps the full order, and
 * sortedItems is the collapsed order, in which a selected proposal is moved to the top under any
 * header. A tap goes through onProposalClicked or onPrescheduledClicked to the
 * ProposalActionListener, and then applyUpdate runs. It marks the tapped proposal selected in both
 * backing lists, reorders sortedItems if needed and calls setExpanded. setExpanded diffs items
 * against the list for the current mode and copies clones of that list into items.
 */
package via.rider.adapters.proposal;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import hall.georgia.R;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.callbacks.ProposalDiffCallback;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.frontend.entity.ride.DoEtaInfo;
import via.rider.frontend.entity.ride.DoEtaText;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.UnavailableProviderInfo;
import via.rider.frontend.entity.ride.UnavailableProvidersAction;
import via.rider.components.styles.ProposalIcon;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.ProposalListItem;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DrawableResolver;
import via.rider.util.StringUtils2;
import via.rider.util.TextDisplayUtil;

public class ProposalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final ViaLogger LOG = ViaLogger.getLogger(ProposalsAdapter.class);

    /**
     * Receives the user's intent from rows: select a proposal, book the one already selected, an
     * accessibility click used in place of booking or selecting when the screen reader is on, and
     * retry from an unavailable-provider row. The positions passed are looked up from the clicked
     * view through the attached RecyclerView.
     */
    public interface ProposalActionListener {
        void onProposalSelected(RideProposalContainer proposal, int position);

        void onProposalBookRequested(RideProposalContainer proposal, int position);

        void onProposalAccessibilityClick(RideProposalContainer proposal);

        void onRetry();
    }

    /**
     * Receives the icon style resolved for a proposal. resolveStyle passes ProposalViewHolder2 and
     * ProposalTimeViewHolder here, so both of them implement this.
     */
    public interface StyleCallback {
        @SuppressLint("RestrictedApi")
        void onStyleResolved(ProposalIcon proposalIcon);
    }

    /**
     * Rows the RecyclerView shows. The field is final and is changed in place only by copyItems,
     * so it holds clones rather than the row objects of initialItems or sortedItems.
     */
    private final List<ProposalListItem> items = new ArrayList<>();
    /**
     * Full proposal list in its given order, shown when expanded. applyUpdate replaces this
     * reference with a new list that carries fresh selection flags.
     */
    private List<ProposalListItem> initialItems = new ArrayList<>();
    /**
     * Collapsed order: the same rows, except that a selected proposal at index collapsedCount or
     * later is moved to the top, after a leading header if there is one.
     */
    private List<ProposalListItem> sortedItems = new ArrayList<>();
    private final ProposalActionListener listener;
    /**
     * Chooses which backing list setExpanded shows. Starts collapsed.
     */
    private boolean expanded = false;
    /**
     * Gate for row clicks. It is turned off before booking and before retry so that repeated taps
     * are ignored; only setClickEnabled turns it back on.
     */
    private boolean clickEnabled = true;
    /**
     * Bind-time position of the last accepted click. A second tap on the same row while the price
     * arrow is shown means book. It starts at 0, so a first tap on row 0 with the arrow visible
     * goes straight to the booking branch.
     */
    private int lastClickedPosition = 0;
    /**
     * Set in onAttachedToRecyclerView. The click handlers call getChildAdapterPosition on it, so
     * attachment must come before any click.
     */
    private RecyclerView recyclerView;
    protected Context context;
    /**
     * Threshold index for reordering: a selected row below it keeps its place in the collapsed
     * order, and one at or past it is moved up.
     */
    private final int collapsedCount;
    /**
     * Picks the out-of-zone text over the not-available text for proposal rows that carry no
     * proposal.
     */
    private final boolean outOfZone;
    /**
     * When true, the price arrow is hidden on proposal rows, which also closes the tap-to-book
     * path in onProposalClicked.
     */
    private final boolean compact;

    /**
     * Copies the caller's proposals into initialItems, then gives items and sortedItems their own
     * clones. Selection flags set on one list therefore do not reach the others.
     */
    public ProposalsAdapter(Context context, List<ProposalListItem> proposals, ProposalActionListener listener, boolean outOfZone, int collapsedCount, boolean compact) {
        this.context = context;
        this.collapsedCount = collapsedCount;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        this.outOfZone = outOfZone;
        this.compact = compact;
        display.getMetrics(displayMetrics);
        initialItems.addAll(proposals);
        copyItems(initialItems, items);
        copyItems(initialItems, sortedItems);
    }

    /**
     * Runs after applyUpdate has stored both reselected lists. When expanded, it rebuilds
     * sortedItems from initialItems. If the tapped row is at or past collapsedCount, that row
     * moves to index 0, or to 1 when a header leads. Example: collapsedCount 3, initialItems
     * [header, A, B, C, D], tap on D at 4 gives [header, D, A, B, C]. When collapsed, sortedItems
     * is left as is. setExpanded then refreshes the shown rows either way.
     */
    private void onUpdateCompleted(final int position)  throws Exception{
        LOG.debug("UPDATE COMPLETED");
        if (expanded) {
            if(position >= collapsedCount) {
                copyItems(initialItems, sortedItems);
                ProposalListItem selectedItem = sortedItems.get(position);
                sortedItems.remove(position);
                final int index = sortedItems.get(0).isHeader() ? 1 : 0;
                sortedItems.add(index, selectedItem);

                // Debug logging of both lists only; neither list is changed here.
                Observable.fromIterable(initialItems).map(item ->  {
                    final Long resolveOrNull = ObjectUtils.resolveOrNull(() -> item.getProposalContainer().getProposal().getProposalId());
                    String proposalIdText = item == null || resolveOrNull == null ? "null" : String.valueOf(resolveOrNull);
                    return Observable.just(proposalIdText);
                }).toList().subscribe(x -> LOG.debug("onBindViewHolder, initial = " + x.toString()));

                Observable.fromIterable(sortedItems).map(item ->  {
                    final Long resolveOrNull = ObjectUtils.resolveOrNull(() -> item.getProposalContainer().getProposal().getProposalId());
                    String proposalIdText = item == null || resolveOrNull == null ? "null" : String.valueOf(resolveOrNull);
                    return Observable.just(proposalIdText);
                }).toList().subscribe(x -> LOG.debug("onBindViewHolder, sorted = " + x.toString()));
            } else {
                copyItems(initialItems, sortedItems);
            }
        }
        setExpanded(expanded);
    }

    /**
     * Dereferences the whole chain with no null checks; applyUpdate calls it through
     * ObjectUtils.resolveOrNull.
     */
    private Long getProposalIdAt(int position) {
        return items.get(position).getProposalContainer().getProposal().getProposalId();
    }

    /**
     * Stores the reselected list built by buildUpdate and completes at once, so the store can sit
     * inside a Completable chain.
     */
    private CompletableSource updateInitialItems(List<ProposalListItem> updateList) throws Exception {
        LOG.debug("UPDATE mInitialItems");
        initialItems = updateList;
        return Completable.complete();
    }

    /**
     * Same as updateInitialItems, for the collapsed-order list.
     */
    private CompletableSource updateSortedItems(List<ProposalListItem> updateList) throws Exception {
        LOG.debug("UPDATE mSortedItems");
        sortedItems = updateList;
        return Completable.complete();
    }

    /**
     * Bridges markSelected's argument order to the concatMap in buildUpdate.
     */
    private ObservableSource selectProposal(Long proposalId, ProposalListItem p) throws Exception{
        return markSelected(p, proposalId);
    }

    /**
     * Resolves the icon synchronously and hands it straight to the callback; a null container is
     * passed on to ProposalIconResolver unchanged.
     */
    private void resolveStyle(@Nullable RideProposalContainer proposalContainer, ProposalsAdapter.StyleCallback callback) {
        callback.onStyleResolved(ProposalIconResolver.resolveProposalIcon(context, proposalContainer));
    }

    /**
     * Fills the drop-off ETA, toll and price-description texts. The ETA text is the DoEtaText
     * whose name equals the A/B variable proposalDropoffETA. When there is no variable, no list or
     * no match, it stays null. The cost then decides which views are shown.
     */
    private void bindProposalTexts(RideProposalContainer proposalContainer, ProposalViewHolder2 holder) {
        RideInfo rideInfo = proposalContainer.getProposal().getRideInfo();
        String cost = rideInfo.getRideCostAsString();
        String tollRoad = rideInfo.getTollRoadText();
        String doEtaVariable = new ABTestingRepository(context).getABStringVariable("proposalDropoffETA");
        List<DoEtaText> list = null;
        DoEtaInfo doEtaInfo = proposalContainer.getDoEtaInfo();
        if(doEtaInfo != null) {
            list = proposalContainer.getDoEtaInfo().getDoEtaTexts();
        }
        String doEta = null;
        if(!TextUtils.isEmpty(doEtaVariable) && list != null && !list.isEmpty()) {
            // The loop does not stop at a match, so with duplicate names the last matching entry
            // wins.
            for(DoEtaText t : list) {
                if(t.getName().equals(doEtaVariable)) {
                    doEta = t.getText();
                }
            }
        }
        // An empty or null cost counts as a free ride. Otherwise the branches go: toll and ETA
        // both present shows both; ETA alone hides the toll with GONE; toll alone keeps the ETA
        // INVISIBLE so its space stays; neither gives toll GONE and ETA INVISIBLE.
        boolean isFree = TextUtils.isEmpty(cost);
        if (isFree) {
            if(!TextUtils.isEmpty(doEta)) {
                holder.doEta.setVisibility(View.VISIBLE);
                holder.doEta.setText(doEta);

            } else {
                // Writes the empty cost into price, clearing any earlier text, and keeps the ETA's
                // space with INVISIBLE.
                holder.price.setText(cost);
                holder.doEta.setVisibility(View.INVISIBLE);
            }
            TextDisplayUtil.bindTextOrHide(tollRoad, holder.toll);
        } else if(!TextUtils.isEmpty(tollRoad) && !TextUtils.isEmpty(doEta)) {
            holder.doEta.setVisibility(View.VISIBLE);
            holder.toll.setVisibility(View.VISIBLE);
            holder.toll.setText(tollRoad);
            holder.doEta.setText(doEta);
        } else if(!TextUtils.isEmpty(doEta)) {
            holder.doEta.setVisibility(View.VISIBLE);
            holder.toll.setVisibility(View.GONE);
            holder.doEta.setText(doEta);
        } else if(!TextUtils.isEmpty(tollRoad)) {
            holder.doEta.setVisibility(View.INVISIBLE);
            holder.toll.setVisibility(View.VISIBLE);
            holder.toll.setText(tollRoad);
        } else {
            holder.toll.setVisibility(View.GONE);
            holder.doEta.setVisibility(View.INVISIBLE);
        }

        // Judged on the texts now in the views, not on their visibility. The combined container
        // collapses to GONE only when both texts are empty.
        boolean bothTextsEmpty = TextUtils.isEmpty(holder.doEta.getText()) && TextUtils.isEmpty(holder.toll.getText());
        holder.doEtaAndToll.setVisibility(bothTextsEmpty ? View.GONE : View.VISIBLE);
        TextDisplayUtil.bindTextOrHide(rideInfo.getRideCostDescription(), holder.priceDescription);
    }

    /**
     * Reselects by proposal id rather than position. The id read from items at position is marked
     * selected in initialItems and then in sortedItems, every other row is deselected, and both
     * lists are replaced. A null id deselects every row. No scheduler is set, so the chain runs on
     * the calling thread and onUpdateCompleted finishes before this method returns.
     */
    private void applyUpdate(int position) {
        Long proposalId = ObjectUtils.resolveOrNull(() -> getProposalIdAt(position));

        Completable.concatArray(
            buildUpdate(initialItems, this::updateInitialItems, proposalId),
            buildUpdate(sortedItems, this::updateSortedItems, proposalId)
        ).subscribe(() -> onUpdateCompleted(position));
    }

    /**
     * Passes each row through selectProposal in order, collects the same row objects into a new
     * list and hands it to action, which stores it. The rows are mutated in place, so the old and
     * new lists share them.
     */
    private Completable buildUpdate(List<ProposalListItem> list, Function<List<ProposalListItem>, CompletableSource> action, Long proposalId) {
        return Observable.fromIterable(list)
                .concatMap(p -> selectProposal(proposalId, p) )
                .toList()
                .flatMapCompletable( action );
    }

    /**
     * Marks the row selected when it has a container and its proposal id equals proposalId; a row
     * without a container is always deselected. Returns the same object wrapped.
     */
    @SuppressLint("CheckResult")
    private Observable<ProposalListItem> markSelected(ProposalListItem proposalListItem, Long proposalId) {
        if(proposalListItem.getProposalContainer() != null && proposalListItem.getProposalContainer().getProposal().getProposalId().equals(proposalId)) {
            proposalListItem.setSelected(true);
        } else {
            proposalListItem.setSelected(false);
        }
        return Observable.just(proposalListItem);
    }

    /**
     * Clears the target first, then fills it with clones of every source row in order. Passing the
     * same list as both arguments would leave it empty.
     */
    @SuppressLint("CheckResult")
    private void copyItems(List<ProposalListItem> from, List<ProposalListItem> to) {
        to.clear();
        Observable.fromIterable(from)
                .map(ProposalListItem::clone)
                .toList().subscribe(items -> to.addAll(items));
    }

    private boolean isVisibleView(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks run in this order. If the price arrow is visible and the same bind position was
     * tapped last time, a booking is requested, or an accessibility click when the screen reader
     * is on. Otherwise an unselected row is selected. Otherwise a selected row gives an
     * accessibility click only with the screen reader on. The listener gets the RecyclerView
     * position, while lastClickedPosition keeps the bind position.
     */
    private void onProposalClicked(ProposalViewHolder2 holder, int position, RideProposalContainer proposalContainer, boolean isSelected, View v) {
        int clickedPosition = recyclerView.getChildAdapterPosition(v);
        LOG.debug("clicked_pos = " + clickedPosition);
        if(clickEnabled) {
            if (listener != null) {
                if (holder.arrow.getVisibility() == View.VISIBLE && position == lastClickedPosition) {
                    if (AccessibilityUtils.isVoiceOverEnabled()) {
                        listener.onProposalAccessibilityClick(proposalContainer);
                    } else {
                        // Disabled before booking, so further taps are ignored until
                        // setClickEnabled(true).
                        clickEnabled = false;
                        listener.onProposalBookRequested(proposalContainer, clickedPosition);
                    }
                } else if (!isSelected) {
                    listener.onProposalSelected(proposalContainer, clickedPosition);
                } else if (AccessibilityUtils.isVoiceOverEnabled()) {
                    listener.onProposalAccessibilityClick(proposalContainer);
                }

                lastClickedPosition = position;
            }
        }
        // Runs even when clicks are disabled or no listener is set, so the row's selection and the
        // order still update.
        applyUpdate(clickedPosition);
    }

    /**
     * Disables clicks before calling onRetry, so a burst of taps triggers one retry.
     */
    private void onRetryClicked(View v) {
        if(clickEnabled) {
            if (listener != null) {
                setClickEnabled(false);
                listener.onRetry();
            }
        }
    }

    /**
     * Prescheduled rows have no booking path. A tap only selects, and only when the row is
     * unselected and differs from the last tapped position.
     */
    private void onPrescheduledClicked(boolean isSelected, int position, RideProposalContainer proposalContainer, View v) {
        int clickedPosition = recyclerView.getChildAdapterPosition(v);
        LOG.debug("clicked_pos = " + clickedPosition);
        if(clickEnabled && listener != null) {
            if (!isSelected && position != lastClickedPosition) {
                listener.onProposalSelected(proposalContainer, clickedPosition);
            }

            lastClickedPosition = position;
        }
        applyUpdate(clickedPosition);
    }

    /**
     * Re-enables clicks after booking or retry turned them off.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Diffs the shown rows against initialItems when expanded, or against sortedItems when
     * collapsed, and dispatches the changes to this adapter. It then replaces items with clones of
     * that list.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ProposalDiffCallback(items, expanded ? initialItems : sortedItems));
        LOG.debug("updateData, expanded = " + expanded);

        result.dispatchUpdatesTo(this);
        copyItems(expanded ? initialItems : sortedItems, items);
        // Finds the first selected row in the full order. If none is selected, the index stays 0.
        if(expanded) {
            int initialTopIndex = 0;
            for(int i=0; i<initialItems.size(); i++) {
                if(initialItems.get(i).isSelected()) {
                    initialTopIndex = i;
                    break;
                }
            }

            // A selection inside the collapsed range needs no moving, so sortedItems returns to
            // the original order. Example with collapsedCount 3: a selection at 1 resets it, while
            // a selection at 4 keeps the moved order.
            if(initialTopIndex < collapsedCount) {
                copyItems(initialItems, sortedItems);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    public ProposalListItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Two adapters are equal when their shown row lists are equal element by element, through
     * ProposalListItem.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == null) return false;
        if(this == obj) return true;
        if(!(obj instanceof ProposalsAdapter)) return false;

        ProposalsAdapter proposalsAdapter = (ProposalsAdapter)obj;
        return this.getItems().equals(proposalsAdapter.getItems());
    }

    /**
     * With disclaimerExcluded set, a header in the first slot and a disclaimer in the last slot
     * are each left out of the count. Example: [header, A, B, disclaimer] gives 2, and [A] gives
     * 1.
     */
    public int getVisibleCount(boolean disclaimerExcluded) {
        if(disclaimerExcluded) {
            if(items == null) return 0;
            int count = items.size();
            if(count > 0) {
                ProposalListItem first = items.get(0);
                ProposalListItem last = items.get(count - 1);
                if(first.isHeader()) count--;
                if(last.isDisclaimer()) count--;
            }
            return count;
        } else {
            return getItemCount();
        }
    }

    public List<ProposalListItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Rows without a proposal container get -1.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position) == null || items.get(position).getProposalContainer() == null ? -1 : items.get(position).getProposalContainer().getProposal().getProposalId();
    }

    /**
     * Type codes: 0 unavailable provider, 1 proposal, 2 prescheduled, 3 disclaimer, 4 header, and
     * -1 for a null row. The checks run in this order, so a row flagged both prescheduled and
     * header gets 2.
     */
    @Override
    public int getItemViewType(int position) {
        ProposalListItem item = getItemAt(position);
        if (item == null) return -1;
        if(item.isPrescheduled()) return 2;
        if(item.isUnavailableProvider()) return 0;
        if(item.isDisclaimer()) return 3;
        if(item.isHeader()) return 4;
        return 1;
    }

    /**
     * Returns the first selected row in shown order, or null when the list is empty or no row is
     * selected.
     */
    public ProposalListItem getSelectedItem() {
        if(ListUtils.isEmpty(items)) return null;
        for(ProposalListItem item: items) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    /**
     * Uses the identity hash for an empty list; otherwise it hashes the row list, the same list
     * that equals compares.
     */
    @Override
    public int hashCode() {
        return ListUtils.isEmpty(getItems()) ? super.hashCode() : getItems().hashCode();
    }

    /**
     * Keeps the RecyclerView that the click handlers use to turn a clicked view into an adapter
     * position.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Dispatches on the type code from getItemViewType. onCreateViewHolder built a holder of the
     * matching class for each code, and the casts below rely on that.
     */
    @SuppressLint({"CheckResult", "RestrictedApi"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        final ProposalListItem item = getItemAt(position);

        if (viewType == 1) {
            final ProposalViewHolder2 proposalHolder = (ProposalViewHolder2)holder;

            final RideProposalContainer proposalContainer = item != null ? item.getProposalContainer() : null;
            // Placeholder for a row with no proposal: a disabled row with not-available or
            // out-of-zone text, an N/A price, and no arrow or type label.
            if(proposalContainer == null || proposalContainer.getProposal() == null) {
                proposalHolder.clickableArea.setEnabled(false);
                LOG.debug("proposalContainer = " + proposalContainer);
                resolveStyle(proposalContainer, proposalHolder);
                proposalHolder.iconView.setEnabled(false);
                proposalHolder.etaTime.setText(this.context.getString(outOfZone ? R.string.proposal_out_of_via_zone : R.string.proposal_via_not_available));
                proposalHolder.price.setText(this.context.getString(R.string.proposal_na));
                proposalHolder.arrow.setVisibility(View.INVISIBLE);
                proposalHolder.proposalType.setVisibility(View.INVISIBLE);
                return;
            }

            // A lone row is never shown as selected; selection only matters when there is more
            // than one row.
            final boolean isSelected = item.isSelected() && getItemCount() > 1;

            boolean isSharedRide = proposalContainer.getRideSupplier() == RideSupplier.SHARED_TAXI;
            String proposalTypeName = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalType());
            boolean isMultileg = "multi_leg_public_transportation".equals(proposalTypeName) || "multi_providers".equals(proposalTypeName);

            // A single row stays tappable only when billing is configured.
            proposalHolder.clickableArea.setEnabled(getItemCount() > 1 || PlatformConfigManager.BillingHelper.hasBilling());
            proposalHolder.iconView.setDuplicateParentStateEnabled(getItemCount() > 1);

            boolean singleItem = false;

            // With one row, the icon and animation are forced into the selected state and stop
            // copying the parent's state, because the parent itself is not selected here.
            if (getItemCount() == 1) {
                singleItem = true;
                proposalHolder.iconView.setSelected(true);
                proposalHolder.animationView.setDuplicateParentStateEnabled(false);
                proposalHolder.animationView.setSelected(singleItem);

            }
            proposalHolder.content.setDuplicateParentStateEnabled(getItemCount() > 1);
            resolveStyle(proposalContainer, proposalHolder);

            // The count check always holds while binding a row. The arrow also needs billing, a
            // non-compact list, a type other than multi-leg and price breakdown not removed. Its
            // visibility is what onProposalClicked reads to choose booking.
            boolean priceArrowVisible = getItemCount() >= 1 && PlatformConfigManager.BillingHelper.hasBilling() &&
                    !compact && !isMultileg &&
                    !new FeatureToggleRepository(context).shouldRemovePriceBreakdown();

            proposalHolder.arrow.setVisibility(priceArrowVisible ? View.VISIBLE : View.INVISIBLE);

            final int backgroundResId = isSharedRide ? R.drawable.proposal_background_st : R.drawable.proposal_background;
            proposalHolder.clickableArea.setBackgroundResource(backgroundResId);
            proposalHolder.clickableArea.setSelected(isSelected);

            proposalHolder.bindEtaDescription(proposalContainer);

            // The QR marker needs both a QR code on the van info and the badge flag, which
            // defaults to false.
            final Optional qrCode = ObjectUtils.resolve(() -> item.getProposalContainer().getProposal().getRideInfo().getVanInfo().getQrCode());
            final Boolean isQrBadgeDisplayed = ObjectUtils.resolveOrElse(() -> item.getProposalContainer().getProposal().isQrBadgeDisplayed(), Boolean.FALSE);

            proposalHolder.qrMarker.setVisibility(qrCode.isPresent() && isQrBadgeDisplayed ? View.VISIBLE : View.GONE);
            proposalHolder.bindOriginalPrice(proposalContainer);

            String rideCategoryLabel = proposalContainer.getRideCategoryLabel();
            if(!TextUtils.isEmpty(rideCategoryLabel)) {
                proposalHolder.proposalType.setText(rideCategoryLabel);
                proposalHolder.proposalType.setVisibility(View.VISIBLE);
            } else {
                proposalHolder.proposalType.setVisibility(View.GONE);
            }

            // The handler receives the bind-time position and selection, so these stay fixed until
            // the row is bound again.
            proposalHolder.clickableArea.setOnClickListener(new ProposalItemClickHandler(this, proposalHolder, position, proposalContainer, isSelected));
            CharSequence announcementText = SuggestedProposalPresenter.getSelectedProposalAnnouncement(proposalContainer, false);
            proposalHolder.clickableArea.setContentDescription(announcementText);

            // Screen-reader hint: multi-leg rows say show route and others say book; unselected
            // rows ask to select first.
            int stringRes;
            if (isMultileg)
                stringRes = isSelected ? R.string.show_route : R.string.talkback_proposal_select_and_then_show_route;
            else
                stringRes = isSelected ? R.string.talkback_proposal_book_ride_suffix : R.string.talkback_proposal_select_and_then_book;

            Resources resources = ViaRiderApplication.getInstance2().getLocalizedResources();
            String etaInformation = resources.getString(stringRes);
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(etaInformation, proposalHolder.clickableArea);

            // Recolours every layer under animation_layer: white when the row is selected or
            // alone, otherwise the default tipping text colour.
            int animationValuePreScheduled = (isSelected || singleItem) ? R.color.white
                    : R.color.tipping_option_default_text_color;

            proposalHolder.animationView
                    .addValueCallback(new KeyPath("animation_layer", "**"), LottieProperty.COLOR_FILTER,
                            new LottieValueCallback<>(new PorterDuffColorFilter(ContextCompat
                            .getColor(proposalHolder.itemView.getContext(), animationValuePreScheduled), PorterDuff.Mode.SRC_ATOP)));

            if(isSelected) {
                if (AccessibilityUtils.isVoiceOverEnabled()) {
                    proposalHolder.clickableArea.requestFocus();
                    proposalHolder.clickableArea.requestFocusFromTouch();
                }
            }

            // Binds the texts once after the next layout pass. The listener removes itself first
            // so that later layouts do not fire it again.
            proposalHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    proposalHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    bindProposalTexts(proposalContainer, proposalHolder);
                }
            });
        } else if (viewType == 0) {
            // Unavailable-provider row. Nothing is bound when the item carries no provider info.
            final DetailViewHolder drivingDirectionsHolder = (DetailViewHolder) holder;
            final UnavailableProviderInfo proposalProvider = item != null ? item.getUnavailableProviderInfo() : null;

            if (proposalProvider != null) {
                item.isSelected();

                TextDisplayUtil.bindTextOrHide(proposalProvider.getHeader(), drivingDirectionsHolder.title);
                TextDisplayUtil.bindTextOrHide(proposalProvider.getBody(), drivingDirectionsHolder.body);

                UnavailableProvidersAction action = proposalProvider.getAction();

                if (action == null) {
                    drivingDirectionsHolder.action.setVisibility(View.GONE);
                } else {
                    TextDisplayUtil.bindTextOrHide(action.getText(), drivingDirectionsHolder.action);
                    final String actionType = action.getType();

                    // Only a RETRY action gets a click listener here; other action types show
                    // their text without one.
                    if (UnavailableProvidersAction.Type.RETRY.name().equals(actionType)) {
                        drivingDirectionsHolder.clickableArea.setOnClickListener(v -> onRetryClicked(v));
                    }
                }

                // The title may take three lines only when it is the sole visible text; otherwise
                // it gets two.
                if (isVisibleView(drivingDirectionsHolder.title) && !isVisibleView(drivingDirectionsHolder.body) && !isVisibleView(drivingDirectionsHolder.action))
                    drivingDirectionsHolder.title.setMaxLines(3);
                else
                    drivingDirectionsHolder.title.setMaxLines(2);

                final String proposalIcon = proposalProvider.getProposalType();

                // Bind proposal icon style
                if (!TextUtils.isEmpty(proposalIcon)) {
                    // An unresolved style leaves the holder's current style in place, while an
                    // empty type binds null.
                    ProposalIcon style = DrawableResolver.getIconStyle(context, proposalIcon);
                    if(style != null)
                        drivingDirectionsHolder.bindStyle(style);
                } else {
                    drivingDirectionsHolder.bindStyle(null);
                }
            }
        } else if (viewType == 2) {
            final ProposalTimeViewHolder proposalTimeHolder = (ProposalTimeViewHolder) holder;
            final RideProposalContainer proposalContainer = item != null ? item.getProposalContainer() : null;

            if (proposalContainer != null) {
                final RideInfo ride = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getRideInfo());
                // Counts rows without a leading header and a trailing disclaimer, so a single
                // proposal under a header still counts as one.
                final int itemCount = getVisibleCount(true);
                final boolean isSelected = item.isSelected() && itemCount > 1;

                proposalTimeHolder.bindEtaDescription(proposalContainer, item);
                if (ride != null) {
                    proposalTimeHolder.bindTitle(ride);
                    proposalTimeHolder.bindCost(ride, item);
                    StringUtils2.formatCents(1);
                    proposalTimeHolder.bindAccessibility(isSelected, this.context, proposalContainer, ride);
                }
                proposalTimeHolder.bindDropoffEta(proposalContainer, this.context);

                proposalTimeHolder.iconView.setDuplicateParentStateEnabled(itemCount > 1);
                boolean isSingleItem = false;
                if (itemCount == 1) {
                    isSingleItem = true;
                    proposalTimeHolder.iconView.setSelected(isSingleItem);
                    proposalTimeHolder.animationView.setDuplicateParentStateEnabled(false);
                    proposalTimeHolder.animationView.setSelected(isSingleItem);
                }

                // Equivalent to itemCount >= 1: the row is tappable unless there are no visible
                // proposal rows.
                proposalTimeHolder.clickableArea.setEnabled(itemCount > 1 || isSingleItem);
                proposalTimeHolder.content.setDuplicateParentStateEnabled(itemCount > 1);
                proposalTimeHolder.price.setDuplicateParentStateEnabled(itemCount > 1);
                proposalTimeHolder.arrow.setDuplicateParentStateEnabled(itemCount > 1);
                resolveStyle(proposalContainer, proposalTimeHolder);

                proposalTimeHolder.clickableArea.setBackgroundResource(R.drawable.proposal_background);
                proposalTimeHolder.clickableArea.setSelected(isSelected);
                // Passes the captured selection and bind position to onPrescheduledClicked, as
                // proposal rows do.
                proposalTimeHolder.clickableArea.setOnClickListener(v -> onPrescheduledClicked(isSelected, position, proposalContainer, v));

                final int animationValuePreScheduled = (isSelected || isSingleItem) ? R.color.white
                        : R.color.tipping_option_default_text_color;

                proposalTimeHolder.animationView
                        .addValueCallback(new KeyPath("animation_layer", "**"), LottieProperty.COLOR_FILTER,
                                new LottieValueCallback<>(new PorterDuffColorFilter(ContextCompat
                                        .getColor(proposalTimeHolder.itemView.getContext(), animationValuePreScheduled), PorterDuff.Mode.SRC_ATOP)));

                if(isSelected) {
                    if (AccessibilityUtils.isVoiceOverEnabled()) {
                        proposalTimeHolder.clickableArea.requestFocus();
                        proposalTimeHolder.clickableArea.requestFocusFromTouch();
                    }
                }
            } else {
                // With no container, only the icon style is resolved, with null, and the icon is
                // disabled.
                resolveStyle(proposalContainer, proposalTimeHolder);
                proposalTimeHolder.iconView.setEnabled(false);
            }
        } else if(viewType == 3) {
            final DisclaimerViewHolder proposalDisclaimerHolder = (DisclaimerViewHolder) holder;
            // Disclaimer and header rows take their text or header data straight from the item.
            final String disclaimer = item.getDisclaimer();
            TextDisplayUtil.bindTextOrHide(disclaimer, proposalDisclaimerHolder.disclaimerView);
        } else if (viewType == 4) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            via.rider.frontend.entity.ride.recurring.FrequencyHeader header = item.getHeader();
            headerViewHolder.bindHeader(header);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 to 3 get their own layouts and holders. Any other code, including 4 and the -1
        // of a null row, inflates the header layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unavailable_provider_item, parent, false);
            DetailViewHolder detailViewHolder = new DetailViewHolder(view);
            AccessibilityUtils.changeTalkBackViewClassNameToButton(detailViewHolder.clickableArea);
            return detailViewHolder;
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposal_item, parent, false);
            ProposalViewHolder2 proposalViewHolder = new ProposalViewHolder2(view);
            AccessibilityUtils.changeTalkBackViewClassNameToButton(proposalViewHolder.clickableArea);
            return proposalViewHolder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposals_prescheduling_item, parent, false);
            ProposalTimeViewHolder proposalTimeViewHolder = new ProposalTimeViewHolder(view);
            AccessibilityUtils.changeTalkBackViewClassNameToButton(proposalTimeViewHolder.clickableArea);
            return proposalTimeViewHolder;
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposals_prescheduling_disclaimer_item, parent, false);
            DisclaimerViewHolder disclaimerViewHolder = new DisclaimerViewHolder(view);
            return disclaimerViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposals_prescheduling_header_item, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);
            return headerViewHolder;
        }
    }

    /**
     * The base implementation runs the full bind first, so payloads only add the selection
     * animation on top. Only proposal and prescheduled rows react, and only to key_selected in the
     * first payload, which is cast to Bundle.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if(ListUtils.isEmpty(payloads)) return;

        RelativeLayout clickableArea = null;
        if(getItemViewType(position) == 1) {
            clickableArea = ((ProposalViewHolder2)holder).clickableArea;
        } else if(getItemViewType(position) == 2) {
            clickableArea = ((ProposalTimeViewHolder)holder).clickableArea;
        }

        if(clickableArea == null) return;

        Bundle bundle = (Bundle)payloads.get(0);


        for (String key : bundle.keySet()) {
            if (key.equals("key_selected")) {
                LOG.debug("onBindViewHolder, update2 = " + position + ", "+ bundle.getBoolean("key_selected"));

                // Fades the row from half to full alpha over 150 ms while the new selected state
                // is applied.
                ObjectAnimator animator = ObjectAnimator.ofFloat(clickableArea, "alpha", RiderConsts.halfAlpha.floatValue(), RiderConsts.fullAlpha.floatValue());
                animator.setDuration(150);
                animator.start();

                clickableArea.setSelected(bundle.getBoolean("key_selected"));
            }
        }
    }

    /**
     * Public entry that forwards the call to onProposalClicked unchanged.
     */
    public void onItemClick(ProposalViewHolder2 holder, int position, RideProposalContainer proposalContainer, boolean isSelected, View v) {
        onProposalClicked(holder, position, proposalContainer, isSelected, v);
    }
}
