/*
 * Tells RecyclerView's DiffUtil how two lists of SubscriptionPurchaseOption relate. An old and a
 * new option are the same item when their ids compare equal. DiffUtil then asks whether their
 * contents match, which requires all eight compared display fields to match. Each answer is
 * written to the debug log, and a null list is treated as empty.
 */
package via.rider.callbacks;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

public class SubscriptionDiffCallback extends DiffUtil.Callback {

	/**
	 * Held as passed in, not copied; DiffUtil indexes into both lists by position while it
	 * computes the diff.
	 */
	private List<SubscriptionPurchaseOption> oldOptions;
	private List<SubscriptionPurchaseOption> newOptions;


	public SubscriptionDiffCallback(List<SubscriptionPurchaseOption> oldOptions, List<SubscriptionPurchaseOption> newOptions) {
		this.oldOptions = oldOptions;
		this.newOptions = newOptions;
	}

	@Override
	public int getOldListSize() {
		// A null list reports size 0, so diffing from or to null behaves like diffing an empty
		// list.
		return oldOptions != null ? oldOptions.size() : 0;
	}

	@Override
	public int getNewListSize() {
		return newOptions != null ? newOptions.size() : 0;
	}

	// This method will call after on areItemsTheSame() return true
	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// Positions index the lists directly; DiffUtil only passes pairs that areItemsTheSame
		// matched.
		SubscriptionPurchaseOption oldSubscriptionOption = oldOptions.get(oldItemPosition);
		SubscriptionPurchaseOption newSubscriptionOption = newOptions.get(newItemPosition);

		// Each check below uses one null-safe rule: both values are null, or the old value is
		// non-null and equal to the new one. Example: old amount 500 and new 500 match. Old 500
		// and new null do not, since equals(null) is false, and old null and new 500 do not
		// either.
		boolean amountToPayMatch = (oldSubscriptionOption.getAmountToPayInCents() == null &&
				newSubscriptionOption.getAmountToPayInCents() == null) ||
				(oldSubscriptionOption.getAmountToPayInCents() != null &&
				oldSubscriptionOption.getAmountToPayInCents().equals(newSubscriptionOption.getAmountToPayInCents()));

		boolean optionTitleMatch = (oldSubscriptionOption.getOptionExplanation() == null &&
				newSubscriptionOption.getOptionExplanation() == null) ||
				(oldSubscriptionOption.getOptionExplanation() != null &&
						oldSubscriptionOption.getOptionExplanation().equals(newSubscriptionOption.getOptionExplanation()));

		boolean optionDescriptionMatch = (oldSubscriptionOption.getOptionBody() == null &&
				newSubscriptionOption.getOptionBody() == null) ||
				(oldSubscriptionOption.getOptionBody() != null &&
						oldSubscriptionOption.getOptionBody().equals(newSubscriptionOption.getOptionBody()));

		boolean optionDescriptionNewMatch = (oldSubscriptionOption.getOptionBodyNew() == null &&
				newSubscriptionOption.getOptionBodyNew() == null) ||
				(oldSubscriptionOption.getOptionBodyNew() != null &&
						oldSubscriptionOption.getOptionBodyNew().equals(newSubscriptionOption.getOptionBodyNew()));

		boolean optionIncludesTaxMatch = (oldSubscriptionOption.getIncludesTax() == null &&
				newSubscriptionOption.getIncludesTax() == null) ||
				(oldSubscriptionOption.getIncludesTax() != null &&
						oldSubscriptionOption.getIncludesTax().equals(newSubscriptionOption.getIncludesTax()));

		boolean optionCurrencyMatch = (oldSubscriptionOption.getCurrency() == null &&
				newSubscriptionOption.getCurrency() == null) ||
				(oldSubscriptionOption.getCurrency() != null &&
						oldSubscriptionOption.getCurrency().equals(newSubscriptionOption.getCurrency()));

		boolean optionColorMatch = (oldSubscriptionOption.getColor() == null &&
				newSubscriptionOption.getColor() == null) ||
				(oldSubscriptionOption.getColor() != null &&
						oldSubscriptionOption.getColor().equals(newSubscriptionOption.getColor()));

		// Compares getHeaderImageUrl values.
		boolean optionVideoSingleUrlMatch = (oldSubscriptionOption.getHeaderImageUrl() == null &&
				newSubscriptionOption.getHeaderImageUrl() == null) ||
				(oldSubscriptionOption.getHeaderImageUrl() != null &&
						oldSubscriptionOption.getHeaderImageUrl().equals(newSubscriptionOption.getHeaderImageUrl()));

		// One differing field, such as a changed currency, is enough for DiffUtil to report the
		// row as changed.
		boolean isSameContent = amountToPayMatch && optionTitleMatch && optionDescriptionNewMatch && optionDescriptionMatch
				&& optionIncludesTaxMatch && optionCurrencyMatch && optionColorMatch && optionVideoSingleUrlMatch;

		// Logged on every call, which means one debug line for each compared pair.
		Log.d("SubscriptionOption", "content the same = " + isSameContent);

		return isSameContent;
	}

	// Called by the DiffUtil to decide whether two object represent the same Item.
	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		// Identity rests on the id alone, so an option whose price or text changed keeps its
		// position and is updated in place rather than removed and reinserted.
		boolean areItemsTheSame = oldOptions.get(oldItemPosition).getId() == newOptions.get(newItemPosition).getId();
		Log.d("SubscriptionOption", "id the same = " + areItemsTheSame);
		return areItemsTheSame;
	}
}
