/*
 * Feeds a RecyclerView with recurring prescheduled ride cards, kept in a SortedList ordered by
 * first opening time, and looks up each card's series by id in a map. The constructor and
 * updateRides wrap raw rides in RideItems and mark the first ride of each day for a date header.
 * They then either reset everything through setData or merge the new rides into the shown list. A
 * selected date moves rides of other days into hiddenRides and restores them when the filter
 * changes. Each change is flushed through the batched callback and reported to the listener as all
 * rides plus visible rides. Binding fills times, addresses, cost, legs preview and action buttons,
 * and sends button taps back to the listener.
 */
package via.rider.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.activities.nextrides.NextRidesLegsView;
import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.LegPreview;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.locator.RepositoryProvider;
import via.rider.util.DateUtils2;
import via.rider.util.TextDisplayUtil;

public class PrescheduledRecurringRidesAdapter extends RecyclerView.Adapter<PrescheduledRecurringRidesAdapter.RideViewHolder>
{
    private static final ViaLogger LOGGER = ViaLogger.getLogger(PrescheduledRecurringRidesAdapter.class);
    /**
     * When true, canEditDetails always returns false, so no row ever shows its edit button.
     */
    private final boolean readOnly;
    protected Context context;
    private final NextRidesViewModel statusColorProvider;
    private PrescheduledRidesListener listener;
    /**
     * Display width in pixels, read once in the constructor; bindRideView subtracts the row's
     * fixed widths from it to get the space left for the legs preview.
     */
    private int screenWidth;
    /**
     * While true, the remembered selectedDate is kept but not applied: setData and updateRides
     * show every ride.
     */
    private boolean dateFilterCleared = false;
    /**
     * Day used to filter shown rides; null means no filter. setDateFilterCleared keeps it even
     * while the filter is cleared.
     */
    private Date selectedDate;
    /**
     * Extra bottom padding for the last row only; it is applied when a row is bound, so rows
     * already on screen keep their old padding until rebound.
     */
    private int bottomPadding = 0;

    /**
     * Series keyed by id; a ride whose series id is missing here is bound as a hidden row.
     */
    private Map<Long, PrescheduledRecurringSeries> seriesById = new HashMap<>();
    /**
     * Rides moved out of the sorted list because their first opening time falls on another day
     * than selectedDate; setSelectedDate puts them back before filtering again.
     */
    private List<RideItem> hiddenRides = new ArrayList<>();

    /**
     * The sorted list's own callback; range events it receives may be merged and held back until
     * dispatchLastEvent runs, which is why each public mutator ends by flushing it.
     */
    private SortedList.BatchedCallback batchCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<RideItem>()
    {
        @Override
        public int compare(RideItem c1, RideItem c2)
        {
            // Timestamps are epoch seconds, as the "* 1000" conversions elsewhere show. Rides
            // without a first opening time are placed ahead of every ride that has one.
            LOGGER.debug("PrescheduledRides: compare(" + c1 + ", " + c2 + ")");
            Long ts1 = c1.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
            Long ts2 =  c2.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();

            if(ts1 == null || ts2 == null)
            {
                return ts1 == ts2 ? 0 : ts1 == null ? -1 : 1;
            }

            return ts1.compareTo(ts2);
        }

        @Override
        public void onInserted(int position, int count)
        {
            LOGGER.debug("PrescheduledRides: onInserted(" + position + ", " + count + ")");
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count)
        {
            LOGGER.debug("PrescheduledRides: onRemoved(" + position + ", " + count + ")");
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition)
        {
            LOGGER.debug("PrescheduledRides: onInserted(" + fromPosition + ", " + toPosition + ")");
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count)
        {
            LOGGER.debug("PrescheduledRides: onChanged(" + position + ", " + count + ")");
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(RideItem c1, RideItem c2)
        {
            LOGGER.debug("PrescheduledRides: areContentsTheSame(" + c1 + ", " + c2 + ")");
            // A freshly built item may carry a new status or cost for the same ids, so only the
            // same item counts as unchanged and a replaced ride's row is rebound.
            return c1 == c2;
        }

        @Override
        public boolean areItemsTheSame(RideItem c1, RideItem c2)
        {
            LOGGER.debug("PrescheduledRides: areItemsTheSame(" + c1 + ", " + c2 + ")");
            // Identity of a ride is its ride id plus series id; SortedList uses this, among items
            // that compare equal, to find the entry that an add replaces or a remove deletes.
            return c1.getRide().getId().equals(c2.getRide().getId()) && c1.getRide().getSeriesId().equals(c2.getRide().getSeriesId());
        }
    });
    /**
     * Shown rides only; hidden ones live in hiddenRides, so positions here match adapter
     * positions.
     */
    private SortedList<RideItem> rides = new SortedList<>(RideItem.class, batchCallback);

