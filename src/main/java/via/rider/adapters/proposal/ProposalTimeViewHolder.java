/*
 * Binds one timed proposal row: the title or frequency line, the pickup time or window, the
 * drop-off ETA or duration, the price and the accessibility description. The bind methods are
 * separate calls, and bindAccessibility reads the text already placed in communicatedWindow and
 * price, so it has to run after bindEtaDescription (or bindEta) and bindCost. Pickup times come
 * from the ride info's start and end timestamps in seconds. They fall back to the pickup ETA and,
 * for ETA display, to the schedule held in the RideScheduleRepository singleton, whose median
 * offset shifts formatted timestamps.
 */
package via.rider.adapters.proposal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.ride.DoEtaInfo;
import via.rider.frontend.entity.ride.DoEtaText;
import via.rider.frontend.entity.ride.FrequencyType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TimeDisplayType;
import via.rider.frontend.entity.ride.RideProposalContainer;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalListItem;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.util.TextDisplayUtil;
import via.rider.util.DateUtils2;

public class ProposalTimeViewHolder extends ProposalViewHolder {

    final RelativeLayout clickableArea, content;
    final CustomTextView title, communicatedWindow, duration, doEta, price;
    final ImageView arrow;
    ProposalTimeViewHolder(@NonNull View itemView) {
        super(itemView);

        clickableArea = itemView.findViewById(R.id.llClickableArea);
        content = itemView.findViewById(R.id.rlContent);
        title = itemView.findViewById(R.id.tvTitle);
        communicatedWindow = itemView.findViewById(R.id.tvCommunicatedWindow);
        duration = itemView.findViewById(R.id.tvDuration);
        doEta = itemView.findViewById(R.id.tvDoEta);
        price = itemView.findViewById(R.id.tvPrice);
        arrow = itemView.findViewById(R.id.ivArrow);
    }

    /**
     * Fills the placeholder the same way as the header version, but the time prefix is added only
     * for PICKUP_WINDOW rides and prefers pickupStartTs over the pickup ETA; with no frequency
     * text the time stands alone. Exceptions are logged and the value reached so far is returned.
     */
    @Nullable
    private String buildFrequencyText(RideInfo rideInfo, boolean isAccessibility) {
        String format = isAccessibility ? "EEEE" : "EEE";
        String formattedString = null;
        String returnValue = null;
        try {
            formattedString = rideInfo.getFrequencyStr();
            returnValue = formattedString;

            List<FrequencyType> frequencyList = rideInfo.getFrequency();

            // Without days or template text, the string is used unchanged, placeholder included.
            if(!ListUtils.isEmpty(frequencyList) && !TextUtils.isEmpty(formattedString)){
                if (formattedString.contains("{frequency}")){
                    List<String> frequencyString = new ArrayList<>();
                    for (FrequencyType frequencyType : frequencyList) {
                        // Null entries are skipped; a day number outside Joda's 1 (Monday) to 7
                        // (Sunday) throws into the catch below. Example: days 2 and 4 with "EEE"
                        // give "Tue, Thu" in an English locale.
                        if (frequencyType != null) {
                            // Getting the day according to the frequency number and
                            // converting to long.
                            Date date = LocalDate.now().withDayOfWeek(frequencyType.
                                    getNumber()).toDate();
                            long dayTs = date.getTime();
                            // Adding the day in string to the list.
                            frequencyString.add(DateTimeFormat.forPattern(format).print(dayTs));
                        }
                    }

                    formattedString = formattedString.replace("{frequency}",
                            TextUtils.join(", ", frequencyString));
                    returnValue = formattedString;
                }
            }
            // Check if we should display the ETA and add it to the string
            TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();

            // Other display types, including null, get no time prefix.
            if(TimeDisplayType.PICKUP_WINDOW.equals(timeDisplayType)){
                // Adding the pickup time
                Double etaTime = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getEtaTime());
                String etaTimeSecondsStr = null;
                // Both timestamps are in seconds and are truncated and converted to milliseconds
                // before formatting.
                if(rideInfo.getPickupStartTs() != null){
                    etaTimeSecondsStr = DateUtils2.formatTime(new Date(TimeUnit.SECONDS.toMillis(
                            rideInfo.getPickupStartTs().longValue())));
                }else if(etaTime != null) {
                    etaTimeSecondsStr = DateUtils2.formatTime(new Date(
                            TimeUnit.SECONDS.toMillis(etaTime.longValue())));
                }

                // Example: a time and "Every Tue, Thu" give "<time> | Every Tue, Thu"; a time with
                // no frequency text gives just the time.
                if(!TextUtils.isEmpty(etaTimeSecondsStr)){
                    if(!TextUtils.isEmpty(formattedString)) {
                        returnValue = etaTimeSecondsStr + " | " + formattedString;
                    } else {
                        returnValue = etaTimeSecondsStr;
                    }
                }
            }

        } catch (Exception e) {
            ProposalsAdapter.LOG.error("Failed to set frequency text", e);
        }

