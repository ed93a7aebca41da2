/*
 * Shows address suggestions as a RecyclerView list of header rows and item rows, fed through
 * bind() from the ItemBinder interface. Each row's view type comes from its SuggestionType. Item
 * rows take icon, tint and text from the suggestion's favorite data and from the
 * AddressesViewModel held in the LiveData, which also receives row clicks and add-to-favorite
 * clicks. A favorite click remembers the suggestion, so the next bind of a row with the same
 * description pulses its favorite icon. Header rows fade and shrink with the value from
 * setSlideAlpha, and with a screen reader on, the count of non-header rows is announced after data
 * changes.
 */
package via.rider.refactoring.adapters;

import static via.rider.model.SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT;
import static via.rider.model.SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import java.util.Arrays;
import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.databinding.ItemSuggestionBinding;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.binding2.ItemBinder;
import via.rider.util.GeoUtils;
import via.rider.viewmodel.AddressesViewModel;

public class AddressSuggestionsAdapterNew extends RecyclerView.Adapter<AddressSuggestionsAdapterNew.SuggestionViewHolder> implements ItemBinder<SerializableSuggestion> {

    public static final ViaLogger logger = ViaLogger.getLogger(AddressSuggestionsAdapterNew.class);
    /**
     * May be null or empty; getItemCount and getSuggestion treat both as zero rows.
     */
    private List<SerializableSuggestion> suggestions;
    protected Context context;
    /**
     * Its value is read on every item bind and click; when the value is null, address type falls
     * back to PICKUP and the enabled flag to false.
     */
    private MutableLiveData<AddressesViewModel> addressLiveData;
    /**
     * Width and maximum height used to measure each header once in measureHeight.
     */
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Set by onAddToFavoriteClick and cleared by updateFavoriteIcon once a row with the same
     * description is bound, so the pulse plays only once per click.
     */
    private SerializableSuggestion pendingFavoriteSuggestion;
    /**
     * Starts at 0, so headers bound before setSlideAlpha is called get zero height and full
     * transparency.
     */
    private float slideAlpha;

    /**
     * Ordinals serve as the view type ints: HEADER is 0 and ITEM is 1.
     */
    private enum VIEW_TYPES {
        HEADER,
        ITEM,
    }