    /**
     * The raw rides go through buildRideItems, so items are sorted and date headers marked before
     * setData fills the list and notifies the listener.
     */
    public PrescheduledRecurringRidesAdapter(Activity activity, List<PrescheduledRecurringSeries> seriesList, List<PrescheduledRecurringSeriesRide> rides,
                                             PrescheduledRidesListener listener, NextRidesViewModel statusColorProvider, boolean readOnly)
    {
        this.readOnly = readOnly;
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        screenWidth = size.x;
        this.listener = listener;
        this.context = activity;
        this.statusColorProvider = statusColorProvider;

        setData(seriesList, buildRideItems(rides));
    }

    /**
     * Flushes held-back change events to the RecyclerView first, then reports the resulting shown
     * and hidden rides to the listener.
     */
    private void dispatchPendingUpdates()
    {
        batchCallback.dispatchLastEvent();
        notifyListenerOfVisibleRides();
    }

    private void notifyListenerOfVisibleRides()
    {
        if(listener == null)
        {
            return;
        }

        final List<PrescheduledRecurringSeriesRide> visibleRides = new ArrayList<PrescheduledRecurringSeriesRide>()
        {
            {
                for (int i = 0; i < rides.size(); i++)
                {
                    add(rides.get(i).getRide());
                }
            }
        };

        List<PrescheduledRecurringSeriesRide> hidden = new ArrayList<PrescheduledRecurringSeriesRide>();
        for(RideItem rideItem : hiddenRides)
        {
            hidden.add(rideItem.getRide());
        }

        // Hidden rides come first, then visible ones in their sorted order; the listener gets this
        // combined list plus the visible list alone.
        List<PrescheduledRecurringSeriesRide> allRides = new ArrayList<PrescheduledRecurringSeriesRide>()
        {
            {
                addAll(hidden);
                addAll(visibleRides);
            }
        };

        listener.onVisibleRidesChanged(allRides, visibleRides);
    }

    /**
     * Drops shown rides that are absent from the new list, using the ride's own equals through
     * List.indexOf, and those whose new version sorts elsewhere (a changed first opening time),
     * since the sorted list cannot replace those in place. Hidden rides are not checked here.
     */
    private void removeRidesNotIn(List<PrescheduledRecurringSeriesRide> upcomingRides)
    {
        List<RideItem> ridesToRemove = new ArrayList<>();
        for (int i = 0; i < rides.size(); i++)
        {
            // The ride's own equals decides membership here. The index is then used to compare
            // sort keys, so a ride whose first opening time changed is also removed and later
            // re-added at its new position.
            int index = upcomingRides.indexOf(rides.get(i).getRide());
            if (index == -1 || batchCallback.compare(rides.get(i), new RideItem(upcomingRides.get(index))) != 0)
            {
                ridesToRemove.add(rides.get(i));
            }
        }
        if (!ridesToRemove.isEmpty())
        {
            for (RideItem ride : ridesToRemove)
            {
                rides.remove(ride);
            }
        }

        dispatchPendingUpdates();
    }

    /**
     * Combines the display time's prefix with a slot built from the given opening time and that
     * display time's closing time, separated by one space.
     */
    private void bindTimeText(DisplayTime time, Long openingTimeSlotsTs, CustomTextView timeTextView)
    {
        String formattedTime = DateUtils2.formatTimeSlot(openingTimeSlotsTs, time.getClosingTimeSlotsTs());
        timeTextView.setText(String.format("%s %s", time.getPrefix(), formattedTime));
    }

