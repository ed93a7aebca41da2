/*
 * Binds a paged list of expense codes to rows that show the code name and report taps to an
 * optional listener. The diff callback lets the paged adapter tell which rows changed when a new
 * page list arrives: items match by id and are equal when their names match. A caller sets the
 * listener with setListener after construction; until then taps are ignored.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodeAdapter extends PagedListAdapter<ExpenseCodeEntity, ExpenseCodeAdapter.ExpenseCodeViewHolder> {

    private static final ViaLogger log = ViaLogger.getLogger(ExpenseCodeAdapter.class);

    /**
     * Used by PagedListAdapter to compute minimal updates between successive paged lists.
     */
    private static DiffUtil.ItemCallback<ExpenseCodeEntity> diffCallback = new DiffUtil.ItemCallback<ExpenseCodeEntity>() {
        @Override
        public boolean areItemsTheSame(ExpenseCodeEntity oldItem, ExpenseCodeEntity newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(ExpenseCodeEntity oldItem, ExpenseCodeEntity newItem) {
            return oldItem.getExpenseCodeName().equals(newItem.getExpenseCodeName());
        }
    };

    public interface ExpenseCodeListener {
        void onExpenseCodeSelected(ExpenseCodeEntity expenseCode);
    }

    public static class ExpenseCodeViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView codeView;

        public ExpenseCodeViewHolder(View view) {
            super(view);
            // These holders are never returned to the recycle pool, so each bound position keeps
            // its own row view.
            setIsRecyclable(false);
            codeView = view.findViewById(R.id.tvExpenseCode);
        }
    }

    private ExpenseCodeListener listener;

    public ExpenseCodeAdapter() {
        super(diffCallback);
    }

    /**
     * The view argument is not used; only the entity is forwarded.
     */
    private void notifyListener(ExpenseCodeEntity expenseCode, View view) {
        if (listener != null) {
            listener.onExpenseCodeSelected(expenseCode);
        }
    }

    @Override
    public void onBindViewHolder(ExpenseCodeViewHolder holder, int position) {
        // A paged list can return null for placeholders not loaded yet, so the text is only set
        // when an item exists.
        ExpenseCodeEntity item = getItem(position);
        if (item != null) {
            holder.codeView.setText(item.getExpenseCodeName());
        }
        // The listener captures the item at bind time, which may be null for a placeholder.
        holder.itemView.setOnClickListener(v -> notifyListener(item, v));
    }

    @Override
    public ExpenseCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_code_item, parent, false);
        return new ExpenseCodeViewHolder(itemView);
    }

    public void setListener(ExpenseCodeListener listener) {
        this.listener = listener;
    }
}
