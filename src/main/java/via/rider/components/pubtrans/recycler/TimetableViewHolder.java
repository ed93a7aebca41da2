/*
 * Fills one timetable row from a ScheduleBanner: a time line, a header, a footer with an optional
 * icon, and either a select button or a note that selection is unavailable. As rows are recycled,
 * bind may run many times on one holder. A button click reports the item bound last to the
 * listener fixed at construction.
 */
package via.rider.components.pubtrans.recycler;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import via.rider.frontend.entity.ride.ScheduleBanner;

/*
    Controls the view of the listed items.
 */

class TimetableViewHolder extends RecyclerView.ViewHolder {

    private final TextView timeText;
    private final TextView headerText;
    private final ImageView footerIcon;
    private final TextView footerText;
    private final Button selectButton;
    private final TextView selectUnavailableText;

    private final TimetableAdapter.OnLineSelectedListener listener;
    /**
     * Replaced on each bind, so a click on a recycled row reports its current entry and not an
     * earlier one.
     */
    private ScheduleBanner timetableItem;

    TimetableViewHolder(@NonNull View itemView, TimetableAdapter.OnLineSelectedListener listener) {
        super(itemView);

        timeText = itemView.findViewById(R.id.tvTime);
        headerText = itemView.findViewById(R.id.tvHeader);
        footerIcon = itemView.findViewById(R.id.ivFooter);
        footerText = itemView.findViewById(R.id.tvFooter);
        selectButton = itemView.findViewById(R.id.btnSelect);
        selectUnavailableText = itemView.findViewById(R.id.tvSelectUnavailable);

        this.listener = listener;
        selectButton.setOnClickListener(this::onSelectClicked);
    }

    private void onSelectClicked(View v) {
        listener.onLineSelected(timetableItem);
    }

    void bind(ScheduleBanner item, String timezone) {
        timetableItem = item;

        DateTimeZone dateTimeZone = DateTimeZone.forID(timezone);
        org.joda.time.base.BaseDateTime fromDateTime = new DateTime(item.getFromTimestampInMillis(), dateTimeZone);
        String timeString;

        // A positive end timestamp produces a range, for example "9:05 AM - 9:40 AM" in a US
        // locale. Zero or below shows only the start time.
        if (item.getToTimestampInMillis() > 0) {
            org.joda.time.base.BaseDateTime toDateTime = new DateTime(item.getToTimestampInMillis(), dateTimeZone);
            timeString = String.format("%s - %s", fromDateTime.toString(DateTimeFormat.shortTime()), toDateTime
                    .toString(DateTimeFormat.shortTime()));
        } else {
            timeString = String.format("%s", fromDateTime.toString(DateTimeFormat.shortTime()));
        }

        // A non-empty day name is appended after " | ", giving for example "9:05 AM | Monday".
        if (!TextUtils.isEmpty(item.getDayOfWeek())) {
            String dayOfWeekSeparator = " | ";
            timeString = timeString + dayOfWeekSeparator + item.getDayOfWeek();
        }
        timeText.setText(timeString);

        String headerString = item.getHeader();
        String footerString = item.getFooter();
        headerText.setText(headerString);
        footerText.setText(footerString);

        int resource = ScheduleBanner.getImageResource(item);

        // Only a positive resource ID is shown. Otherwise the icon is set to GONE, which also
        // hides an icon left visible by an earlier binding of this recycled view.
        if (resource > 0) {
            footerIcon.setImageResource(resource);
            footerIcon.setVisibility(View.VISIBLE);
        } else {
            footerIcon.setVisibility(View.GONE);
        }

        // Screen readers announce the header, the full time string and the footer together through
        // the button's description.
        selectButton.setContentDescription(selectButton.getContext().getString(R
                .string.talkback_select_line_from_timetable, headerString, timeString, footerString));

        selectButton.setText(item.getSelectButtonText());
        // The same flag decides visibility, so exactly one of the select button and the
        // unavailable note is visible.
        selectButton.setVisibility(item.isShowSelectButton() ? View.VISIBLE : View.GONE);
        selectUnavailableText.setVisibility(item.isShowSelectButton() ? View.GONE : View.VISIBLE);
        selectUnavailableText.setText(item.getSelectButtonHideText());
    }
}
