/*
 * Shows a full-screen, non-cancelable confirmation for a prescheduled ride, built from a
 * PrescheduledRecurringRideResponse. The constructor copies the title and button texts and
 * prepares the message. For RESERVED responses, buildMessage swaps the pickup and dropoff
 * placeholders for formatted times and bolds them. For any other type, the response message is
 * used as it is. isAvailable reports whether there is a message to show, and onCreate binds the
 * prepared texts. The Done and Book-return buttons each pass their ConfirmationType to the
 * listener given through setCallback, and then dismiss.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hall.georgia.R;

import java.util.Date;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DateUtils2;
import via.rider.util.FontLoader;
import via.rider.util.TextDisplayUtil;

public class PrescheduleConfirmationDialog extends ConditionalDialog {

	public interface ConfirmationListener {
		void onConfirmation(ConfirmationType type);
	}

	public enum ConfirmationType {
		BOOK_RETURN,
		DONE
	}

	@Nullable
	private String title;
	@Nullable
	private SpannableString message;
	@Nullable
	private String confirmButtonText;
	@Nullable
	private String bookReturnButtonText;
	private final boolean bookReturnAllowed;
	private ConfirmationListener callback;

	/**
	 * A null response leaves every text null, so isAvailable returns false.
	 */
	public PrescheduleConfirmationDialog(@NonNull Activity activity, @Nullable PrescheduledRecurringRideResponse confirmationDetails, boolean bookReturnAllowed) {
		super(activity, R.style.DialogFullScreen);
		this.bookReturnAllowed = bookReturnAllowed;
		if (confirmationDetails != null) {
			title = confirmationDetails.getTitle();
			if (PrescheduledConfirmationType.RESERVED.equals(confirmationDetails.getConfirmationType())) {
				message = buildMessage(confirmationDetails);
			} else {
				message = new SpannableString(confirmationDetails.getResponseMessage() == null ? "" : confirmationDetails.getResponseMessage());
			}
			confirmButtonText = confirmationDetails.getResponseButtonText();
			bookReturnButtonText = confirmationDetails.getBookReturnButtonText();
		}
	}

	private void notifyAndDismiss(ConfirmationType type) {
		if (callback != null) {
			callback.onConfirmation(type);
		}
		dismiss();
	}

	/**
	 * Timestamps arrive in seconds and are multiplied by 1000 for Date, so 3600 becomes 3,600,000
	 * ms. A null timestamp becomes 0, the epoch. For pickup, and separately for dropoff, only the
	 * first placeholder kind found is replaced, checked in the order time, window, median.
	 */
	private SpannableString buildMessage(PrescheduledRecurringRideResponse confirmationDetails) {
		long pickupWindowStart = (confirmationDetails.getPickupStartTimestamp() != null ?
				confirmationDetails.getPickupStartTimestamp() : 0L) * 1000L;
		long pickupWindowEnd = (confirmationDetails.getPickupEndTimestamp() != null ?
				confirmationDetails.getPickupEndTimestamp() : 0L) * 1000L;
		long dropoffWindowStart = (confirmationDetails.getDropoffStartTimestamp() != null ?
				confirmationDetails.getDropoffStartTimestamp() : 0L) * 1000L;
		long dropoffWindowEnd = (confirmationDetails.getDropoffEndTimestamp() != null ?
				confirmationDetails.getDropoffEndTimestamp() : 0L) * 1000L;
		// A null response message becomes "", as on the non-reserved path.
		String result = confirmationDetails.getResponseMessage() == null ? "" : confirmationDetails.getResponseMessage();
		// workaround for escaped new lines in the response message
		if (result.contains("\\n")) {
			// Turns the two characters backslash and n into the platform line separator.
			result = result.replace("\\n", System.getProperty("line.separator"));
		}
		String pickupTime = "";
		boolean hasPickupTime = false;
		// replace swaps every occurrence of the matched token. A message holding both
		// {pickup_time} and {pickup_window} gets only the time filled in, because of the else-if
		// chain.
		if (result.contains("{pickup_time}")) {
			long pickupTimestamp = (confirmationDetails.getPickupStartTimestamp() != null ?
					confirmationDetails.getPickupStartTimestamp() : 0L) * 1000L;
			pickupTime = DateUtils2.formatTime(new Date(pickupTimestamp));
			result = result.replace("{pickup_time}", pickupTime);
			hasPickupTime = true;
		} else if (result.contains("{pickup_window}")) {
			pickupTime = DateUtils2.formatWindow(new Date(pickupWindowStart), new Date(pickupWindowEnd));
			result = result.replace("{pickup_window}", pickupTime);
			hasPickupTime = true;
		} else if (result.contains("{pickup_median_time}")) {
			// The median is in seconds, with 0 as the fallback value given to
			// ObjectUtils.resolveOrElse. It is then converted to milliseconds below.
			Long pickupMedian = ObjectUtils.resolveOrElse(() ->
					DateUtils2.medianTimestamp(confirmationDetails.getPickupStartTimestamp(), confirmationDetails.getPickupEndTimestamp()),
					0L);
			pickupTime = DateUtils2.formatTime(new Date(pickupMedian * 1000L));
			result = result.replace("{pickup_median_time}", pickupTime);
			hasPickupTime = true;
		}
		String dropoffTime = "";
		boolean hasDropoffTime = false;
		if (result.contains("{dropoff_time}")) {
			long dropoffTimestamp = (confirmationDetails.getDropoffStartTimestamp() != null ?
					confirmationDetails.getDropoffStartTimestamp() : 0L) * 1000L;
			dropoffTime = DateUtils2.formatTime(new Date(dropoffTimestamp));
			result = result.replace("{dropoff_time}", dropoffTime);
			hasDropoffTime = true;
		} else if (result.contains("{dropoff_window}")) {
			dropoffTime = DateUtils2.formatWindow(new Date(dropoffWindowStart), new Date(dropoffWindowEnd));
			result = result.replace("{dropoff_window}", dropoffTime);
			hasDropoffTime = true;
		} else if (result.contains("{dropoff_median_time}")) {
			Long dropoffMedian = ObjectUtils.resolveOrElse(() ->
					DateUtils2.medianTimestamp(confirmationDetails.getDropoffStartTimestamp(), confirmationDetails.getDropoffEndTimestamp()),
					0L);
			dropoffTime = DateUtils2.formatTime(new Date(dropoffMedian * 1000L));
			result = result.replace("{dropoff_median_time}", dropoffTime);
			hasDropoffTime = true;
		}

		SpannableString spannableString = new SpannableString(result);
		if (hasPickupTime) {
			// Bolds the first occurrence of the formatted time. If the pickup and dropoff strings
			// are identical, both spans cover that same first occurrence.
			int spanStart = result.indexOf(pickupTime);
			int spanEnd = spanStart + pickupTime.length();
			spannableString.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(getContext(), R.string.typeface_bold)), spanStart, spanEnd,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (hasDropoffTime) {
			int spanStart = result.indexOf(dropoffTime);
			int spanEnd = spanStart + dropoffTime.length();
			spannableString.setSpan(new CustomTypefaceSpan(FontLoader.getTypefaceById(getContext(), R.string.typeface_bold)), spanStart, spanEnd,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spannableString;
	}

	private void onDoneClicked(View view) {
		notifyAndDismiss(ConfirmationType.DONE);
	}

	private void onBookReturnClicked(View view) {
		notifyAndDismiss(ConfirmationType.BOOK_RETURN);
	}

	@Override
	protected boolean setDefaultDialogMargins() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return !TextUtils.isEmpty(message);
	}

	public void setCallback(@Nullable ConfirmationListener callback) {
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_preschedule_confirmation);
		setCancelable(false);
		CustomButton bookReturnButton = (CustomButton) findViewById(R.id.btnBookReturn);
		Button doneButton = (CustomButton) findViewById(R.id.btnGotIt);
		TextView titleView = (CustomTextView) findViewById(R.id.tvTitle);
		CustomTextView messageView = (CustomTextView) findViewById(R.id.tvMessage);
		messageView.setMinAutoTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.ultra_small_text_size));
		titleView.setText(title);
		messageView.setText(message);
		// The content description swaps dashes for spoken text so that TalkBack reads ranges
		// properly.
		if (!TextUtils.isEmpty(message)) {
			messageView.setContentDescription(TextDisplayUtil.replaceDashWithTalkbackText(message.toString(), getContext()));
		}
		doneButton.setText(confirmButtonText);
		doneButton.setOnClickListener((view) -> onDoneClicked(view));

		// The book-return button is visible only when it is allowed and its text is non-empty. A
		// GONE view receives no clicks, so the listener attached below stays idle in that case.
		bookReturnButton.setVisibility(bookReturnAllowed && !TextUtils.isEmpty(bookReturnButtonText) ? View.VISIBLE : View.GONE);
		bookReturnButton.setOnClickListener((view) -> onBookReturnClicked(view));
	}
}