    public AddressSuggestionsAdapterNew(final Context context, final MutableLiveData<AddressesViewModel> addressLiveData, final int itemWidth, final int itemHeight) {
        this.context = context;
        this.addressLiveData = addressLiveData;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any type other than ITEM, including the header value, gets the header layout.
        if (viewType == VIEW_TYPES.HEADER.ordinal()) {
            return new HeaderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_header_view_new, parent, false)
            );
        }

        return new ItemViewHolder(
            ItemSuggestionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        );
    }

    /**
     * When enabled is true, the icon is tinted grey regardless of direction; otherwise it uses the
     * pickup or dropoff color.
     */
    private void setIconTint(final boolean isPickup, final ImageView iconView, final boolean enabled) {
        final int color;
        if (enabled) {
            color = R.color.color_grey70;
        } else {
            color = isPickup ? R.color.address_suggestion_list_item_pickup_color : R.color.address_suggestion_list_item_dropoff_color;
        }

        // SRC_ATOP colors only the drawable's opaque pixels, so the icon shape is kept.
        iconView.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Used for favorite type 3: shows the icon of a known POI at the suggestion's location, or the
     * empty favorite icon when none matches.
     */
    private void setSuggestionIcon(final SerializableSuggestion suggestion, final boolean isPickup, final ImageView iconView) {
        final LatLng latLng = suggestion.getSerializableFavorite().getLatLng();

        final PoiEntity poi = new PoiDataRepository.PoiBitmapFactory().getPoiEntity(
            GeoUtils.toGoogleLatLngFromLatLng(latLng)
        );

        if (poi != null) {
            iconView.setImageResource(poi.getPoiType().getPoiIconResIdBig());
            return;
        }

        iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
    }

    /**
     * Name and description always get the same color: grey70 when enabled, grey100 otherwise.
     */
    private void setTextColors(final CustomTextView nameText, final CustomTextView descriptionText, final boolean enabled) {
        final int color = enabled ? R.color.color_grey70 : R.color.color_grey100;
        final int colorRes = ContextCompat.getColor(context, color);

        nameText.setTextColor(colorRes);
        descriptionText.setTextColor(colorRes);
    }

    /**
     * Resetting scale first keeps a pulse that starts mid-animation from growing past 1.2.
     */
    private void animatePulse(final View target) {
        target.setScaleX(1);
        target.setScaleY(1);

        final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);

        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
        // One reverse repeat makes the view grow to 1.2 and shrink back to 1 once.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
    }

    /**
     * Only address suggestions get the favorite button, and only when no other row shares their
     * description. For example, two recent rows both described as the same street both hide it.
     */
    protected void updateFavoriteIcon(final ItemViewHolder itemHolder, final SerializableSuggestion suggestion, final boolean isPickup) {
        final boolean isDuplicate = isDuplicateDescription(suggestion);
        final boolean isSuggestion = suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT;

        if (isDuplicate || !isSuggestion) {
            itemHolder.favoriteContainer.setVisibility(View.GONE);
            return;
        }

        if (isPickup) {
            itemHolder.favoriteIcon.setImageResource(suggestion.isAddedToFavorite() ? R.drawable.ic_fav_full_pickup : R.drawable.ic_fav_empty_pickup);
        } else {
            itemHolder.favoriteIcon.setImageResource(suggestion.isAddedToFavorite() ? R.drawable.ic_fav_full_dropoff : R.drawable.ic_fav_empty_dropoff);
        }

        itemHolder.favoriteContainer.setVisibility(View.VISIBLE);

        // The pulse fires on the first bound row whose description matches the remembered
        // suggestion, even if it is a different list entry.
        final SerializableSuggestion pending = pendingFavoriteSuggestion;
        if (pending != null && hasSameDescription(pending, suggestion)) {
            pendingFavoriteSuggestion = null;
            animatePulse(itemHolder.favoriteIcon);
        }
    }

    public void setSlideAlpha(final float alpha) {
        this.slideAlpha = alpha;
    }

    @Override
    public void bind(@Nullable final List<SerializableSuggestion> suggestions, @NonNull final View view) {
        // Read before the list is replaced, so announceResults can compare old and new sizes.
        final int previousCount = getItemCount();
        final boolean dataInvalidated = !ListUtils.safeEquals(this.suggestions, suggestions);

        this.suggestions = suggestions;
        // A full refresh rebinds every row, which also lets updateFavoriteIcon find the pending
        // suggestion.
        notifyDataSetChanged();
        announceResults(view, previousCount, dataInvalidated);
    }

    private void announceResults(@NonNull final View view, final int previousCount, final boolean dataInvalidated) {
        int resultCount;

        final int newCount = getItemCount();
        // Nothing is announced without a screen reader, or when the size is unchanged and the
        // lists are equal.
        if (!AccessibilityUtils.isVoiceOverEnabled() || (previousCount == newCount && !dataInvalidated)) {
            return;
        }

        // Guards the loop below, since a zero count may mean the list is null.
        if (newCount > 0) {
            final List<SerializableSuggestion> allSuggestions = suggestions;
            final List<SuggestionType> headers = Arrays.asList(
                SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION,
                SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE
            );

            // Counts only real results. For example, [favorites header, two favorites, recent
            // header, one address] gives 3.
            resultCount = 0;
            for (SerializableSuggestion suggestion : allSuggestions) {
                if (!headers.contains(suggestion.getSuggestionType())) {
                    resultCount++;
                }
            }
        } else {
            resultCount = 0;
        }

        final int count = resultCount;
        // Copied into a final local so the lambda can capture it; the announcement is posted 500
        // ms later on the main thread.
        ActivityUtil.scheduleOnMainThread(() -> announceResultsCount(view, count), 500);
    }

    private void announceResultsCount(final View view, final int count) {
        view.announceForAccessibility(context.getString(R.string.talkback_results_found, count));
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rather than throwing.
        return ListUtils.isEmpty(suggestions) ? 0 : suggestions.size();
    }

    @Override
    public int getItemViewType(final int position) {
        final SerializableSuggestion suggestion = getSuggestion(position);

        // These five element types use the item layout; every other type, including null, is
        // treated as a header.
        if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_FAVORITE_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_AIRPORT_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_MANUAL_ELEMENT) {
            return VIEW_TYPES.ITEM.ordinal();
        }

        return VIEW_TYPES.HEADER.ordinal();
    }

    /**
     * Returns null when the list is null or empty; an out-of-range position on a non-empty list
     * throws from List.get.
     */
    public SerializableSuggestion getSuggestion(final int position) {
        return ListUtils.isEmpty(suggestions) ? null : suggestions.get(position);
    }

    @Override
    public void onBindViewHolder(final SuggestionViewHolder holder, final int position) {
        final SerializableSuggestion suggestion = getSuggestion(position);

        if (suggestion == null) {
            return;
        }

        // The favorite button starts hidden on every bind, because only updateFavoriteIcon shows
        // it again.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).favoriteContainer.setVisibility(View.GONE);
        }

        if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_FAVORITE_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_AIRPORT_ELEMENT ||
            suggestion.getSuggestionType() == SUGGESTION_TYPE_MANUAL_ELEMENT) {

            // Description is shown first, but a non-empty name below hides it, so at most one of
            // the two shows when a name exists.
            if (!TextUtils.isEmpty(suggestion.getSerializableFavorite().getDesc())) {
                ((ItemViewHolder) holder).descriptionText.setText(suggestion.getSerializableFavorite().getDesc());
                ((ItemViewHolder) holder).descriptionText.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).descriptionText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                ((ItemViewHolder) holder).nameText.setText(suggestion.getSerializableFavorite().getName());
                ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).descriptionText.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).nameText.setVisibility(View.GONE);
            }

            // A missing view model value makes the row behave as pickup.
            final AddressType addressType = ObjectUtils.resolveOrElse(this::getAddressType, AddressType.PICKUP);
            // FAVORITE editing shares the pickup icons and colors.
            final boolean isPickup = AddressType.PICKUP.equals(addressType) || AddressType.FAVORITE.equals(addressType);
            final ImageView iconView = ((ItemViewHolder) holder).iconView;

            // Branches on the favorite's int type; types outside 0 to 3 fall to the
            // suggestion-type checks in default.
            switch (suggestion.getSerializableFavorite().getType()) {
                case 0:
                    iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
                    break;
                // With no name, type 2 shows the tap-to-add-home prompt in place of the name and
                // uses the home icons.
                case 2:
                    if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                        ((ItemViewHolder) holder).nameText.setText(context.getResources().getString(R.string.tap_to_add_home_address));
                        ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).descriptionText.setVisibility(View.GONE);
                    }
                    iconView.setImageResource(isPickup ? R.drawable.ic_pickup_fav_home : R.drawable.ic_dropoff_fav_home);
                    break;
                // With no name, type 1 shows the tap-to-add-work prompt and uses the work icons.
                case 1:
                    if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                        ((ItemViewHolder) holder).nameText.setText(context.getResources().getString(R.string.tap_to_add_work_address));
                        ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).descriptionText.setVisibility(View.GONE);
                    }
                    iconView.setImageResource(isPickup ? R.drawable.ic_pickup_fav_work : R.drawable.ic_dropoff_fav_work);
                    break;
                case 3: {
                    setSuggestionIcon(suggestion, isPickup, iconView);
                    break;
                }
                // Only address elements reach updateFavoriteIcon, so only they can show the
                // favorite button.
                default:
                    if (suggestion.getSuggestionType() == SUGGESTION_TYPE_PLACE_ELEMENT) {
                        iconView.setImageResource(isPickup ? R.drawable.ic_pickup_suggestion : R.drawable.ic_dropoff_suggestion);
                    } else if (suggestion.getSuggestionType() == SUGGESTION_TYPE_ADDRESS_ELEMENT) {
                        iconView.setImageResource(isPickup ? R.drawable.ic_pickup_search_recent : R.drawable.ic_dropoff_search_recent);
                        updateFavoriteIcon(((ItemViewHolder) holder), suggestion, isPickup);
                    } else if (suggestion.getSuggestionType() == SUGGESTION_TYPE_AIRPORT_ELEMENT) {
                        iconView.setImageResource(R.drawable.ic_airport);
                    } else if (suggestion.getSuggestionType() == SUGGESTION_TYPE_MANUAL_ELEMENT) {
                        iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
                    } else {
                        iconView.setImageResource(PlatformConfigManager.SetPickupDropoffHelper.getOozIconResId());
                    }
                    break;
            }

            // When true, the row is greyed and setClickable(false) is applied; click listeners
            // capture this bind's position, suggestion and address type.
            final boolean enabled = ObjectUtils.resolveOrElse(this::isEnabledForSuggestions, false);

            setIconTint(isPickup, iconView, enabled);
            iconView.setVisibility(View.VISIBLE);

            setTextColors(((ItemViewHolder) holder).nameText, ((ItemViewHolder) holder).descriptionText, enabled);

            ((ItemViewHolder) holder).itemView.setOnClickListener(view -> onSuggestionClick(position, suggestion, addressType, view));
            ((ItemViewHolder) holder).favoriteContainer.setOnClickListener(view -> onAddToFavoriteClick(position, suggestion, addressType, view));
            ((ItemViewHolder) holder).itemView.setClickable(!enabled);

            // Name and description are announced as buttons by the screen reader.
            AccessibilityUtils.changeTalkBackViewClassNameToButton(((ItemViewHolder) holder).nameText);
            AccessibilityUtils.changeTalkBackViewClassNameToButton(((ItemViewHolder) holder).descriptionText);
        } else {
            // Switching on a null enum would throw, so it is logged and the header keeps its
            // inflated text.
            if (suggestion.getSuggestionType() == null) {
                logger.error("onBindViewHolder() suggestion.getSuggestionType() == null");
                return;
            }
            // Element types cannot reach here, since they take the item branch above.
            switch (suggestion.getSuggestionType()) {
                case SUGGESTION_TYPE_HEADER_FAVORITE: ((HeaderViewHolder)holder).headerText.setText(R.string.address_favorites);
                    ((HeaderViewHolder)holder).updateHeight();
                    break;
                case SUGGESTION_TYPE_HEADER_HISTORY: ((HeaderViewHolder)holder).headerText.setText(R.string.address_recent);
                    ((HeaderViewHolder)holder).updateHeight();
                    break;
                case SUGGESTION_TYPE_HEADER_SUGGESTION: ((HeaderViewHolder)holder).headerText.setText(R.string.address_suggestions);
                    ((HeaderViewHolder)holder).updateHeight();
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Compares by identity so a suggestion never matches itself; a null description never counts
     * as duplicate. Iterates the list, so it is only valid while the list is non-null.
     */
    private boolean isDuplicateDescription(final SerializableSuggestion suggestion) {
        final String favoriteDescription = ObjectUtils.resolveOrNull(() -> suggestion.getSerializableFavorite().getDesc());

        for (SerializableSuggestion current : suggestions) {
            String description = ObjectUtils.resolveOrNull(() -> current.getSerializableFavorite().getDesc());
            if (suggestion != current && favoriteDescription != null && favoriteDescription.equals(description)) {
                return true;
            }
        }

        return false;
    }

    /**
     * False when the first description is null, even if both are null.
     */
    private boolean hasSameDescription(final SerializableSuggestion suggestion1, final SerializableSuggestion suggestion2) {
        final String descriptionOne = ObjectUtils.resolveOrNull(() -> suggestion1.getSerializableFavorite().getDesc());
        final String descriptionTwo = ObjectUtils.resolveOrNull(() -> suggestion2.getSerializableFavorite().getDesc());
        return descriptionOne != null && descriptionOne.equals(descriptionTwo);
    }

    /**
     * Exact width and at most itemHeight give the natural header height before the view is laid
     * out.
     */
    private int measureHeight(final View view) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.AT_MOST)
        );

        return view.getMeasuredHeight();
    }

    /**
     * IDs are positions, so they change whenever rows move.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Dereferences getValue() without a check; callers go through ObjectUtils.resolveOrElse.
     */
    private AddressType getAddressType() {
        return addressLiveData.getValue().getEditingAddressType();
    }

    private Boolean isEnabledForSuggestions() {
        return addressLiveData.getValue().isSetDestinationOnMap();
    }

    /**
     * Ignored when the view model is not available; otherwise the suggestion, address type and
     * bound position are forwarded.
     */
    private void onSuggestionClick(final int position, final SerializableSuggestion suggestion, final AddressType addressType, final View view) {
        if (addressLiveData == null || addressLiveData.getValue() == null) {
            return;
        }

        logger.debug("Address Suggestions: click on suggestion from the list. Position = " + position);
        addressLiveData.getValue().onSuggestionClicked(suggestion, addressType, position);
    }

    private void onAddToFavoriteClick(final int position, final SerializableSuggestion suggestion, final AddressType addressType, final View view) {
        if (addressLiveData == null || addressLiveData.getValue() == null) {
            return;
        }

        logger.debug("Address Suggestions: click on addToFavoriteImageView from the list. Position = " + position);
        // Already-favorite suggestions are ignored. The pending value is set before the view model
        // call, so a rebind triggered by it can find it.
        if (!suggestion.isAddedToFavorite()) {
            pendingFavoriteSuggestion = suggestion;
            addressLiveData.getValue().addSuggestionToFavorites(suggestion, addressType);
        }
    }

    public abstract static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public SuggestionViewHolder(final View view) {
            super(view);
            // Non-recyclable holders are not returned to the pool, so each bind works on a holder
            // whose views were set up from scratch.
            setIsRecyclable(false);
        }
    }

    /**
     * Caches the binding's views so the bind code avoids repeated lookups.
     */
    public static class ItemViewHolder extends SuggestionViewHolder {
        public ImageView iconView;

        public ViewGroup favoriteContainer;
        public ImageView favoriteIcon;

        public CustomTextView nameText;
        public CustomTextView descriptionText;

        public ItemViewHolder(@NonNull final ItemSuggestionBinding binding) {
            super(binding.getRoot());
            iconView = binding.suggestionIcon;

            favoriteContainer = binding.addToFavoriteContainer;
            favoriteIcon = binding.addToFavoriteIcon;

            nameText = binding.suggestionName;
            descriptionText = binding.suggestionDescription;
        }
    }

    /**
     * Non-static because it reads the adapter's slideAlpha and measureHeight.
     */
    public class HeaderViewHolder extends SuggestionViewHolder {
        private final View headerRoot;
        private final int headerHeight;
        public CustomTextView headerText;
        
        public HeaderViewHolder(final View itemView) {
            super(itemView);
            headerRoot = itemView.findViewById(R.id.suggestion_header_root);
            headerText = (CustomTextView) itemView.findViewById(R.id.suggestions_header_text);

            // Measured once per holder; later height changes scale from this value.
            this.headerHeight = measureHeight(headerRoot);
        }

        public void updateHeight() {
            headerRoot.setAlpha(slideAlpha);

            // Height scales with alpha; for example 0.5 times a 96 pixel header gives 48, with the
            // int cast truncating fractions.
            final int height = (int) (slideAlpha * headerHeight);
            logger.debug("changeSlidingHeight: height " + height + " alpha: " + headerRoot.getAlpha());

            final ViewGroup.LayoutParams lp = headerRoot.getLayoutParams();
            lp.height = height;
            headerRoot.setLayoutParams(lp);
        }
    }
}
