/*
 * Shows drop-off suggestions between a header row at position 0 and a footer row after the last
 * suggestion, so adapter positions are one more than list indexes. The constructor captures the
 * screen width and the item and shadow sizes in pixels. onCreateViewHolder uses them to size the
 * header and footer spacers, so they match the suggestion height and the footer fills the leftover
 * width. onBindViewHolder picks a title, icon, text color and TalkBack text by suggestion type and
 * favorite kind. It then wires a single-click handler that reports the suggestion and its position
 * while clicks are enabled.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.SingleClickListener;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;

public class DropoffSuggestionsAdapter extends RecyclerView.Adapter<DropoffSuggestionsAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Starts empty, so the count is 2 (header and footer) before setSuggestions is called.
     */
    private List<SerializableSuggestion> suggestions = new ArrayList<>();
    private SuggestionSelectionListener listener;
    /**
     * Read at click time, so setClickEnabled takes effect without rebinding.
     */
    private boolean clickEnabled = true;
    private int itemWidth;
    private int shadowWidth;
    private int screenWidth;

    public DropoffSuggestionsAdapter(Context context, SuggestionSelectionListener listener) {
        this.context = context;
        this.listener = listener;

        // Reads the default display's width in pixels; onCreateViewHolder compares it with
        // itemWidth times the suggestion count.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.dropoff_suggestion_item_width);
        shadowWidth = context.getResources().getDimensionPixelSize(R.dimen.dropoff_suggestion_shadow_width);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View clickableArea;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // All holders here are kept out of the recycle pool.
            setIsRecyclable(false);

            icon = (ImageView) itemView.findViewById(R.id.ivType);
            clickableArea = itemView.findViewById(R.id.llClickableArea);
        }
    }

    public static class SuggestionViewHolder extends ItemViewHolder {

        public CustomTextView description;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);

            description = (CustomTextView) itemView.findViewById(R.id.tvDescription);
        }
    }

    /**
     * Reuses the suggestion fields; onBindViewHolder returns early for footers.
     */
    public static class FooterViewHolder extends SuggestionViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reuses the suggestion fields; onBindViewHolder returns early for headers.
     */
    public static class HeaderViewHolder extends SuggestionViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Takes an adapter position; subtracting 1 skips the header, so position 1 maps to element 0.
     * Position 0 would index -1, so only suggestion rows call this.
     */
    public SerializableSuggestion getSuggestion(int index) {
        return suggestions == null ? null : suggestions.get(index - 1);
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the header and footer; an empty list still yields 2.
        return suggestions.size() + 2;
    }

    private enum VIEW_TYPES {
        HEADER, SUGGESTION, FOOTER
    };

    @Override
    public int getItemViewType(int position) {
        // Example with three suggestions: 0 is the header, 1 to 3 are suggestions, and 4 is the
        // footer.
        if (position == 0) {
            return VIEW_TYPES.HEADER.ordinal();
        }
        if (position == suggestions.size() + 1) {
            return VIEW_TYPES.FOOTER.ordinal();
        }
        return VIEW_TYPES.SUGGESTION.ordinal();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        }
        if (holder instanceof FooterViewHolder) {
            return;
        }

        SerializableSuggestion suggestion = getSuggestion(position);
        // Guards against a null element stored in the list.
        if (suggestion == null) {
            return;
        }

        // Title order: favorite name, else short name, else description.
        String title = null;
        if (!TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {

            title = suggestion.getSerializableFavorite().getName();
        }
        if (TextUtils.isEmpty(title)) {
            title = TextUtils.isEmpty(suggestion.getSerializableFavorite().getShortName())
                    ? suggestion.getSerializableFavorite().getDesc()
                    : suggestion.getSerializableFavorite().getShortName();
        }

        if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.getSuggestionType()) {
            // favorite type: 0 custom, 1 work, 2 home
            switch (suggestion.getSerializableFavorite().getType()) {
                // Unknown favorite kinds use the overridable default icon and announce the title
                // plus the description.
                default:
                    holder.icon.setImageResource(getDefaultIconRes());
                    ((SuggestionViewHolder)holder).clickableArea.setContentDescription(
                        String.format(context.getString(R.string.talkback_do_suggestion),
                            title + context.getResources()
                                    .getString(R.string.talkback_divider) + suggestion
                                    .getSerializableFavorite()
                                    .getDesc()));
                    break;

                // A home entry with no name becomes an add-home prompt with a disabled icon and
                // add-color text; a named one shows normally.
                case 2:
                    if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                        ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                                R.color.dropoff_add_text_color));
                        title = context.getResources().getString(R.string.add_home_address);
                        ((SuggestionViewHolder)holder).clickableArea.setContentDescription(
                            context.getString(R.string.talkback_do_add_home_address));
                        holder.icon.setImageResource(R.drawable.ic_do_fav_home_disabled);
                    } else {
                        ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                                R.color.inputTextColor));
                        holder.icon.setImageResource(R.drawable.ic_do_fav_home);
                        ((SuggestionViewHolder)holder).clickableArea.setContentDescription(
                            String.format(context.getString(R.string.talkback_do_suggestion),
                                title + context.getResources()
                                        .getString(R.string.talkback_divider) + suggestion
                                        .getSerializableFavorite()
                                        .getDesc()));
                    }
                    break;

                // Same as home: an unnamed work entry becomes an add-work prompt with a disabled
                // icon.
                case 1:
                    if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                        ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                                R.color.dropoff_add_text_color));
                        title = context.getResources().getString(R.string.add_work_address);
                        ((SuggestionViewHolder)holder).clickableArea.setContentDescription(
                            context.getString(R.string.talkback_do_add_work_address));
                        holder.icon.setImageResource(R.drawable.ic_do_fav_work_disabled);
                    } else {
                        ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                                R.color.inputTextColor));
                        holder.icon.setImageResource(R.drawable.ic_do_fav_work);
                        ((SuggestionViewHolder)holder).clickableArea.setContentDescription(
                            String.format(
                            context.getString(R.string.talkback_do_suggestion),
                                title + context.getResources()
                                        .getString(R.string.talkback_divider) + suggestion
                                        .getSerializableFavorite()
                                        .getDesc()));
                    }
                    break;

                // Custom favorites use the custom icon and announce the title plus the
                // description.
                case 0:
                    holder.icon.setImageResource(R.drawable.ic_do_fav_custom);
                    ((SuggestionViewHolder)holder).clickableArea.setContentDescription(String.format(
                        context.getString(R.string.talkback_do_suggestion),
                        title + context.getResources()
                                .getString(R.string.talkback_divider) + suggestion
                                .getSerializableFavorite()
                                .getDesc()));
                    break;
            }
        } else if (SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT == suggestion.getSuggestionType()) {
            ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                    R.color.inputTextColor));
            // Airport suggestions announce the title alone, without the description.
            holder.icon.setImageResource(getAirportIconRes());
            ((SuggestionViewHolder)holder).clickableArea.setContentDescription(String.format(context.getString(R.string.talkback_do_suggestion), title));
        } else if (SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT == suggestion.getSuggestionType()) {
            ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                R.color.inputTextColor));
            // Manual entries reuse the custom favorite icon.
            holder.icon.setImageResource(R.drawable.ic_do_fav_custom);
            ((SuggestionViewHolder)holder).clickableArea.setContentDescription(String.format(context
                .getString(R.string.talkback_do_suggestion), title));
        } else {
            ((SuggestionViewHolder)holder).description.setTextColor(ContextCompat.getColor(context,
                    R.color.inputTextColor));
            // Other types announce the favorite's description rather than the computed title.
            holder.icon.setImageResource(getDefaultIconRes());
            ((SuggestionViewHolder)holder).clickableArea.setContentDescription(String.format(
                context.getString(R.string.talkback_do_suggestion), suggestion.getSerializableFavorite().getDesc()));
        }

        ((SuggestionViewHolder)holder).description.setText(title);

        ((SuggestionViewHolder)holder).clickableArea.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // position is the adapter position captured at bind time, so the first suggestion
                // reports 1, not 0.
                if (listener != null && clickEnabled) {
                    listener.onSuggestionSelected(suggestion, position);
                }
            }
        });
    }

    public interface SuggestionSelectionListener {

        void onSuggestionSelected(SerializableSuggestion suggestion, int position);
    }

    /**
     * Each call inflates all three layouts and sizes the header and footer, then returns only the
     * one matching viewType.
     */
    @Override
    public DropoffSuggestionsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View suggestionView = inflater.inflate(R.layout.dropoff_suggestion_item, parent, false);
        View headerView     = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropoff_suggestion_header_item, parent, false);
        View footerView     = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropoff_suggestion_footer_item, parent, false);

        // measure(0,0) passes unspecified specs, so the measured height is each layout's natural
        // height.
        headerView.measure(0, 0);
        suggestionView.measure(0, 0);
        footerView.measure(0, 0);

        footerView.getMeasuredWidth();

        // The header gets zero width, so only its height affects the row.
        headerView.getLayoutParams().width = 0;

        // Uses the suggestion count at creation time. Example: screen 1080, item 300, three
        // suggestions gives 900 ≤ 1080, so the footer is 180 wide; four gives 1200 > 1080, so the
        // footer is 0.
        if (itemWidth * suggestions.size() <= screenWidth) {
            int footerWidth = screenWidth - itemWidth * suggestions.size();

            footerView.findViewById(R.id.llClickableArea).getLayoutParams().width = footerWidth;
        } else {
            footerView.findViewById(R.id.llClickableArea).getLayoutParams().width = 0;
        }

        // Header and footer clickable areas take the suggestion height minus the shadow width.
        headerView.findViewById(R.id.llClickableArea).getLayoutParams().height = suggestionView.getMeasuredHeight() - shadowWidth;
        footerView.findViewById(R.id.llClickableArea).getLayoutParams().height = suggestionView.getMeasuredHeight() - shadowWidth;

        if (viewType == VIEW_TYPES.HEADER.ordinal()) {
            return new HeaderViewHolder(headerView);
        }

        if (viewType == VIEW_TYPES.FOOTER.ordinal()) {
            return new FooterViewHolder(footerView);
        }

        return new SuggestionViewHolder(suggestionView);
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setSuggestions(ArrayList<SerializableSuggestion> suggestions) {
        // Stored as given; notifyDataSetChanged then rebinds every row with the new count.
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    /**
     * Protected so a subclass can return a different drawable; used for default and fallback rows.
     */
    protected int getDefaultIconRes() {
        return R.drawable.ic_do_clock;
    }

    /**
     * Protected so a subclass can swap the airport icon.
     */
    protected int getAirportIconRes() {
        return R.drawable.ic_dropoff_airport;
    }
}
