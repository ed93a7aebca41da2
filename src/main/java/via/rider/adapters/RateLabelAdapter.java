/*
 * Shows rating labels as toggle buttons whose background depends on the ride supplier. The
 * selectable flag picks one of two modes. When it is false the full label list is shown, and a tap
 * flips the button and writes that state into every RateLabel with the same id. When it is true
 * only the labels last collected as selected are shown, and taps change nothing. selectedLabels is
 * rebuilt by setSelectable and getSelectedLabels, and it is emptied by setLabels.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import via.rider.components.CustomButton;
import via.rider.frontend.entity.ride.RateLabel;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;

public class RateLabelAdapter extends RecyclerView.Adapter<RateLabelAdapter.RateLabelViewHolder> {

	private static final ViaLogger LOG = ViaLogger.getLogger(RateLabelAdapter.class);
	private RideSupplier supplier;
	/**
	 * Holds the caller's RateLabel objects; the selected flag of each is changed in place.
	 */
	private List<RateLabel> rateLabels = new ArrayList<>();
	/**
	 * Reused list instance, cleared and refilled rather than replaced.
	 */
	private List<RateLabel> selectedLabels = new ArrayList<>();
	private boolean selectable = false;

	public RateLabelAdapter(RideSupplier supplier) {
		this.supplier = supplier;
	}

	private RateLabel getLabel(int position) {
		// The position indexes selectedLabels in selectable mode and rateLabels otherwise,
		// matching getItemCount.
		return selectable ? (selectedLabels != null ? selectedLabels.get(position) : null) : (rateLabels != null ? rateLabels.get(position) : null);
	}

	private void onLabelClicked(final RateLabelViewHolder holder, final RateLabel label, View v) {
		if (!selectable) {
			// The button is toggled first and its new state is read back, so the button and the
			// label stay in agreement.
			holder.labelButton.setSelected(!holder.labelButton.isSelected());
			updateSelection(label, holder.labelButton.isSelected());
			LOG.debug("RATE LABEL: selected: " + holder.labelButton.isSelected() + " " + label);
		}
	}

	private void updateSelection(RateLabel label, boolean selected) {
		if (rateLabels != null && !rateLabels.isEmpty()) {
			ListIterator<RateLabel> iterator = rateLabels.listIterator();
			while (iterator.hasNext()) {
				RateLabel tempLabel = iterator.next();
				// Every label with a matching id gets the new state. iterator.set writes the same
				// object back.
				if (tempLabel.getId() == label.getId()) {
					tempLabel.setSelected(selected);
				}
				iterator.set(tempLabel);
			}
		}
	}

	private List<RateLabel> collectSelectedLabels() {
		// Clearing first stops repeated calls from adding duplicates. The same list object is
		// returned each time, so a list a caller holds changes on later calls.
		selectedLabels.clear();
		if (rateLabels != null && !rateLabels.isEmpty()) {
			for (RateLabel label : rateLabels) {
				if (label.isSelected()) {
					selectedLabels.add(label);
				}
			}
		}
		return selectedLabels;
	}

	protected int getBackgroundRes(RideSupplier supplier) {
		// SHARED_TAXI gets its own background and any other supplier gets the default. The
		// supplier must be non-null because equals is called on it.
		return supplier.equals(RideSupplier.SHARED_TAXI) ? R.drawable.rate_item_bg_st : R.drawable.rate_item_bg;
	}

	public List<RateLabel> getSelectedLabels() {
		return collectSelectedLabels();
	}

	@Override
	public int getItemCount() {
		return selectable ? (selectedLabels != null ? selectedLabels.size() : 0) : (rateLabels != null ? rateLabels.size() : 0);
	}

	@Override
	public void onBindViewHolder(final RateLabelViewHolder holder, final int position) {
		LOG.debug("RATE LABEL: onBindViewHolder() on position = " + position);
		final RateLabel label = getLabel(position);
		if (label != null) {
			holder.labelButton.setBackgroundResource(getBackgroundRes(supplier));
			holder.labelButton.setText(label.getText());
			holder.labelButton.setSelected(label.isSelected());
			holder.labelButton.setOnClickListener(v -> onLabelClicked(holder, label, v));
		}
	}

	@Override
	public RateLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_label_item, parent, false);
		return new RateLabelViewHolder(view);
	}

	public void setLabels(List<RateLabel> labels) {
		// A null or empty list keeps the old labels. A non-empty list replaces them and marks each
		// incoming label unselected, which changes the caller's objects.
		if (labels != null && !labels.isEmpty()) {
			rateLabels.clear();
			for (RateLabel label : labels) {
				label.setSelected(false);
				rateLabels.add(label);
			}
		}
		selectedLabels.clear();
		notifyDataSetChanged();
	}

	public void setSelectable(boolean selectable) {
		// The mode is set and the selection collected before the rebind, so getItemCount and
		// getLabel already read the new list.
		this.selectable = selectable;
		collectSelectedLabels();
		notifyDataSetChanged();
	}

	public static class RateLabelViewHolder extends RecyclerView.ViewHolder {

		private CustomButton labelButton;

		public RateLabelViewHolder(View v) {
			super(v);
			labelButton = (CustomButton) v.findViewById(R.id.tvRateLabelName);
		}

	}
}
