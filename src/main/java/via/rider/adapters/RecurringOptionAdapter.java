/*
 * Lists recurring-schedule choices as cards and marks as selected the card whose type equals
 * selectedType. Tapping an unselected card makes its type the selected one and rebinds all cards,
 * so only that card shows as selected. The listener hears every tap, including taps on the card
 * already chosen. A subtitle's {dayOfTheWeek} placeholder is filled with the day name of the given
 * date. Each card after the first gets a top margin taken from a dimension.
 */
package via.rider.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.Date;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DateUtils2;

public class RecurringOptionAdapter extends RecyclerView.Adapter<RecurringOptionAdapter.RecurringOptionViewHolder> {

	private static final ViaLogger LOG = ViaLogger.getLogger(RecurringOptionAdapter.class);

	private List<RecurringOption> options;
	private OnRecurringOptionSelectedListener listener;
	/**
	 * Template params object. Each bind copies it and sets the margins on that card's own copy.
	 */
	private FrameLayout.LayoutParams itemLayoutParams;
	private RecurringType selectedType;
	/**
	 * When null, subtitles are shown with the placeholder left in.
	 */
	private Date date;

	public RecurringOptionAdapter(List<RecurringOption> options, OnRecurringOptionSelectedListener listener, RecurringType selectedType, Date date) {
		// setOptions also creates the template layout params, which onBindViewHolder copies; it
		// must run before any bind.
		setOptions(options, listener);
		this.selectedType = selectedType;
		this.date = date;
	}

	private RecurringOption getOption(int position) {
		// Returns null when no list was given; a position outside the list still throws.
		return options == null ? null : options.get(position);
	}

	private void setOptions(List<RecurringOption> options, OnRecurringOptionSelectedListener listener) {
		this.options = options;
		this.listener = listener;
		// Rebuilt together with the list so the cards get a fresh template params object.
		itemLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private boolean isSelectedOption(RecurringOption option) {
		// A null selectedType means no card matches; types are compared with equals.
		return (selectedType != null && selectedType.equals(option.getType()));
	}

	private void onOptionClicked(RecurringOption option, RecurringOptionViewHolder holder, View v) {
		LOG.debug("Repeat schedule: option click : " + option);
		// Only a new choice changes state. notifyDataSetChanged rebinds each card, and each card's
		// selected flag is worked out again from selectedType.
		if (!isSelectedOption(option)) {
			selectedType = option.getType();
			holder.card.setSelected(false);
			notifyDataSetChanged();
		}
		// Called on every tap, after selectedType has been updated.
		if (listener != null) {
			listener.onOptionSelected(option);
		}
	}

	@Override
	public int getItemCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public void onBindViewHolder(final RecurringOptionViewHolder holder, final int position) {
		final RecurringOption option = getOption(position);
		if (option != null) {
			FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(itemLayoutParams);
			// Example: the card at position 0 gets a top margin of 0, and the cards at positions 1
			// and 2 each get the spacing dimension above them.
			if (position != 0) {
				cardLayoutParams.setMargins(0, ViaRiderApplication.getInstance2().getResources().getDimensionPixelSize(R.dimen.scheduler_repeat_option_top_margin), 0, 0);
			} else {
				cardLayoutParams.setMargins(0, 0, 0, 0);
			}
			holder.card.setLayoutParams(cardLayoutParams);
			if (!TextUtils.isEmpty(option.getTitle())) {
				holder.titleText.setText(option.getTitle());
				holder.titleText.setVisibility(View.VISIBLE);
			} else {
				holder.titleText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(option.getSubTitle())) {
				// Every occurrence of the placeholder is replaced with the day name of date.
				String text = date == null ? option.getSubTitle() : option.getSubTitle().replace("{dayOfTheWeek}", DateUtils2.getDayOfWeekName(date));
				holder.explanationText.setText(text);
				holder.explanationText.setVisibility(View.VISIBLE);
			} else {
				holder.explanationText.setVisibility(View.GONE);
			}
			// Card selection is always derived from selectedType, never kept on the holder.
			holder.card.setSelected(isSelectedOption(option));
			holder.card.setOnClickListener(v -> onOptionClicked(option, holder, v));
		}
	}

	@Override
	public RecurringOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_repeat_option_bg, parent, false);
		return new RecurringOptionViewHolder(view);
	}

	public static class RecurringOptionViewHolder extends RecyclerView.ViewHolder {
		private CustomTextView titleText;
		private CustomTextView explanationText;
		private CardView card;

		public RecurringOptionViewHolder(View v) {
			super(v);
			// Holders are not recycled, so the layout params set on each card stay with it.
			setIsRecyclable(false);
			card = (CardView) v.findViewById(R.id.cvRepeatOption);
			titleText = (CustomTextView) v.findViewById(R.id.tvRepeatHeader);
			explanationText = (CustomTextView) v.findViewById(R.id.tvRepeatExplanation);
		}
	}

	public interface OnRecurringOptionSelectedListener {
		void onOptionSelected(RecurringOption option);
	}
}
