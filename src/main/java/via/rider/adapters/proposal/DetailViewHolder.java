/*
 * Binds one detail row of the proposal list: the constructor finds the clickable area, the three
 * text views and the icon once, and bindStyle later picks the icon image and whether the icon
 * shares its parent's drawable state.
 */
package via.rider.adapters.proposal;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.components.CustomTextView;
import via.rider.components.styles.DrawableProposalIcon;
import via.rider.components.styles.ProposalIcon;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    final RelativeLayout clickableArea;
    final CustomTextView title, body, action;
    private final ImageView proposalIcon;

    DetailViewHolder(@NonNull View itemView) {
        super(itemView);

        clickableArea = itemView.findViewById(R.id.llClickableArea);
        title = itemView.findViewById(R.id.tvTitle);
        body = itemView.findViewById(R.id.tvBody);
        action = itemView.findViewById(R.id.tvAction);
        proposalIcon = itemView.findViewById(R.id.ivProposalIcon);
    }

    /**
     * A DrawableProposalIcon shows its own drawable, disabled and detached from the parent's
     * state; any other value, null included, shows the unavailable drawable and follows the
     * parent's pressed and enabled state.
     */
    void bindStyle(ProposalIcon icon) {
        if (icon instanceof DrawableProposalIcon) {
            proposalIcon.setImageResource(((DrawableProposalIcon) icon).getDrawableId());
            proposalIcon.setDuplicateParentStateEnabled(false);
            proposalIcon.setEnabled(false);
        } else {
            proposalIcon.setImageResource(R.drawable.ic_proposal_unavailable);
            proposalIcon.setDuplicateParentStateEnabled(true);
            proposalIcon.setEnabled(true);
        }
    }
}