    /* Reset the adapter-data. Imports given seriesList and rides into local collections. */
    private void setData(@NonNull List<PrescheduledRecurringSeries> seriesList, @NonNull List<RideItem> rides)
    {
        // With the batched callback this does not dispatch on its own; endBatchedUpdates and
        // dispatchPendingUpdates below flush the queued events.
        this.rides.beginBatchedUpdates();
        // Hidden rides are dropped before the reset, so setSelectedDate below cannot restore stale
        // items from an earlier data set.
        this.hiddenRides.clear();
        this.seriesById.clear();

        if(!seriesList.isEmpty())
        {
            for(PrescheduledRecurringSeries series : seriesList)
            {
                seriesById.put(series.getId(), series);
            }
        }

        this.rides.clear();
        this.rides.addAll(rides);

        // Reapplies the remembered date to the fresh rides unless the user has cleared the filter.
        if(selectedDate != null && !this.dateFilterCleared)
        {
            setSelectedDate(selectedDate);
        }

        this.rides.endBatchedUpdates();

        dispatchPendingUpdates();
    }

    /**
     * Example with first opening time in seconds: 45 minutes ahead gives startTime minus now of
     * 2,700,000 ms, at least 1,800,000, so editing is allowed; 29 minutes ahead gives 1,740,000,
     * so it is not.
     */
    private boolean canEditDetails(@NonNull PrescheduledRecurringSeriesRideDetails details)
    {
        final Long opentingTimeSlotsTs = details.getFirstOpeningTimeSlotsTs();

        if(readOnly || opentingTimeSlotsTs == null)
        {
            return false;
        }

        final long ts = System.currentTimeMillis();
        long startTime = opentingTimeSlotsTs * 1000;

        /* Editing is allowed until 30 minutes before the first opening time slot. */
        return (startTime - ts) >= 1800000L;
    }

    private boolean shouldShowViewTrip(@NonNull PrescheduledRecurringSeriesRide ride)
    {
        // Returns false when the legs details, or the flag inside them, cannot be resolved.
        return (boolean)ObjectUtils.resolveOrElse(() -> ride.getLegsDetails().shouldEnableViewTrip(), false);
    }

