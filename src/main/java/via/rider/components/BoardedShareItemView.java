/*
 * A share icon item that inflates its own layout. After bind(), it shows the given share target's
 * icon and label and runs that target's share action when tapped.
 */
package via.rider.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hall.georgia.R;

import via.rider.activities.ViaRiderActivity;
import via.rider.util.social.SocialShare;

public class BoardedShareItemView extends RelativeLayout {
    private ImageView iconView;

    public BoardedShareItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_share_item_boarded, this);
        iconView = findViewById(R.id.imageView_share_type_icon);
    }

    public void bind(final ViaRiderActivity activity, final SocialShare share) {

        // The id and tag come from the share target, so callers can look this item up by either.
        setId(share.getViewId());
        setTag(share.getName());
        iconView.setImageResource(share.getIconRes());
        iconView.setContentDescription(activity.getString(share.getLabelRes()));

        // SingleClickListener drops any tap that comes less than 500 ms after the last accepted
        // one, and that time is shared across all such listeners.
        iconView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                share.share(activity, true);
            }
        });

    }
}