        return returnValue;
    }

    /**
     * loads RideSchedule from repository.
     */
    private RideSchedule loadRideSchedule() {
        // Each call fetches the schedule from the repository singleton again; the callers below
        // check it for null before use.
        return RideScheduleRepository.getInstance().getRideSchedule();
    }

    /**
     * loads TimeSlots offset if it exists and the schedule uses the median time slot format
     */
    private long loadTimeSlotOffset() {
        // The offset defaults to 0 and applies only when a schedule exists, uses the MEDIAN slot
        // format and has an offset set. formatTimestamp adds it to a millisecond value, so it is
        // taken as milliseconds.
        long offset = 0;
        if (loadRideSchedule() != null && TimeslotFormatType.MEDIAN.equals(
                loadRideSchedule().getTimeSlotFormatType())) {
            if (loadRideSchedule().getTimeSlotsOffset() != null) {
                offset = loadRideSchedule().getTimeSlotsOffset();
            }
        }
        return offset;
    }
    /**
     * formats the start time of the ride schedule
     */
    private String formatScheduleStart() {
        // Reads the schedule and its start time without null checks; formatStartTime calls it
        // through ObjectUtils.resolveOrNull.
        return DateUtils2.formatDateTime(ViaRiderApplication.getInstance(),
                loadRideSchedule().getStartTime().getTime());
    }

    public String formatTimestamp(long timestamp) {
        // Converts seconds to milliseconds, then adds the slot offset; for example 1,000 s with a
        // 300,000 ms offset formats 1,300,000 ms.
        return DateUtils2.formatDateTime(ViaRiderApplication.getInstance(),
                TimeUnit.SECONDS.toMillis(timestamp) + loadTimeSlotOffset());
    }

    public String formatStartTime() {
        return ObjectUtils.resolveOrNull(() -> formatScheduleStart());
    }
    
    /**
     * Fills communicatedWindow with a pickup time chosen by display type. PICKUP_ETA takes
     * pickupStartTs, else the pickup ETA, both through formatTimestamp and its slot offset, else
     * for scheduled proposals the schedule's start. PICKUP_WINDOW shows start–end when both
     * timestamps exist, else the start alone, else the ETA, all with no offset. Any other type
     * leaves the text null.
     */
    void bindEta(RideInfo rideInfo, ProposalListItem proposal) {
        String formattedDate = null;
        // Adding the pickup ETA
        Double etaTime = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getEtaTime());
        TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();

        if(TimeDisplayType.PICKUP_ETA.equals(timeDisplayType)){
            if(rideInfo.getPickupStartTs() != null){
                formattedDate = formatTimestamp(rideInfo.getPickupStartTs());
            }else if(etaTime != null) {
                formattedDate = formatTimestamp(etaTime.longValue());
            } else if(proposal.isScheduled()) {
                formattedDate = formatStartTime();
            }
        }else if(TimeDisplayType.PICKUP_WINDOW.equals(timeDisplayType)){
            if(rideInfo.getPickupStartTs() != null){
                if(rideInfo.getPickupEndTs() != null){
                    formattedDate = DateUtils2.formatTimeRange(rideInfo.getPickupStartTs(),
                            rideInfo.getPickupEndTs());
                }else{
                    formattedDate = DateUtils2.formatTimeOnly(rideInfo.getPickupStartTs());
                }
            }else if(etaTime != null) {
                formattedDate = DateUtils2.formatTimeOnly(etaTime.longValue());
            }
        }

        TextDisplayUtil.bindTextOrHide(formattedDate, communicatedWindow);
    }

    /**
     * Sets the row's content description and click-action label for TalkBack, using full weekday
     * names. Does nothing when the supplier is null; otherwise the supplier name (plus the
     * frequency, if any), the text currently shown in communicatedWindow and the price are filled
     * into the string template.
     */
    public void bindAccessibility(boolean isBookRideSuffix, Context context, RideProposalContainer
            proposal, @NonNull RideInfo rideInfo) {

        RideSupplier supplier = proposal.getRideSupplier();
        if (supplier != null) {
            // Get the frequency string
            String frequency = buildFrequencyText(rideInfo,true);
            String talkbackSupplier = context.getResources().getString(supplier.getTextId());
            if(!TextUtils.isEmpty(frequency)){
                talkbackSupplier += " " + frequency;
            }

            String talkbackTime = communicatedWindow.getText().toString();
            CharSequence talkbackPrice = price.getText();

            TimeDisplayType timeDisplayType = rideInfo.getTimeDisplayType();

            // PICKUP_ETA picks the single-time template; every other type, null included, uses the
            // window template.
            int talkbackId = TimeDisplayType.PICKUP_ETA.equals(timeDisplayType) ?
                    R.string.talkback_preschedule_proposal_selected_st_min :
                    R.string.talkback_preschedule_proposal_selected_window;

            String talkBackTxt = context.getResources().getString(talkbackId,
                    talkbackSupplier, talkbackTime, talkbackPrice);
            clickableArea.setContentDescription(talkBackTxt);

            // isBookRideSuffix picks whether the announced action is booking the ride or selecting
            // it before booking.
            String talkBackAction = isBookRideSuffix ?
                    context.getString(R.string.talkback_proposal_book_ride_suffix):
                    context.getString(R.string.talkback_proposal_select_and_then_book) ;
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(talkBackAction, clickableArea);
        }
    }

    /**
     * The A/B variable proposalDropoffETA names which DoEtaText to show. When one matches, its
     * text fills doEta and duration is hidden; otherwise doEta is given null and duration is bound
     * with the ride's duration, so only one of the two gets text.
     */
    void bindDropoffEta(RideProposalContainer proposal, Context context){
        String proposalDropoffText = new ABTestingRepository(context).
                getABStringVariable("proposalDropoffETA");
        DoEtaInfo doEtaInfo = proposal.getDoEtaInfo();
        List<DoEtaText> doEtaTextList = null;
        String etaText = null;

        if(doEtaInfo != null) {
            doEtaTextList = proposal.getDoEtaInfo().getDoEtaTexts();
        }

        if(!TextUtils.isEmpty(proposalDropoffText) && doEtaTextList != null
                && !doEtaTextList.isEmpty()){
            // The loop does not stop at a match, so with duplicate names the last matching entry
            // wins.
            for(DoEtaText doEtaText: doEtaTextList){
                if(doEtaText.getName().equals(proposalDropoffText)){
                    etaText = doEtaText.getText();
                }
            }
        }

        TextDisplayUtil.bindTextOrHide(etaText, doEta);

        if(TextUtils.isEmpty(etaText)){
            TextDisplayUtil.bindTextOrHide(ObjectUtils.resolveOrNull(() ->
                            proposal.getProposal().getRideInfo().getDuration()),
                    duration);
        } else {
            duration.setVisibility(View.GONE);
        }
    }

    /**
     * Public-transport proposals with an ETA description show it as-is through setText, which
     * leaves visibility untouched; every other case with ride info goes through bindEta. With
     * neither, communicatedWindow keeps its previous text.
     */
    void bindEtaDescription(RideProposalContainer proposal, ProposalListItem proposalSelectable) {
        // Getting The Eta Description. For public transport we show it as-is.
        String etaDescription = ObjectUtils.resolveOrNull(
                () -> proposal.getProposal().getRideInfo().getPickup().getEtaDescription());
        RideSupplier rideSupplier = proposal.getRideSupplier();
        RideInfo rideInfo = ObjectUtils.resolveOrNull(() -> proposal.getProposal().getRideInfo());

        // Choosing what text to present.
        if(!TextUtils.isEmpty(etaDescription) && RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
            communicatedWindow.setText(etaDescription);
        } else if(rideInfo != null) {
            bindEta(rideInfo, proposalSelectable);
        }
    }

    void bindFrequency(RideInfo rideInfo) {
        TextDisplayUtil.bindTextOrHide(buildFrequencyText(rideInfo,false), title);
    }

    /**
     * Keeps the server's cost string when present. A cost is built only for scheduled proposals
     * with a blank string, a positive ride cost and a currency. The cost is in hundredths, so 1250
     * becomes 12.5, is formatted with proposal_cost_formatter and is then joined to the currency
     * by proposal_cost. Exceptions are logged and the server string is kept.
     */
    void bindCost(RideInfo rideInfo, ProposalListItem proposalSelectable) {
        String rideCost = rideInfo.getRideCostAsString();

        // Without a cost text, build one from the ride cost and currency.
        try {
            if (proposalSelectable.getCurrencyInfo() != null) {
                String currency = proposalSelectable.getCurrencyInfo()
                        .getCurrency();
                if (proposalSelectable.isScheduled() && TextUtils.isEmpty(rideCost)
                        && rideInfo.getRideCost() != null
                        && rideInfo.getRideCost() > 0
                        && !TextUtils.isEmpty(currency)) {
                    Context context = itemView.getContext();
                    rideCost = String.format(context.getString(R.string.proposal_cost),
                            currency,
                            String.format(context.getString(R.string.proposal_cost_formatter),
                                    BigDecimal.valueOf(rideInfo.getRideCost() / 100.0)
                                            .doubleValue()));
                }
            }
        } catch (Exception e) {
            ProposalsAdapter.LOG.error("Failed to convert ride cost", e);
        }

        TextDisplayUtil.bindTextOrHide(rideCost, price);
    }

    /**
     * A blank title falls back to the frequency line, which is bound into the same title view.
     */
    void bindTitle(RideInfo rideInfo) {
        String title = rideInfo.getTitle();

        if(TextUtils.isEmpty(title)){
            bindFrequency(rideInfo);
        }else{
            TextDisplayUtil.bindTextOrHide(title, this.title);
        }
    }
}