    private void bindRideView(final RideViewHolder holder, int position, PrescheduledRecurringSeriesRide ride,
                              PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRideDetails rideDetails,
                              Long openingTime, String rideDate, boolean displayLegs, List<LegPreview> legsPreview)
    {
        holder.rideDate.setText(rideDate);

        // openingTime is in epoch seconds and is converted to milliseconds for the talkback date
        // placed into all three button descriptions.
        final String formattedDate = DateUtils2.formatTalkbackDate(context, openingTime * 1000L);
        holder.editButton.setContentDescription(context.getString(R.string.talkback_edit_current_preschduled_card, formattedDate));
        holder.cancelButton.setContentDescription(context.getString(R.string.talkback_cancel_current_preschduled_card, formattedDate));
        holder.viewTripButton.setContentDescription(context.getString(R.string.talkback_view_trip_current_preschduled_card, formattedDate));

        if(series.getPrescheduledRecurringSeriesDetails().getPassengers() != null)
        {
            int passengers = series.getPrescheduledRecurringSeriesDetails().getPassengers();
            holder.passengersCount.setText(String.valueOf(passengers));
        }

        // The total cost from the legs details is preferred; resolveOrElse is given the ride
        // details' own cost as the fallback.
        TextDisplayUtil.bindTextOrHide(ObjectUtils.resolveOrElse(() -> ride.getLegsDetails().getTotalRideCost(), rideDetails.getRideCost()), holder.rideCost);

        String proposalId= ObjectUtils.resolveOrNull(() -> ride.getLegsDetails().getProposalId());

        // The proposal id is resolved once per bind and may be null; the listener receives it as
        // it is.
        holder.cancelButton.setOnClickListener(v -> this.onCancelClicked(series, ride, proposalId, v));

        boolean shouldEnableViewTrip = shouldShowViewTrip(ride);
        holder.viewTripButton.setVisibility(shouldEnableViewTrip  ? View.VISIBLE : View.GONE);
        holder.viewTripButton.setOnClickListener(v -> this.onViewTripClicked(shouldEnableViewTrip, proposalId, v));

        // Edit and view trip are mutually exclusive: edit shows only when the ride is editable and
        // view trip is not shown. Each click handler checks the flag captured at bind time again.
        boolean shouldEnableEdit = canEditDetails(rideDetails) && !shouldEnableViewTrip;
        holder.editButton.setVisibility(shouldEnableEdit  ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(v -> this.onEditClicked(shouldEnableEdit, series, ride, v));

        /* Add bottom padding to the last ride. */
        holder.itemView.setPadding(0, 0, 0, position == getItemCount() - 1 ? bottomPadding : 0);
        holder.itemView.setVisibility(View.VISIBLE);

        int restWidth;
        Resources resources = context.getResources();

        // Horizontal space taken by the row outside the status icon and the passengers-and-cost
        // block: inner padding and margin on both sides, the item padding and the cost block's
        // start margin.
        restWidth = 2 * resources.getDimensionPixelSize(R.dimen.padding_sides_list_item_inner)
                + 2 * resources.getDimensionPixelSize(R.dimen.margin_sides_list_item_inner)
                + resources.getDimensionPixelSize(R.dimen.journeys_list_item_padding)
                + resources.getDimensionPixelSize(R.dimen.passengers_and_cost_margin_start);

        // Example: a 1080 px screen, a 48 px icon, a 200 px cost block and 96 px of rest width
        // leave 736 px for the legs preview. A hidden icon counts as 0.
        int legsWidth = screenWidth - measuredWidthOf(holder.statusIcon) - measuredWidthOf(holder.passengersAndCostContainer) - restWidth;
        LOGGER.debug("maxWidth: " + legsWidth);
        holder.bindLegsPreview(displayLegs, legsPreview, legsWidth);
    }

    private List<RideItem> buildRideItems(@NonNull List<PrescheduledRecurringSeriesRide> rides)
    {
        // This temporary list is only ordered with the adapter's comparator; unlike a SortedList on
        // the adapter's batched callback, it sends the RecyclerView no change events.
        List<RideItem> sortedRides = new ArrayList<>();
        for (PrescheduledRecurringSeriesRide ride : rides)
        {
            sortedRides.add(new RideItem(ride));
        }
        // The batched callback doubles as the Comparator, so items are built in the same order the
        // sorted list will keep.
        Collections.sort(sortedRides, batchCallback);

        List<RideItem> list = new ArrayList<>();
        Date lastDate = null;

        for(int i = 0; i < sortedRides.size(); i++)
        {
            RideItem ride = sortedRides.get(i);

            PrescheduledRecurringSeriesRideDetails rideDetails = ride.getRide().getPrescheduledRecurringSeriesRideDetails();
            // Rides without a first opening time get no header and do not move lastDate, so the
            // next timed ride is compared against the last timed one.
            Long rideOpeningTime = rideDetails.getFirstOpeningTimeSlotsTs();
            if(rideOpeningTime != null )
            {
                Date date = new Date(rideOpeningTime * 1000L);

                // In the sorted order, the first ride of each new day is marked for the header;
                // the flag is computed here once and is not recomputed when the date filter later
                // hides rides.
                if(!DateUtils2.isSameDay(lastDate, date))
                {
                    ride.markShowDateHeader();
                }

                lastDate = date;
            }

            list.add(ride);
        }

        return list;
    }

    /**
     * Returns null for a position past the shown list, which leaves the row hidden in
     * onBindViewHolder.
     */
    private RideItem getRideItemAt(int position)
    {
        return position < rides.size() ? rides.get(position) : null;
    }

    /**
     * Measuring with 0 for both specs asks the view for its unconstrained size; views that are
     * GONE or INVISIBLE count as 0 width.
     */
    private int measuredWidthOf(View view)
    {
        if(view.getVisibility() == View.VISIBLE)
        {
            view.measure(0, 0);
            return view.getMeasuredWidth();
        }

        return 0;
    }

    /**
     * Maps "arrival" and "departure" to their string resources; any other or empty method gives an
     * empty label.
     */
    private String timeslotLabel(String timeslotType)
    {
        String label = "";

        if(!TextUtils.isEmpty(timeslotType))
        {
            if("arrival".equals(timeslotType))
            {
                label = context.getString(R.string.scheduler_arrive_by);
            }
            else if("departure".equals(timeslotType))
            {
                label = context.getString(R.string.scheduler_depart_at);
            }
        }

        return label;
    }

    /**
     * Null when the ride is null or its series id is not in seriesById.
     */
    private PrescheduledRecurringSeries seriesForRide(PrescheduledRecurringSeriesRide ride)
    {
        return ride != null && seriesById.containsKey(ride.getSeriesId())
            ? seriesById.get(ride.getSeriesId())
            : null;
    }

    private void onCancelClicked(PrescheduledRecurringSeries series,PrescheduledRecurringSeriesRide ride, String proposalId, View v)
    {
        if(listener != null)
        {
            listener.onCancelRide(series, ride, proposalId);
        }
    }

    /**
     * Fires only when view trip was enabled at bind time and a listener is set.
     */
    private void onViewTripClicked(boolean shouldEnableViewTrip, String proposalId, View v)
    {
        if(listener != null && shouldEnableViewTrip)
        {
            listener.onViewTrip(proposalId);
        }
    }

    /**
     * Fires only when edit was enabled at bind time and a listener is set.
     */
    private void onEditClicked(boolean shouldEnableEdit, PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, View v)
    {
        if(listener != null && shouldEnableEdit)
        {
            listener.onEditRide(series, ride);
        }
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, int position)
    {
        // A row is hidden until bindRideView shows it, so a recycled row whose ride cannot be bound
        // (for example, its series is not in seriesById) never keeps the previous ride's content.
        holder.itemView.setVisibility(View.GONE);
        RideItem ride = getRideItemAt(position);
        if(ride != null)
        {
            // Prescheduled ride has a reference to a series which has series-info e.g. origin/destination.
            PrescheduledRecurringSeriesRide prescheduledRide = ride.getRide();
            PrescheduledRecurringSeries series = seriesForRide(prescheduledRide);

            if(prescheduledRide != null && series != null)
            {
                PrescheduledRecurringSeriesRideDetails rideDetails = prescheduledRide.getPrescheduledRecurringSeriesRideDetails();
                // Used only by the branch without display times; the display-time branch takes its
                // time from the first DisplayTime instead.
                Long rideOpeningTimeSlotsTs = rideDetails.getOpeningTimeSlotsTs();
                List<DisplayTime> displayTime = rideDetails.getDisplayTime();
                // With display times, the first entry is the pickup time and an optional second
                // entry is the dropoff time.
                if (!ListUtils.isEmpty(displayTime))
                {
                    DisplayTime pickupTime = displayTime.get(0);

                    DisplayTime dropoffTime = null;
                    Long dropoffStartTime = null;
                    if (displayTime.size() > 1)
                    {
                        dropoffTime = displayTime.get(1);
                        dropoffStartTime = dropoffTime.getOpeningTimeSlotsTs();
                    }

                    final Long pickupStartTime = pickupTime.getOpeningTimeSlotsTs();
                    // A pickup entry without an opening time leaves the row hidden.
                    if (pickupStartTime != null)
                    {
                        // The status icon is bound before bindRideView so that its visibility is
                        // settled when bindRideView measures its width for the legs preview.
                        holder.bindStatusIcon(context, rideDetails);

                        List<LegPreview> legsPreview = ObjectUtils.resolveOrNull(() -> prescheduledRide.getLegsDetails().getLegsPreview());
                        // The legs preview counts only when its first leg is valid; then the
                        // pickup time goes into the body view and the title view is hidden,
                        // otherwise the reverse.
                        boolean hasLegsPreview = legsPreview != null && !legsPreview.isEmpty() && legsPreview.get(0).isValid();

                        holder.pickupTimeBody.setVisibility(hasLegsPreview ? View.VISIBLE : View.GONE);
                        holder.pickupTimeTitle.setVisibility(hasLegsPreview ? View.GONE : View.VISIBLE);

                        bindTimeText(pickupTime, pickupStartTime, hasLegsPreview ? holder.pickupTimeBody : holder.pickupTimeTitle);

                        // The ride's own pickup and dropoff short descriptions are preferred;
                        // resolveOrElse is given the series' geocoded origin and destination as
                        // fallbacks.
                        String originAddress = ObjectUtils.resolveOrElse(
                                () -> rideDetails.getPickup().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());

                        String destinationAddress = ObjectUtils.resolveOrElse(
                                () -> rideDetails.getDropoff().getLocation().getShortDescription(),
                                series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());

                        holder.pickupAddress.setText(originAddress);
                        holder.dropoffAddress.setText(destinationAddress);

                        // The dropoff time and its spacer swap visibility, so exactly one of the
                        // two is shown.
                        boolean hasDropoffTime = dropoffTime != null && dropoffStartTime != null;
                        if (hasDropoffTime)
                        {
                            bindTimeText(dropoffTime, dropoffStartTime, holder.dropoffTime);
                        }
                        holder.dropoffTime.setVisibility(hasDropoffTime ? View.VISIBLE : View.GONE);
                        holder.dropoffTimeSpace.setVisibility(hasDropoffTime ? View.GONE : View.VISIBLE);

                        // Only rides marked in buildRideItems show the day header.
                        holder.rideDate.setVisibility(ride.isShowDateHeader() ? View.VISIBLE : View.GONE);

                        String date = DateUtils2.formatRideDate(pickupStartTime);
                        bindRideView(holder, position, prescheduledRide, series, rideDetails, pickupStartTime, date, hasLegsPreview, legsPreview);
                    }
                    else
                    {
                        holder.itemView.setVisibility(View.GONE);
                    }
                }
                else if(!RepositoryProvider.getInstance().getFeatureToggleRepository().isPreschedulingV3Enabled() && rideOpeningTimeSlotsTs != null)
                {
                    holder.dropoffTime.setVisibility(View.GONE);
                    holder.dropoffTimeSpace.setVisibility(View.VISIBLE);
                    holder.bindStatusIcon(context, rideDetails);

                    String pickupTimeText = DateUtils2.formatTimeSlot(
                            rideOpeningTimeSlotsTs,
                            rideDetails.getClosingTimeSlotsTs());

                    // The label text is placed directly before the formatted slot.
                    String pickupTimeWithLabel = timeslotLabel(rideDetails.getTimeslotMethod()) + pickupTimeText;
                    holder.pickupTimeBody.setText(pickupTimeWithLabel);
                    String originAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getPickup().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress());

                    String destinationAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getDropoff().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress());

                    holder.pickupAddress.setText(originAddress);
                    holder.dropoffAddress.setText(destinationAddress);
                    holder.rideDate.setVisibility(ride.isShowDateHeader() ? View.VISIBLE : View.GONE);

                    String date = DateUtils2.formatRideDate(rideOpeningTimeSlotsTs);
                    bindRideView(holder, position, prescheduledRide, series, rideDetails, rideOpeningTimeSlotsTs, date, false, null);
                }
                else
                {
                    // Every remaining case (display times empty and either the toggle on or no
                    // opening time) keeps the row hidden.
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each holder gets the shared view model used to pick status badge colors.
        return new RideViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prescheduled_ride_item, parent, false), statusColorProvider);
    }

