/*
 * Shows a station's public transport timetable in a modal with a title, instructions, a date/time
 * row, a list of departures and a manual-selection button. showLoading hides the content during a
 * fetch. bindTimetable then applies a response: it picks the Timetable or Empty state, labels
 * departures on another day with their weekday, stores the station time zone and departure
 * message, and rewrites the date/time row through setTime. Tapping that row chains a date picker
 * into a time picker in the station's zone. Both are seeded from the DateTimeListener, which
 * receives the chosen instant in milliseconds.
 */
package via.rider.components.pubtrans;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

import via.rider.components.CustomTypefaceSpan;
import via.rider.components.pubtrans.recycler.PublicTransportLineSelectionRecyclerView;
import via.rider.components.pubtrans.recycler.TimetableAdapter;
import via.rider.frontend.entity.ride.ScheduleBanner;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtils2;
import via.rider.util.FontLoader;

/**
 * Pickup / dropoff line selection modal
 */
public class PublicTransportLineSelectionView extends LinearLayout {

  private TextView tvStationView;
  private TextView tvInstructionsView;
  private MultilineSelectorView msvDateTimeView;
  private MultilineSelectorView msvDestinationView;
  private ProgressBar pbPublicTransportLines;
  private PublicTransportLineSelectionRecyclerView rvPublicTransportLines;
  private View vEmptyState;
  private View vErrorState;
  private TextView tvBtnManualSelect;
  private View btnManualSelect;
  private View llMultilineSelectorViews;
  /**
   * Last state passed to setState. Calling updateVisibility directly changes the views but not
   * this field.
   */
  private PublicTransportLineSelectionViewState state;
  /**
   * Zone ID string taken from the latest bound timetable, null before the first bind.
   */
  private String stationTimezone;
  private DateTimeListener dateTimeListener;
  /**
   * Prefix for the date/time row; when empty, the row shows no prefix.
   */
  private String departureMessage = "";
  private static final ViaLogger logger = ViaLogger
      .getLogger(PublicTransportLineSelectionView.class);

