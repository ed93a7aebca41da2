/*
 * Shows in-app inbox messages as cards, newest first, with messages past their expiry time left
 * out. setMessages filters and sorts the incoming list; it runs from both the constructor and
 * updateMessages. onBindViewHolder styles each card by read state and fills in its text, category,
 * call to action and icon. It then measures the title and subtitle with StaticLayout to pick a
 * card height between a minimum and one and a half times that minimum. It limits line counts so
 * the text fits that height. Taps on the button, the card and the remove icon go to the optional
 * listener.
 */
package via.rider.adapters;

import android.app.Activity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.leanplum.LeanplumInboxMessage;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.VerticalTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.util.FontLoader;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    private static final ViaLogger log = ViaLogger.getLogger(InboxAdapter.class);
    /**
     * Layout params taken from the first bound holder and applied again when text fits; they stay
     * null until the first bind.
     */
    private LinearLayout.LayoutParams titleParams;
    private LinearLayout.LayoutParams subtitleParams;

    private Activity activity;
    private ArrayList<LeanplumInboxMessage> messages;
    /**
     * May be null, in which case all click handlers do nothing.
     */
    private final InboxListener listener;

    public interface InboxListener {
        void onPrimaryAction(LeanplumInboxMessage message);
        void onItemSelected(LeanplumInboxMessage message);
        void onDismiss(LeanplumInboxMessage message);
    }

    static class InboxViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout header;
        final ImageView categoryIcon;
        final ImageView background;
        final View root;
        final ImageView removeButton;
        final CustomTextView ctaView;
        final CustomTextView subtitleView;
        final CustomTextView titleView;
        final VerticalTextView categoryView;

        InboxViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlBackground);
            header = view.findViewById(R.id.rlHeader);
            background = view.findViewById(R.id.ivBackground);
            RelativeLayout infoContainer = view.findViewById(R.id.inbox_item_container);
            titleView = view.findViewById(R.id.inboxTitle);
            subtitleView = view.findViewById(R.id.inboxSubtitle);
            categoryView = view.findViewById(R.id.tvCategoryName);
            ctaView = view.findViewById(R.id.tvCategoryAction);
            categoryIcon = view.findViewById(R.id.ivCategoryIcon);
            removeButton = view.findViewById(R.id.ivRemoveNotification);
        }
    }

    /**
     * newMessages must not be null, because setMessages iterates over it immediately.
     */
    public InboxAdapter(Activity activity, ArrayList<LeanplumInboxMessage> messages, InboxListener listener) {
        this.activity = activity;
        this.listener = listener;
        setMessages(messages);
    }

    /**
     * The text width is the screen width minus the left and right item margins, both info paddings
     * and the header width. The returned layout's height is therefore the wrapped height the text
     * would take inside the card.
     */
    private StaticLayout createTextLayout(String title, int textSize, int font) {
        int bgWidth = activity.getResources().getDisplayMetrics().widthPixels - 2 * activity.getResources().getDimensionPixelSize(R.dimen.app_inbox_item_margin_width)
                        - (activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_item_info_padding) + activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_item_info_padding_right))
                        - activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_item_header_width);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(activity.getResources().getDimensionPixelSize(textSize));
        textPaint.setTypeface(FontLoader.getTypeface(
                activity, activity.getResources().getString(font)));
        return new StaticLayout(title, textPaint, bgWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }

    private void onPrimaryClick(LeanplumInboxMessage message, View view) {
        if (listener != null) {
            listener.onPrimaryAction(message);
        }
    }

    private void onItemClick(LeanplumInboxMessage message, View view) {
        if (listener != null) {
            listener.onItemSelected(message);
        }
    }

    private void onDismissClick(LeanplumInboxMessage message, View view) {
        if (listener != null) {
            listener.onDismiss(message);
        }
    }

    private void loadImage(@Nullable String image, ImageView imageView, @DrawableRes int placeholderResId) {
        // Image loading is skipped when the activity is gone or finishing. Glide gets the
        // application context, while the same drawable serves as both placeholder and error image.
        if (activity != null && (!activity.isFinishing())) {
            Glide.with(ViaRiderApplication.getInstance2())
                    .load(image)
                    .placeholder(ContextCompat.getDrawable(activity, placeholderResId))
                    .centerCrop()
                    .dontAnimate()
                    .error(ContextCompat.getDrawable(activity, placeholderResId))
                    .into(imageView);
        }
    }

    /**
     * The new list replaces the old one, and the caller must notify the adapter afterwards.
     */
    private void setMessages(ArrayList<LeanplumInboxMessage> newMessages) {
        ArrayList<LeanplumInboxMessage> messages2 = new ArrayList<>();
        long currentTimestamp = System.currentTimeMillis();
        //re- filter the list.
        log.debug("INBOX_CHECK, " + "MESSAGES_2 = " + newMessages.size());
        for (LeanplumInboxMessage msg2 : newMessages) {
            log.debug("INBOX_CHECK, " + "msg2 = " + msg2.getMessageId() + ", " + msg2.getTitle());
            if (msg2.getData()!= null &&
                    msg2.getData().optLong("expiration_ts") > 0) {
                try {
                    if (msg2.getData().getLong("expiration_ts") * 1000 >= currentTimestamp) {
                        messages2.add(msg2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //if there isn't the expiration_ts field in the message data the default behavior is that the message isn't expired.
                messages2.add(msg2);
            }
        }

        // Sorts by delivery timestamp in descending order, so the newest message comes first.
        Collections.sort(messages2, (lm1, lm2) -> lm2.getDeliveryTimestamp().compareTo(lm1.getDeliveryTimestamp()));
        messages = messages2;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        LeanplumInboxMessage item = messages.get(position);

        // Read cards hide the background image and use the muted drawables and title color. Both
        // branches set every styled view, so a recycled holder carries no state from its previous
        // message.
        if (item.isRead()) {
            holder.root.setBackgroundResource(R.drawable.inbox_background_read);
            holder.background.setVisibility(View.GONE);

            holder.header.setBackgroundResource(R.drawable.inbox_header_read);
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.app_inbox_title_read_color));
            holder.ctaView.setBackgroundResource(R.drawable.inbox_button_background_read);
        } else {
            holder.root.setBackgroundResource(R.drawable.inbox_background);
            holder.background.setImageResource(PlatformConfigManager.NotificationCenterHelper.getNotificationItemBgIconResId());
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            // Both vertical alignment rules are cleared before the configured one is added, so a
            // recycled holder never keeps two conflicting rules.
            bgParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            bgParams.addRule(PlatformConfigManager.NotificationCenterHelper.getItemBgAlignRuleOrDefault());
            holder.background.setLayoutParams(bgParams);
            holder.background.setVisibility(View.VISIBLE);

            holder.header.setBackgroundResource(R.drawable.inbox_header);
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.app_inbox_title_color));
            holder.ctaView.setBackgroundResource(R.drawable.inbox_button_background);
        }

        String title = messages.get(position).getTitle();
        holder.titleView.setText(title);

        String subtitle = messages.get(position).getSubtitle();
        holder.subtitleView.setText(subtitle);

        try {
            // A missing data object, a missing key or an empty "category" value falls back to the
            // default category name; the catch also uses that default.
            if (item.getData() == null || TextUtils.isEmpty(item.getData().optString("category"))) {
                holder.categoryView.setText(activity.getString(R.string.app_inbox_category_default_name));
            } else {
                holder.categoryView.setText(item.getData().getString("category"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.categoryView.setText(activity.getString(R.string.app_inbox_category_default_name));
        }

        try {
            // Same fallback as the category: the default call-to-action text is used when "cta" is
            // absent or empty.
            if (item.getData() == null || TextUtils.isEmpty(item.getData().optString("cta"))) {
                holder.ctaView.setText(activity.getString(R.string.app_inbox_cta_default));
            } else {
                holder.ctaView.setText(item.getData().getString("cta"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.ctaView.setText(activity.getString(R.string.app_inbox_cta_default));
        }

        // Without an image path the default icon is set directly and no load is started.
        if (!TextUtils.isEmpty(item.getImageFilePath())) {
            loadImage(item.getImageFilePath(), holder.categoryIcon, R.drawable.ic_inbox_default);
        } else {
            holder.categoryIcon.setImageResource(R.drawable.ic_inbox_default);
        }

        //calculating STATIC LAYOUTS creation.
        //first calling measure for CTA text view
        //The app_inbox_item_height is the minimum height which the item has.
        final float minHeight = activity.getResources().getDimensionPixelSize(R.dimen.app_inbox_item_height);
        //minHeight1_5 is then the maximum (1.5X) which the item can reach if there are: bigger fonts, long title or long subtitle
        final float minHeight1_5 = 1.5f * minHeight;

        // Measuring the call-to-action button with no limits gives its natural height, which is
        // added to paddingHeight below.
        holder.ctaView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        //calculating STATIC LAYOUTS creation. (The heavy operation)
        StaticLayout titleStaticLayout = createTextLayout(title, R.dimen.app_inbox_title_size, R.string.typeface_regular);
        StaticLayout subtitleStaticLayout = createTextLayout(subtitle, R.dimen.app_inbox_message_size, R.string.typeface_light);

        //The text height is the calculated height of the text which the title and subtitle has.
        final float textHeight = titleStaticLayout.getHeight() + subtitleStaticLayout.getHeight();

        log.debug("textHeight = " + textHeight);

        // The non-text vertical space in a card is the text top margin, the button height, the top
        // and bottom info padding, the button top margin and twice the smallest drawable size.
        int paddingHeight = activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_text_margin_top) +
                holder.ctaView.getMeasuredHeight() +
                activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_item_info_padding) * 2 +
                activity.getResources().getDimensionPixelOffset(R.dimen.app_inbox_cta_margin_top) +
                activity.getResources().getDimensionPixelOffset(R.dimen.drawable_size_smallest) * 2;

        float finalTextHeight = textHeight + paddingHeight;

        //In order to avoid big empty spaces inside the itemInbox which appear when the text is too short (small fonts, short text),
        //if the finalTextHeight is bigger than minHeight1_5 then the height will be minHeight1_5 plus an extra space.
        //If finalTextHeight smaller than minHeight1_5 than the heigth of the item will be dynamicly set to the finalTextHeight.
        //Else the minimal height (minHeight) will be set to the item.
        if (finalTextHeight > minHeight1_5) {
            holder.root.getLayoutParams().height = (int) minHeight1_5 + activity.getResources().getDimensionPixelSize(R.dimen.app_inbox_extra_space);
        } else if (finalTextHeight > minHeight) {
            holder.root.getLayoutParams().height = (int) finalTextHeight;
        } else {
            holder.root.getLayoutParams().height = (int) minHeight;
        }

        // The room left for title and subtitle after the fixed spacing; it is compared with the
        // natural text height to decide whether lines must be cut.
        int availableHeight = holder.root.getLayoutParams().height - paddingHeight;

        // Average line height for each text, found by dividing total height by line count.
        float titleHeight = titleStaticLayout.getHeight() / titleStaticLayout.getLineCount();
        float subTitleHeight = subtitleStaticLayout.getHeight() / subtitleStaticLayout.getLineCount();

        if (titleParams == null) {
            titleParams = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
        }

        if (subtitleParams == null){
            subtitleParams = (LinearLayout.LayoutParams) holder.subtitleView.getLayoutParams();
        }

        if (availableHeight < textHeight) {

            // calculate amount of lines for subtitle
            if (availableHeight - titleStaticLayout.getHeight() > subTitleHeight) {
                holder.titleView.setMaxLines(Integer.MAX_VALUE);
                holder.subtitleView.setMaxLines((int) ((availableHeight - titleStaticLayout.getHeight()) / subTitleHeight));
            } else { // decrease title and subtitle
                // Otherwise one subtitle line's height is reserved first, the title gets the whole
                // lines that fit in the rest, and the subtitle takes what remains after those
                // title lines.
                int maxLinesForTitle = (int) ((availableHeight - subTitleHeight) / titleHeight);
                holder.titleView.setMaxLines(maxLinesForTitle);
                int maxLinesForSubtitle = (int) ((availableHeight - (maxLinesForTitle * titleHeight)) / subTitleHeight);
                holder.subtitleView.setMaxLines(maxLinesForSubtitle);
            }
        } else {
            // The fitting branch resets maxLines, so limits set on a recycled holder are cleared.
            holder.titleView.setMaxLines(Integer.MAX_VALUE);
            holder.subtitleView.setMaxLines(Integer.MAX_VALUE);
            holder.titleView.setLayoutParams(titleParams);
            holder.subtitleView.setLayoutParams(subtitleParams);
        }

        // Each listener captures this bind's message, so a recycled holder always reports the
        // message it currently shows.
        holder.ctaView.setOnClickListener(v -> onPrimaryClick(item, v));
        holder.root.setOnClickListener(v -> onItemClick(item, v));
        holder.removeButton.setOnClickListener(v -> onDismissClick(item, v));
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_item, parent, false);
        return new InboxViewHolder(itemView);
    }

    public void updateMessages(ArrayList<LeanplumInboxMessage> newMessages) {
        // Filters and sorts again, then redraws every row, because the list is replaced as a
        // whole.
        setMessages(newMessages);
        notifyDataSetChanged();
    }

}