    /**
     * Removes every ride of the series, both shown and hidden by the date filter.
     */
    public void removeSeries(@NonNull PrescheduledRecurringSeries series)
    {
        if(series != null && rides.size() > 0)
        {
            // Matches are collected first and removed afterwards, since each removal shifts the
            // positions of the sorted list being scanned.
            List<RideItem> ridesToRemove = new ArrayList<>();
            for (int i = 0; i < rides.size(); i++)
            {
                if (rides.get(i).getRide().getSeriesId().equals(series.getId()))
                {
                    ridesToRemove.add(rides.get(i));
                }
            }

            if (!ridesToRemove.isEmpty())
            {
                for (RideItem ride : ridesToRemove)
                {
                    rides.remove(ride);
                }
            }

            // Walking backwards keeps index-based removal from skipping the element that slides
            // into the removed slot.
            for (int i = hiddenRides.size() - 1; i >= 0; i--)
            {
                if (hiddenRides.get(i).getRide().getSeriesId().equals(series.getId()))
                {
                    hiddenRides.remove(i);
                }
            }
        }

        dispatchPendingUpdates();
    }

    /**
     * The new wrapper is found by its sort key and areItemsTheSame, so this removes the shown ride
     * with the same ids only if its first opening time is unchanged; hidden rides are not touched.
     */
    public void removeRide(@NonNull PrescheduledRecurringSeriesRide ride)
    {
        rides.remove(new RideItem(ride));
        dispatchPendingUpdates();
    }