  public PublicTransportLineSelectionView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.view_public_transport_modal, this);
    tvStationView = (TextView) findViewById(R.id.tvStation);
    tvInstructionsView = (TextView) findViewById(R.id.tv_instructions);
    msvDateTimeView = (MultilineSelectorView) findViewById(R.id.msvTime);
    msvDestinationView = (MultilineSelectorView) findViewById(R.id.msvDestination);
    // dateTimeListener must be set before the row is tapped, because showDatePicker reads its
    // timestamp.
    msvDateTimeView.setOnClickListener(view -> showDatePicker(view));
    // The destination row starts hidden, and nothing in this class shows it again.
    msvDestinationView.setVisibility(View.GONE);
    pbPublicTransportLines = (ProgressBar) findViewById(R.id.pbPublicTransportLines);
    rvPublicTransportLines = (PublicTransportLineSelectionRecyclerView) findViewById(
        R.id.rvPublicTransportLines);
    vEmptyState = findViewById(R.id.vEmptyState);
    vErrorState = findViewById(R.id.vErrorState);
    btnManualSelect = findViewById(R.id.btnManualSelect);
    tvBtnManualSelect = (TextView) findViewById(R.id.tvBtnManualSelect);
    llMultilineSelectorViews = findViewById(R.id.llMultilineSelectorViews);
  }

  /**
   * Keeps the year, month, day, zone, seconds and milliseconds of the chosen date and replaces
   * only the hour and minute before reporting the instant.
   */
  private void onTimeSet(DateTime dateTime, TimePicker timePicker, int hour, int minute) {
    BaseDateTime newDateTime = dateTime.withHourOfDay(hour).withMinuteOfHour(minute);

    dateTimeListener.onDateTimeSelected(newDateTime.getMillis());
  }

  private void onDateSet(DateTime dateTime, View view, DatePicker datePicker, int year, int month,
      int dayOfMonth) {
    // DatePicker months run from 0 and Joda months from 1, so a picker value of 2 becomes Joda
    // month 3 (March).
    DateTime selectedDate = dateTime.withYear(year).withMonthOfYear(month + 1)
        .withDayOfMonth(dayOfMonth);

    // The final true selects the 24-hour clock. The picker starts at the hour and minute of the
    // current timestamp.
    new TimePickerDialog(view.getContext(), R.style.AppDialogStyle,
        (timePicker, hourOfDay, minute) -> onTimeSet(selectedDate, timePicker, hourOfDay, minute),
        selectedDate.getHourOfDay(), selectedDate.getMinuteOfHour(), true).show();
  }

  private void showDatePicker(View view) {
    // Joda's forID maps a null ID to the default zone, so before any timetable is bound the picker
    // works in the device zone.
    DateTimeZone stationTimezone = DateTimeZone.forID(this.stationTimezone);
    DateTime dateTime = new DateTime(dateTimeListener.getTimestamp(), stationTimezone);

    // The picker opens on the current timestamp's date, with the Joda month converted back to the
    // picker's 0-based month.
    new DatePickerDialog(view.getContext(), R.style.AppDialogStyle,
        (datePicker, year, month, dayOfMonth) -> onDateSet(dateTime, view, datePicker, year, month,
            dayOfMonth), dateTime.getYear(), dateTime.getMonthOfYear() - 1,
        dateTime.getDayOfMonth()).show();
  }

  private void setState(PublicTransportLineSelectionViewState state) {
    this.state = state;
    updateVisibility(state);
  }

  public PublicTransportLineSelectionViewState getState() {
    return state;
  }

  public String getStationTimezone() {
    return stationTimezone;
  }

  /**
   * Shows exactly one of error, empty, spinner or list for the given state and hides the rest with
   * INVISIBLE, which keeps their space. Instructions, selector rows and the manual button are
   * hidden only while loading.
   */
  public void updateVisibility(PublicTransportLineSelectionViewState newState) {
    vErrorState.setVisibility(newState == PublicTransportLineSelectionViewState.Error ? VISIBLE
        : INVISIBLE);
    vEmptyState.setVisibility(newState == PublicTransportLineSelectionViewState.Empty ? VISIBLE
        : INVISIBLE);
    pbPublicTransportLines
        .setVisibility(newState == PublicTransportLineSelectionViewState.Loading ? VISIBLE
            : INVISIBLE);
    rvPublicTransportLines
        .setVisibility(newState == PublicTransportLineSelectionViewState.Timetable ? VISIBLE
            : INVISIBLE);
    tvInstructionsView.setVisibility(
        newState == PublicTransportLineSelectionViewState.Loading ? INVISIBLE : VISIBLE);
    llMultilineSelectorViews.setVisibility(
        newState == PublicTransportLineSelectionViewState.Loading ? INVISIBLE : VISIBLE);
    btnManualSelect
        .setVisibility(newState == PublicTransportLineSelectionViewState.Loading ? INVISIBLE
            : VISIBLE);
  }

  public void bindTimetable(PublicTransportTimetableResponse timetable, long timeInMillis,
      boolean hideBuyButton, boolean isPickOfDialog) {
    String manualSelectionText = getContext().getString(R.string.btn_select_time_manual);

    // A null or empty timetable both give the Empty state.
    if (timetable != null && !timetable.isEmpty()) {
      setState(PublicTransportLineSelectionViewState.Timetable);
    } else {
      setState(PublicTransportLineSelectionViewState.Empty);
    }

    if (timetable != null) {
      tvInstructionsView.setText(timetable.getSelectionInstructions());
      Date selectionDate = new Date(timeInMillis);
      // Uses stationTimezone before it is updated below, so the weekday labels use the zone from
      // the previous bind, or none on the first bind.
      String selectionDay = DateUtils2.formatDayOfWeek(selectionDate, stationTimezone);

      ArrayList<ScheduleBanner> items = timetable.getItems();
      if (!ListUtils.isEmpty(items)) {
        for (ScheduleBanner banner : items) {
          // Hiding the buy button changes the banner objects themselves, before they are handed to
          // the list.
          if (hideBuyButton) {
            banner.setSelectButtonHideText("");
            banner.setShowSelectButton(false);
          }

          long fromTimestamp = banner.getFromTimestampInMillis();
          if (!TextUtils.isEmpty(selectionDay) && fromTimestamp > 0) {
            Date timetableDate = new Date(fromTimestamp);
            String timetableDay = DateUtils2.formatDayOfWeek(timetableDate, stationTimezone);
            boolean isSameDay = DateUtils2.isSameDay(selectionDate, timetableDate);
            // A weekday label is added only when both the weekday name and the calendar day
            // differ. For example, a Monday selection and a departure on the next Monday share the
            // name, so that departure is not labelled.
            if (!(selectionDay.equals(timetableDay) || isSameDay)) {
              banner.setDayOfWeek(timetableDay);
            }
          }
        }
      }
      rvPublicTransportLines.setItems(timetable);
      // The new zone and departure message are stored before setTime runs at the end, so the row
      // reflects this timetable.
      stationTimezone = timetable.getTimezone();
      departureMessage = timetable.getDepartureMessage();

      // The pickup dialog falls back to the set_pickup string and the dropoff dialog to
      // btn_select_time_manual. With a null timetable, the initial btn_select_time_manual text
      // stays.
      if (isPickOfDialog) {
        String pickupActionText = timetable.getPickupActionText();
        if (TextUtils.isEmpty(pickupActionText)) {
          pickupActionText = getContext().getString(R.string.set_pickup);
        }
        manualSelectionText = pickupActionText;
      } else {
        String dropoffActionText = timetable.getDropoffActionText();
        if (TextUtils.isEmpty(dropoffActionText)) {
          dropoffActionText = getContext().getString(R.string.btn_select_time_manual);
        }
        manualSelectionText = dropoffActionText;
      }
    }

    // Cast assumes the list uses a LinearLayoutManager. Scrolling to position 0 with offset 0
    // shows new results from the top.
    LinearLayoutManager layoutManager = (LinearLayoutManager) rvPublicTransportLines
        .getLayoutManager();
    layoutManager.scrollToPositionWithOffset(0, 0);
    tvBtnManualSelect.setText(manualSelectionText);
    setTime(timeInMillis);
  }

  public void setListeners(TimetableAdapter.OnLineSelectedListener recyclerListener,
      View.OnClickListener manualSelectListener) {
    rvPublicTransportLines.setListener(recyclerListener);
    btnManualSelect.setOnClickListener(manualSelectListener);
  }

  public void showLoading() {
    setState(PublicTransportLineSelectionViewState.Loading);
  }

  /**
   * @param dateTimeListener A callback that provides the initial date time and receives the date
   *                         time update event.
   */
  public void setDateTimeListener(DateTimeListener dateTimeListener) {
    this.dateTimeListener = dateTimeListener;
  }

  /**
   * Builds "prefix: date time", for example "Departs: Tue Mar 14:05". The prefix is regular weight
   * at body size, the date bold, and everything after the date regular weight at the smaller
   * sizes.
   */
  public void setTime(long timestamp) {
    try {
      Date date = new Date(timestamp);
      String formattedDate = DateUtils2.formatDate(date, stationTimezone, "EEE MMM");
      String formattedTime = DateUtils2.formatTime(timestamp, stationTimezone);
      String prefix = TextUtils.isEmpty(departureMessage) ? "" : departureMessage + ": ";
      String text = String.format("%s%s %s", prefix, formattedDate, formattedTime);
      SpannableString span = new SpannableString(text);

      // When there is no departure message the prefix is empty, so these two spans cover the empty
      // range 0..0.
      span.setSpan(
          new CustomTypefaceSpan(
              FontLoader.getTypeface(getContext(), R.string.typeface_regular)),
          0,
          prefix.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      span.setSpan(
          new AbsoluteSizeSpan(
              getContext().getResources().getDimensionPixelSize(R.dimen.body1_text_size)),
          0,
          prefix.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      // Locates the date by its first occurrence in the assembled text to find where the bold
      // range starts and ends.
      int dateStart = text.indexOf(formattedDate);
      int dateEnd = dateStart + formattedDate.length();

      span.setSpan(
          new CustomTypefaceSpan(FontLoader.getTypeface(getContext(), R.string.typeface_bold)),
          dateStart,
          dateEnd,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      // The remainder runs from the end of the date to the end of the text, which covers the space
      // and the time.
      span.setSpan(
          new AbsoluteSizeSpan(
              getContext().getResources().getDimensionPixelSize(R.dimen.subtitle4_text_size)),
          dateEnd, text.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      span.setSpan(
          new CustomTypefaceSpan(FontLoader.getTypeface(getContext(), R.string.typeface_regular)),
          dateEnd, text.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      span.setSpan(
          new AbsoluteSizeSpan(
              getContext().getResources().getDimensionPixelSize(R.dimen.hint_text_size)),
          dateEnd, text.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

      msvDateTimeView.setTitle(span);
    } catch (Exception e) {
      logger.error("Failed to set time", e);
    }
  }

  public void setTitle(String newTitle) {
    tvStationView.setText(newTitle);
  }

  /**
   * Supplies the instant shown when the pickers open and receives the instant the user picks, both
   * in epoch milliseconds.
   */
  public interface DateTimeListener {

    long getTimestamp();

    void onDateTimeSelected(long timestamp);
  }
}
