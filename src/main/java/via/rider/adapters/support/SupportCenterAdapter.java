/*
 * Binds a flat list of support rows into a single RecyclerView view type. Each row is a support
 * action, a contact option (call or email) or an expandable legal section, and the payloads are
 * checked in that order. onBindViewHolder picks a binder from the first non-null payload, shows a
 * top divider when the previous row carries a different kind, and routes clicks to the optional
 * SupportCenterListener. At most one legal row is expanded at a time: expandedPosition holds its
 * index or -1, and expanding refreshes both the old and the new index. The same list is exposed to
 * the sticky-header library through getAdapterData.
 */
package via.rider.adapters.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import hall.georgia.R;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.support.ContactSupportSectionClick;
import via.rider.components.SingleClickListener;
import via.rider.components.support.SupportCenterListItem;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportItemOption;
import via.rider.frontend.entity.support.account.ContactSupportLegalLink;
import via.rider.frontend.entity.support.account.ContactSupportLegalSection;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.support.SupportListItem;
import via.rider.tracking.MParticleTracker;
import via.rider.util.ImageLoader;

public class SupportCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(SupportCenterAdapter.class);

    /**
     * A null list is tolerated by getItem and getItemCount, which then report no rows; the same
     * instance is returned by getAdapterData.
     */
    private List<SupportListItem> items;
    /**
     * Index of the one expanded legal row, or -1 when none is open; isExpanded compares bind
     * positions against it.
     */
    private int expandedPosition = -1;
    @Nullable
    private SupportCenterListener listener;

    public SupportCenterAdapter(@NonNull List<SupportListItem> items, @Nullable SupportCenterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position still throws from
     * List.get.
     */
    private SupportListItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    private boolean isExpanded(int position) {
        return position == expandedPosition;
    }

    /**
     * Toggles a legal row. Collapsing updates the view directly and resets the index to -1 without
     * a notify. Expanding goes through setExpandedPosition, which schedules rebinds, and then sets
     * the expanded TalkBack text right away.
     */
    private void onSupportItemClick(int position, SupportCenterListItem listItem, Context context, String header, View view) {
        if (isExpanded(position)) {
            LOGGER.debug("SupportCenter: supportCenterListItem() #" + position + ", to hide");
            listItem.collapse();
            applyExpandState(listItem, context, header, R.string.talkback_collapsed,
                    R.string.talkback_expand);
            expandedPosition = -1;
        } else {
            LOGGER.debug("SupportCenter: supportCenterListItem() #" + position + ", to expand");
            setExpandedPosition(position);
            applyExpandState(listItem, context, header, R.string.talkback_expanded,
                    R.string.talkback_collapse);
        }
    }

    /**
     * listener is null-checked here, as in the action click path. Any type other than CALL is
     * logged as "email_us".
     */
    private void onContactSupportClick(ContactSupportItem contactItem, View view) {
        if (listener != null) {
            listener.onContactSupportSelected(contactItem);
        }
        MParticleTracker.getInstance().trackAnalyticsLog(new ContactSupportSectionClick(
                AccessFromScreenEnum.SupportCenter.getValue(),
                contactItem.getType() == ContactSupportType.CALL ? "call_us" : "email_us"));
    }

    /**
     * The content description joins the header and a state word through talkback_two_values, such
     * as the header plus the expanded string. talkbackAction is the string resource describing
     * what the next tap will do.
     */
    private void applyExpandState(SupportCenterListItem listItem, Context context, String header, int talkBackExpanded, int talkbackAction) {
        listItem.setSupportItemContentDescription(context.getString(R.string.talkback_two_values,
                header, context.getString(talkBackExpanded)));
        listItem.setActionDescription(talkbackAction);
    }

    /**
     * When shown, the divider gets the spacer_16 dimension, truncated to int, as two of its
     * margins and 0 for the other two.
     */
    private void updateDivider(boolean condition, SupportCenterListItem listItem) {
        if (condition) {
            listItem.setTopDividerVisible(true);
            int margin = (int) listItem.getContext().getResources().getDimension(R.dimen.spacer_16);
            listItem.setTopDividerMargins(0, margin, 0, margin);
        } else {
            listItem.setTopDividerVisible(false);
        }
    }

    /**
     * Notifies the previous index first so that row rebinds through collapse(). For example, with
     * row 3 expanded and row 5 tapped, row 3 is notified, the index becomes 5, and then row 5 is
     * notified; rebinding row 3 finds isExpanded(3) false.
     */
    private void setExpandedPosition(int expandedPosition) {
        if (this.expandedPosition >= 0) {
            notifyItemChanged(this.expandedPosition);
        }
        this.expandedPosition = expandedPosition;
        notifyItemChanged(expandedPosition);
    }

    private void bindLegalItem(SupportCenterListItem listItem, ContactSupportLegalSection item, int position) {
        ImageLoader.loadWithPlaceholder(item.getIconUrl(), R.drawable.ic_support_legal, listItem.getSupportItemIcon());
        Context context = listItem.getContext();
        // A null or empty label falls back to the localized default legal label.
        String header = TextUtils.isEmpty(item.getLabel()) ? context.getString(R.string.support_legal_label) : item.getLabel();
        listItem.setSupportItemText(header);
        listItem.setExpandIconVisible(true);
        if (isExpanded(position)) {
            // Rebinding an expanded row calls expand() and onItemExpanded again on every bind, not
            // only on the first tap. onItemExpanded is called only when listener is set.
            listItem.expand(item, listener);
            if (listener != null) {
                listener.onItemExpanded(position);
            }
            applyExpandState(listItem, context, header, R.string.talkback_expanded,
                    R.string.talkback_collapse);
        } else {
            listItem.collapse();
            applyExpandState(listItem, context, header, R.string.talkback_collapsed,
                    R.string.talkback_expand);
        }
        // The lambda captures the position given at bind time, so a row that moves without a
        // rebind toggles using its old index.
        listItem.setOnClickListener(view ->
                onSupportItemClick(position, listItem, context, header, view));
    }

    private void bindContactItem(SupportCenterListItem listItem, ContactSupportItem item) {
        // Any type other than CALL gets the email placeholder icon here and the email default
        // label below.
        ImageLoader.loadWithPlaceholder(item.getIconUrl(), item.getType() == ContactSupportType.CALL ? R.drawable.ic_support_call : R.drawable.ic_support_email, listItem.getSupportItemIcon());
        String header = TextUtils.isEmpty(item.getLabel()) ? listItem.getContext().getString(item.getType() == ContactSupportType.CALL ? R.string.support_call_us_default_label : R.string.support_email_us_default_label) : item.getLabel();
        listItem.setSupportItemText(header);
        listItem.setOnClickListener(view -> onContactSupportClick(item, view));
        listItem.setSupportItemContentDescriptionAsLink(header);
    }

    private void bindActionItem(SupportCenterListItem listItem, SupportAction actionItem, int position) {
        // Tags the view with the action id so the row can be found by automation.
        listItem.setTagForAutomation(actionItem.getActionId());
        listItem.setSupportItemIcon(actionItem.getIcon().getIconResId());
        listItem.setSupportItemText(actionItem.getItemTitle());
        // Taps do nothing when no listener is set.
        listItem.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    LOGGER.debug("SupportCenter: onSupportActionClick() #" + position);
                    listener.onSupportActionSelected(actionItem);
                }
            }
        });
        // Marks the row as a button for accessibility, unlike contact rows, which are described as
        // links.
        listItem.markAsButton();
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holders of any other class, and rows with no payload, are left untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SupportListItem item = getItem(position);
        if (item != null && holder instanceof SupportItemViewHolder) {
            SupportAction action = item.getSupportAction();
            ContactSupportItem contactItem = item.getContactSupportItem();
            ContactSupportLegalSection legalItem = item.getLegalSection();
            SupportCenterListItem listItem = ((SupportItemViewHolder) holder).getSupportView();
            // A top divider marks the first item of a new section
            if (action != null) {
                // The divider is shown when the previous row lacks this row's kind. For example,
                // with rows [action, action, contact], row 2 gets a divider, row 1 does not, and
                // row 0 never does. item being non-null implies the list is non-null, so
                // getItem(position - 1) can be dereferenced.
                updateDivider(position >= 1 && getItem(position - 1).getSupportAction() == null, listItem);
                // holder.getAdapterPosition() is passed rather than the bind argument, and it is
                // what gets captured for logging.
                bindActionItem(listItem, action, holder.getAdapterPosition());
            } else if (contactItem != null) {
                updateDivider(position >= 1 && getItem(position - 1).getContactSupportItem() == null, listItem);
                bindContactItem(listItem, contactItem);
            } else if (legalItem != null) {
                updateDivider(position >= 1 && getItem(position - 1).getLegalSection() == null, listItem);
                bindLegalItem(listItem, legalItem, holder.getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same view class, built in code with no layout inflation; viewType is
        // ignored.
        return new SupportItemViewHolder(new SupportCenterListItem(parent.getContext()));
    }

    /**
     * The listener is also handed to SupportCenterListItem.expand for legal rows, so the expanded
     * view can report through it directly.
     */
    public interface SupportCenterListener {
        void onContactSupportSelected(@NonNull ContactSupportItem item);

        void onSupportDetailSelected(@NonNull ContactSupportLegalLink item);

        void onSupportActionSelected(@NonNull SupportAction item);

        void onItemExpanded(@NonNull int position);

        void onSupportOptionSelected(@NonNull ContactSupportItemOption option);
    }

    /**
     * The SupportCenterListItem is itself the item view; the holder only keeps a typed reference
     * to it.
     */
    private static class SupportItemViewHolder extends RecyclerView.ViewHolder {
        private SupportCenterListItem supportView;

        private SupportCenterListItem getSupportView() {
            return supportView;
        }

        private SupportItemViewHolder(@NonNull SupportCenterListItem supportView) {
            super(supportView);
            this.supportView = supportView;
        }
    }
}