    /**
     * Only sets the value; rows pick it up the next time they are bound.
     */
    public void setBottomPadding(int pixels)
    {
        this.bottomPadding = pixels;
    }

    /**
     * With updateAllRides every ride and series is replaced. Otherwise the given rides are merged
     * into the shown list and series are updated by id, while series absent from seriesList stay
     * in the map.
     */
    public void updateRides(@NonNull List<PrescheduledRecurringSeries> seriesList, @NonNull List<PrescheduledRecurringSeriesRide> rides, boolean updateAllRides)
    {
        List<RideItem> items = this.buildRideItems(rides);

        if(updateAllRides)
        {
            setData(seriesList, items);
        }
        else
        {
            /* Update the only given list of rides applying date filter if any. */
            hiddenRides.clear();
            removeRidesNotIn(rides);

            /* Reupdate series. */
            if(!seriesList.isEmpty())
            {
                for(PrescheduledRecurringSeries series : seriesList)
                {
                    seriesById.remove(series.getId());
                    seriesById.put(series.getId(), series);
                }
            }

            /* If either filter is not applied show all items including existing. */
            if(selectedDate == null || dateFilterCleared)
            {
                // Items whose ids and sort key match a shown ride replace it; areContentsTheSame
                // compares by identity, so those rows are reported as changed and rebound.
                this.rides.addAll(items);
            }
            else
            {
                /* If appropriate filter rides. */
                for(RideItem item : items)
                {
                    Long rideOpeningTime = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();

                    // While a date is selected, a ride is shown if it falls on that day or has no
                    // timestamp, as in setSelectedDate. Every other ride goes to hiddenRides, with no
                    // duplicates added.
                    if (rideOpeningTime == null || DateUtils2.isSameDay(selectedDate, new Date(rideOpeningTime * 1000)))
                    {
                        this.rides.add(item);
                    }
                    /* Otherwise keep the ride hidden while the date filter is applied. */
                    else if(!hiddenRides.contains(item))
                    {
                        hiddenRides.add(item);
                    }
                }
            }

            dispatchPendingUpdates();
        }
    }

