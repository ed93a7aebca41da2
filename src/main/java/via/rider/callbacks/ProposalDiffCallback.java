/*
 * Tells RecyclerView's DiffUtil how two lists of ProposalListItem relate. Items are matched by the
 * proposal id inside their ride proposal container, or treated as the same when both lack a
 * container. Contents count as equal when the selection flag matches. A changed selection is
 * returned as a partial-update Bundle, so a row can be rebound without a full redraw.
 */
package via.rider.callbacks;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.model.ProposalListItem;

public class ProposalDiffCallback extends DiffUtil.Callback{

	/**
	 * Bundle key under which getChangePayload stores the new selection flag; code reading the
	 * payloads must use the same key.
	 */
	public static final String KEY_SELECTED_ITEM = "key_selected";
	private List<ProposalListItem> oldList;
	private List<ProposalListItem> newList;

	public ProposalDiffCallback(List<ProposalListItem> oldList, List<ProposalListItem> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public int getOldListSize() {
		// A null list counts as empty, so DiffUtil sees zero items instead of failing on size().
		return oldList != null ? oldList.size() : 0 ;
	}

	@Override
	public int getNewListSize() {
		return newList != null ? newList.size() : 0 ;
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		// id is the same
		ProposalListItem oldItem = oldList.get(oldItemPosition);
		ProposalListItem newItem = newList.get(newItemPosition);
		// Exactly one of the two items has a container, so a proposal row and a row without a
		// proposal are never the same item.
		if (((oldItem.getRideProposalContainer() == null) && (newItem.getRideProposalContainer() != null)) || ((oldItem.getRideProposalContainer() != null) && (newItem.getRideProposalContainer() == null))) {
			return false;
		}
		else if ((oldItem.getRideProposalContainer() != null) && (newItem.getRideProposalContainer() != null)) {
			return oldItem.getRideProposalContainer().getProposal().getProposalId().equals(newItem.getRideProposalContainer().getProposal().getProposalId());
		}
		else {
			// Neither item has a container, so any two such items are treated as the same item.
			return true;
		}
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		ProposalListItem oldItem = oldList.get(oldItemPosition);
		ProposalListItem newItem = newList.get(newItemPosition);
		if (((oldItem.getRideProposalContainer() == null) && (newItem.getRideProposalContainer() != null)) || ((oldItem.getRideProposalContainer() != null) && (newItem.getRideProposalContainer() == null))) {
			return false;
		}
		else if ((oldItem != null) && (newItem != null)) {
			// Only the selection flag is compared, so other changes to a matched proposal produce
			// no rebind.
			return oldItem.isSelected() == newItem.isSelected();
		}
		else {
			return true;
		}
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		ProposalListItem oldItem = oldList.get(oldItemPosition);
		ProposalListItem newItem = newList.get(newItemPosition);
		Bundle diff = new Bundle();
		// Example: an item going from unselected to selected puts true under KEY_SELECTED_ITEM.
		if (newItem.isSelected() != oldItem.isSelected()) {
			diff.putBoolean(KEY_SELECTED_ITEM, newItem.isSelected());
		}
		// Returning null tells DiffUtil there is no partial payload, so the adapter gets a plain
		// change notification.
		if(diff.size() == 0) {
			return null;
		}
		return diff;
	}
}
