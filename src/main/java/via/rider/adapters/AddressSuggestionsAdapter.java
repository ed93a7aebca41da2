/*
 * Feeds a RecyclerView with address suggestions that mix section header rows and selectable item
 * rows. getItemViewType sorts each suggestion into a header or an item, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder fills in its text, icon and click handling. The icon
 * depends on the favorite's type code and on whether the list serves a pickup or favorite field or
 * some other field. Point-of-interest favorites look up a POI by their coordinates to pick a
 * tinted icon. Clicks on items go to the SuggestionListener, and headers get no click handler.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.GeoUtils;

public class AddressSuggestionsAdapter extends RecyclerView.Adapter<AddressSuggestionsAdapter.SuggestionViewHolder> {
    public static final ViaLogger logger = ViaLogger.getLogger(AddressSuggestionsAdapter.class);
    /**
     * May be null, which the adapter treats as an empty list.
     */
    private List<SerializableSuggestion> suggestions;
    private SuggestionListener listener;
    /**
     * Only PICKUP and FAVORITE choose the pickup icon set. Every other value uses dropoff icons.
     */
    private AddressType addressType;
    protected Context context;

    public AddressSuggestionsAdapter(Context context, List<SerializableSuggestion> suggestions, AddressType addressType, SuggestionListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.listener = listener;
        this.addressType = addressType;
    }

    /**
     * Keeps a reference to the caller's list and rebinds every row, with no per-item change
     * animations.
     */
    public void setSuggestions(List<SerializableSuggestion> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    public SerializableSuggestion getSuggestion(int position) {

        // A null list gives null. Otherwise List.get throws for a position outside the list.
        return suggestions == null ? null : suggestions.get(position);
    }

    @Override
    public int getItemCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        SerializableSuggestion suggestion = getSuggestion(position);
        // Address, favorite and place elements are item rows. Every other suggestion type,
        // including the three header types, becomes a header row.
        if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT
                || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) {
            return VIEW_TYPES.ITEM.ordinal();
        } else {
            return VIEW_TYPES.HEADER.ordinal();
        }
    }

    /**
     * The ordinals serve as view-type ints (HEADER 0, ITEM 1), so reordering the constants changes
     * the types the adapter reports.
     */
    private enum VIEW_TYPES {
        HEADER,
        ITEM
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
        final SerializableSuggestion suggestion = getSuggestion(position);
        // A null suggestion leaves the holder as it was inflated.
        if (suggestion != null) {
            if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) {
                ItemViewHolder favoriteViewHolder = (ItemViewHolder) holder;

                if (!isBlank(suggestion.getSerializableFavorite().getDesc())) {
                    favoriteViewHolder.addressView.setText(suggestion.getSerializableFavorite().getDesc());
                    favoriteViewHolder.addressView.setVisibility(View.VISIBLE);
                } else {
                    favoriteViewHolder.addressView.setVisibility(View.GONE);
                }
                // A name overrides the description: a favorite with both shows only its name, and
                // one with only a description shows only the address line.
                if (!isBlank(suggestion.getSerializableFavorite().getName())) {
                    favoriteViewHolder.nameView.setText(suggestion.getSerializableFavorite().getName());
                    favoriteViewHolder.nameView.setVisibility(View.VISIBLE);
                    favoriteViewHolder.addressView.setVisibility(View.GONE);
                } else {
                    favoriteViewHolder.nameView.setVisibility(View.GONE);
                }

                boolean isFromPickupFields = addressType == AddressType.PICKUP || addressType == AddressType.FAVORITE;

                // Codes 0, 1 and 2 choose the custom, work and home favorite drawables, and 3 is
                // resolved as a POI. Any other code falls back to an icon chosen by suggestion
                // type: the recent-search icon for addresses, and the platform-configured icon for
                // places and favorites.
                switch (suggestion.getSerializableFavorite().getType()) {
                    case 0:
                        favoriteViewHolder.iconView.setImageResource(isFromPickupFields ? R.drawable.ic_pu_fav_custom : R.drawable.ic_do_fav_custom);
                        break;
                    case 1:
                        favoriteViewHolder.iconView.setImageResource(isFromPickupFields ? R.drawable.ic_pu_fav_work : R.drawable.ic_do_fav_work);
                        break;
                    case 2:
                        favoriteViewHolder.iconView.setImageResource(isFromPickupFields ? R.drawable.ic_pu_fav_home : R.drawable.ic_do_fav_home);
                        break;
                    case 3:
                        setPoiIcon(suggestion, isFromPickupFields, favoriteViewHolder.iconView);
                        break;
                    default:
                        if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) {
                            favoriteViewHolder.iconView.setImageResource(PlatformConfigManager.SetPickupDropoffHelper.getOozIconResId());
                        } else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT) {
                            favoriteViewHolder.iconView.setImageResource(R.drawable.ic_search_recent);
                        } else {
                            favoriteViewHolder.iconView.setImageResource(PlatformConfigManager.SetPickupDropoffHelper.getOozIconResId());
                        }
                }

                favoriteViewHolder.iconView.setVisibility(View.VISIBLE);
                // The click lambda captures the position at bind time and uses it only in the log
                // message.
                favoriteViewHolder.itemView.setOnClickListener((view) -> onSuggestionClicked(position, suggestion, view));
            } else {
                switch (suggestion.getSuggestionType()) {
                    case SUGGESTION_TYPE_HEADER_FAVORITE: {
                        ((HeaderViewHolder) holder).titleView.setText(R.string.address_favorites);
                        break;
                    }
                    case SUGGESTION_TYPE_HEADER_HISTORY: {
                        ((HeaderViewHolder) holder).titleView.setText(R.string.address_recent);
                        break;
                    }
                    case SUGGESTION_TYPE_HEADER_SUGGESTION: {
                        ((HeaderViewHolder) holder).titleView.setText(R.string.address_suggestions);
                        break;
                    }
                    default:
                        break;
                }

                // setMargins takes left, top, right, bottom: the first row (position 0) gets no
                // top margin. Every header gets the dimension as its right and bottom margin and
                // zero on the left.
                int headerMargin = context.getResources().getDimensionPixelOffset(R.dimen.address_suggestions_header_margin);
                RecyclerView.LayoutParams headerLayoutParams = (RecyclerView.LayoutParams) ((HeaderViewHolder) holder).titleView.getLayoutParams();
                headerLayoutParams.setMargins(0, position == 0 ? 0 : headerMargin, headerMargin, headerMargin);
            }
        }
    }

    private boolean isBlank(String value) {
        // Treats null, empty and whitespace-only text as blank, so "  " trims to "" and is hidden.
        return value == null || value.length() == 0 || TextUtils.isEmpty(value.trim());
    }

    private void onSuggestionClicked(int position, SerializableSuggestion suggestion, View view) {
        // With no listener the click is ignored and nothing is logged.
        if (listener != null) {
            logger.debug("Address Suggestions: click on suggestion from the list. Position = " + position);
            listener.onSuggestionSelected(suggestion);
        }
    }

    private void tintIcon(boolean isFromPickupFields, ImageView iconView) {
        int colorResId = isFromPickupFields ? R.color.address_suggestion_list_item_pickup_color : R.color.address_suggestion_list_item_dropoff_color;
        // SRC_ATOP paints the color only where the icon is opaque, so the icon's shape is kept
        // while its color is replaced.
        iconView.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_ATOP);
    }

    private void setPoiIcon(final SerializableSuggestion suggestion, final boolean isFromPickupFields, final ImageView iconView) {
        final LatLng latLng = suggestion.getSerializableFavorite().getLatLng();
        PoiDataRepository.PoiBitmapFactory factory = new PoiDataRepository.PoiBitmapFactory();
        // The stored coordinates are converted to the Google Maps LatLng type that the POI lookup
        // takes.
        PoiEntity poi = factory.getPoiEntity(GeoUtils.toGoogleLatLngFromLatLng(latLng));
        if (poi != null) {
            iconView.setImageResource(poi.getPoiType().getPoiIconResIdBig());
            tintIcon(isFromPickupFields, iconView);
        } else {
            // With no matching POI, the empty-favorite drawable is shown without a tint.
            iconView.setImageResource(isFromPickupFields ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_item, parent, false);
        View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_header_view, parent, false);

        // HEADER gets a header holder, and any other type gets an item holder, matching the casts
        // in onBindViewHolder.
        if (viewType == VIEW_TYPES.HEADER.ordinal()) {
            return new HeaderViewHolder(header_view);
        } else {
            return new ItemViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows before it are added or
        // removed.
        return position;
    }

    /**
     * A common base type lets one adapter return both holder kinds. onBindViewHolder casts to the
     * concrete type based on the suggestion type.
     */
    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class ItemViewHolder extends SuggestionViewHolder {
        public CustomTextView nameView;
        public CustomTextView addressView;

        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Marked non-recyclable, so RecyclerView does not put this holder in its pool for
            // reuse by other rows.
            setIsRecyclable(false);
            this.iconView = (ImageView) itemView.findViewById(R.id.favorite_suggestion_ic);
            this.nameView = (CustomTextView) itemView.findViewById(R.id.favorite_suggestion_name);
            this.addressView = (CustomTextView) itemView.findViewById(R.id.favorite_suggestion_address);
        }
    }

    public static class HeaderViewHolder extends SuggestionViewHolder {
        public CustomTextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            this.titleView = (CustomTextView) itemView.findViewById(R.id.suggestions_header_text);
        }
    }

    /**
     * Receives the suggestion of a tapped item row.
     */
    public interface SuggestionListener {
        void onSuggestionSelected(SerializableSuggestion suggestion);
    }
}
