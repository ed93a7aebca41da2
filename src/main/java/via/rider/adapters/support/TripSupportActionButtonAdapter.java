/*
 * Shows trip support actions as button-style rows inflated from trip_support_action_list_item_new,
 * with the title and a logo icon, and passes the tapped row's action to an ActionCallback. Each
 * created row is reported to TalkBack as a button. Whether the icon is visible depends on whether
 * the action has an emoji string, but the emoji text itself is not displayed. A null list gives
 * zero rows, and a null callback makes taps do nothing.
 */
package via.rider.adapters.support;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.SingleClickListener;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.interfaces.ActionCallback;

public class TripSupportActionButtonAdapter
        extends RecyclerView.Adapter<TripSupportActionButtonAdapter.TripSupportActionButtonViewHolder> {
    /**
     * A null list is tolerated; getItemCount then reports 0.
     */
    private List<TripSupportAction> actions;
    private ActionCallback<TripSupportAction> callback;

    public TripSupportActionButtonAdapter(List<TripSupportAction> actions,
                                          ActionCallback<TripSupportAction> callback) {
        this.actions = actions;
        this.callback = callback;
    }

    private TripSupportAction getAction(int position) {
        return actions != null ? actions.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull TripSupportActionButtonViewHolder holder,
                                 int position) {
        TripSupportAction action = getAction(position);
        if (action != null) {
            holder.titleView.setText(action.getItemTitle());
            // The image comes from the action icon id's getLogoIconResId, not getIconResId as in
            // the list-row variant.
            holder.iconView.setImageResource(action.getActionIconId().getLogoIconResId());

            // The logo's visibility follows getEmojiIcon: a null or empty emoji hides the icon
            // even though its image was just set. Both branches are needed because views are
            // recycled.
            if (!TextUtils.isEmpty(action.getEmojiIcon())) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind and captures this position's action, so a
            // recycled row fires only the action it currently shows.
            holder.itemView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (callback != null) {
                        callback.call(action);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public TripSupportActionButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trip_support_action_list_item_new, parent, false);
        // Done once per created view; the new root is what TalkBack announces as a button for
        // every row bound to this holder.
        AccessibilityUtils.changeTalkBackViewClassNameToButton(view);
        return new TripSupportActionButtonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return actions != null ? actions.size() : 0;
    }

    public static class TripSupportActionButtonViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleView;
        private ImageView iconView;

        /**
         * Child views are looked up once per holder; this layout has no separate emoji view.
         */
        public TripSupportActionButtonViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivSupportActionItem);
            titleView = itemView.findViewById(R.id.tvSupportActionItemTitle);
        }
    }
}