    /**
     * Works in three steps: all hidden rides are returned to the sorted list, the list is filtered
     * again for the new date, and every row is rebound. A null date leaves every ride shown.
     */
    public void setSelectedDate(Date date)
    {
        LOGGER.debug("selected date " + date);
        this.selectedDate = date;
        getItemCount();

        /* Restore hidden rides before applying the filter again. */
        if (!hiddenRides.isEmpty())
        {
            // The flush makes the restored rows known to the RecyclerView before the removals
            // below are queued.
            this.rides.addAll(hiddenRides);
            batchCallback.dispatchLastEvent();
        }

        if (selectedDate == null)
        {
            hiddenRides.clear();
        }
        else if (getItemCount() > 0)
        {
            hiddenRides.clear();

            // Rides without a first opening time are never hidden by the date filter.
            for(int j = 0; j < this.rides.size(); j ++)
            {
                RideItem item = this.rides.get(j);

                Long rideOpeningTime = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                if(rideOpeningTime != null && DateUtils2.isSameDay(selectedDate, new Date(rideOpeningTime * 1000)) == false)
                {
                    hiddenRides.add(item);
                }
            }

            if(!hiddenRides.isEmpty())
            {
                for(RideItem item : hiddenRides)
                {
                    rides.remove(item);
                }

                batchCallback.dispatchLastEvent();
            }
        }

        // A full rebind refreshes every row, including headers and last-row padding that depend on
        // the new set of shown rides.
        notifyDataSetChanged();
    }

    /**
     * Clearing shows all rides but keeps the remembered date, so turning the filter back on
     * reapplies that same date.
     */
    public void setDateFilterCleared(boolean cleared)
    {
        this.dateFilterCleared = cleared;

        Date date = selectedDate;

        if(this.dateFilterCleared)
        {
            setSelectedDate(null);
            // setSelectedDate(null) wiped the field, so the date saved above is put back.
            selectedDate = date;
        }
        else
        {
            setSelectedDate(date);
        }
    }

    @Override
        public int getItemCount()
        {
            return rides == null ? 0 : rides.size();
        }

        /**
         * Falls back to the current time when no date has been selected.
         */
        public Date getSelectedDate()
        {
            return selectedDate == null ? new Date() : selectedDate;
        }

        public boolean isDateFilterCleared()
        {
            return dateFilterCleared;
        }

