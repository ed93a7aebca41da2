/*
 * Shows trip support actions as rows inflated from trip_support_action_list_item, each with a
 * title, an icon and an optional emoji, and passes the tapped row's action to an ActionCallback. A
 * null action list gives zero rows, and a null callback makes taps do nothing.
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
import via.rider.infra.interfaces.ActionCallback;

public class TripSupportActionAdapter extends RecyclerView.Adapter<TripSupportActionAdapter.TripSupportActionViewHolder> {
    /**
     * A null list is tolerated; getItemCount then reports 0, so getAction is never reached with a
     * null list.
     */
    private List<TripSupportAction> actions;
    private ActionCallback<TripSupportAction> callback;

    public TripSupportActionAdapter(List<TripSupportAction> actions, ActionCallback<TripSupportAction> callback) {
        this.actions = actions;
        this.callback = callback;
    }

    private TripSupportAction getAction(int position) {
        return actions != null ? actions.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull TripSupportActionViewHolder holder, int position) {
        // getAction returns null only for a null list.
        TripSupportAction action = getAction(position);
        if (action != null) {
            holder.titleView.setText(action.getItemTitle());
            // The icon comes from the action icon id's getIconResId; the button variant uses
            // getLogoIconResId instead.
            holder.iconView.setImageResource(action.getActionIconId().getIconResId());
            // Visibility is set in both branches because views are recycled. Without the GONE
            // branch, a row first bound to an action with an emoji would keep showing it for an
            // action without one.
            if (!TextUtils.isEmpty(action.getEmojiIcon())) {
                holder.emojiView.setText(action.getEmojiIcon());
                holder.emojiView.setVisibility(View.VISIBLE);
            } else {
                holder.emojiView.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures this position's action, so a
            // recycled row never fires the action it showed earlier.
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
    public TripSupportActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TripSupportActionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trip_support_action_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return actions != null ? actions.size() : 0;
    }

    public static class TripSupportActionViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleView;
        private CustomTextView emojiView;
        private ImageView iconView;

        /**
         * The three child views are looked up once per holder, not on every bind.
         */
        public TripSupportActionViewHolder(View itemView) {
            super(itemView);
            emojiView = itemView.findViewById(R.id.tvSupportActionItemEmoji);
            titleView = itemView.findViewById(R.id.tvSupportActionItemTitle);
            iconView = itemView.findViewById(R.id.ivSupportActionItemLogo);
        }
    }
}