        /**
         * Holds the card's views; the status color provider is the one handed in by the adapter.
         */
        public static class RideViewHolder extends RecyclerView.ViewHolder
        {
            private CustomTextView pickupTimeTitle;
            private CustomTextView pickupTimeBody;
            private CustomTextView pickupAddress;
            private CustomTextView dropoffAddress;
            private CustomTextView dropoffTime;
            private View dropoffTimeSpace;
            private CustomButton cancelButton;
            private ImageView statusIcon;
            private CustomTextView rideDate;
            private View editButton;
            private TextView passengersCount;
            private TextView rideCost;
            private View viewTripButton;
            private final NextRidesViewModel statusColorProvider;
            private final NextRidesLegsView legsView;
            private final View passengersAndCostContainer;

            RideViewHolder(View itemView, NextRidesViewModel statusColorProvider)
            {
                super(itemView);
                pickupTimeTitle = itemView.findViewById(R.id.tvPickupTimeInTitle);
                pickupAddress = itemView.findViewById(R.id.tvPickupAddress);
                dropoffAddress = itemView.findViewById(R.id.tvDropoffAddress);
                pickupTimeBody = itemView.findViewById(R.id.tvPickupTimeInBody);
                dropoffTime = itemView.findViewById(R.id.tvDropoffTime);
                dropoffTimeSpace = itemView.findViewById(R.id.spaceDropOffTime);
                cancelButton = itemView.findViewById(R.id.tvCancelRide);
                statusIcon = itemView.findViewById(R.id.ivRideStatus);
                itemView.findViewById(R.id.llTitle);
                rideDate = itemView.findViewById(R.id.tvRideDate);
                passengersCount = itemView.findViewById(R.id.tvPassengersCount);
                rideCost = itemView.findViewById(R.id.tvRideCost);
                editButton = itemView.findViewById(R.id.tvEditScheduledRide);
                viewTripButton = itemView.findViewById(R.id.tvViewTrip);
                legsView = itemView.findViewById(R.id.nextRideLegsView);
                passengersAndCostContainer = itemView.findViewById(R.id.llPassengersAndCost);
                this.statusColorProvider = statusColorProvider;
            }

            /**
             * The badge color tints the icon with SRC_ATOP; when no color is given, the icon is
             * hidden.
             */
            void bindStatusIcon(Context context, @Nullable PrescheduledRecurringSeriesRideDetails rideDetails)
            {
                Integer color = statusColorProvider.getBadgeColor(rideDetails, context);

                if (color != null)
                {
                    statusIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    statusIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    statusIcon.setVisibility(View.GONE);
                }
            }


            /**
             * maxWidth is the space bindRideView computed from the screen width minus the row's
             * fixed parts.
             */
            public void bindLegsPreview(boolean hasLegsPreview, List<LegPreview> legsPreview, int maxWidth)
            {
                if(hasLegsPreview)
                {
                    legsView.setVisibility(View.VISIBLE);
                    legsView.setLegPreviews(legsPreview, maxWidth);
                }
                else
                {
                    legsView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Wraps a ride with the header flag from buildRideItems. It does not override equals, so
         * contains on hiddenRides matches only the same instance.
         */
        static class RideItem
        {
            private final PrescheduledRecurringSeriesRide ride;
            private boolean showDateHeader;

            RideItem(PrescheduledRecurringSeriesRide ride)
            {
                this.ride = ride;
            }

            void markShowDateHeader()
            {
                showDateHeader = true;
            }

            boolean isShowDateHeader()
            {
                return showDateHeader;
            }

            public PrescheduledRecurringSeriesRide getRide()
            {
                return ride;
            }

            @Override
    		public String toString()
            {
                return "RideItem{" +
                        "showDateHeader=" + showDateHeader +
                        ", ride=" + ride  +
                        "}";
            }
        }

        /**
         * Receives card actions and, after each flushed change, every known ride plus the shown
         * subset.
         */
        public interface PrescheduledRidesListener
        {
            void onCancelRide(PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, String proposalId);
            void onViewTrip(String proposalId);
            void onEditRide(PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride);
            void onVisibleRidesChanged(List<PrescheduledRecurringSeriesRide> allRides, List<PrescheduledRecurringSeriesRide> visibleRides);
        }
    }
