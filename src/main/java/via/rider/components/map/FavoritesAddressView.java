/*
 * A view for creating or editing a favorite place that switches between a summary card (logo, name
 * input and chosen address text) and an inline address search made of an input, a suggestions
 * list, a clear button and a progress bar. setAddressType enters search mode: it shows and focuses
 * the address input, hides the name input and pulls the container up with a negative top margin.
 * animateAddressView leaves search mode through resetAddressView, shows the name input again and
 * restores zero margins. The suggestions adapter, the text watcher and the back-key handler are
 * supplied from outside through the setters. Most methods use the bound views without null checks,
 * so they must run after initViews.
 */
package via.rider.components.map;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hall.georgia.R;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressInputView;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.util.ViewAnimationUtils;

public class FavoritesAddressView extends BaseAddressView implements AddressInputView {

    private static ViaLogger logger = ViaLogger.getLogger(FavoritesAddressView.class);

    /**
     * Set to this view in initViews, so margin changes apply to the view itself; its layout params
     * are cast to RelativeLayout.LayoutParams, so the view must be placed inside a RelativeLayout.
     */
    private View container;

    /**
     * The top layout.
     */
    private LinearLayout topLayout;

    /**
     * The address card, clickable to search for an address.
     */
    private View addressCard;

    /**
     * Favorite logo.
     */
    private ImageView favoriteLogo;

    /**
     * Favorite name input view.
     */
    private CustomEditText favoriteNameInput;

    /**
     * Favorite address text view.
     */
    private CustomTextView favoriteAddressText;

    /**
     * Search address logo.
     */
    private ImageView searchLogo;

    /**
     * The rlAddress view.
     */
    private View addressView;

    /**
     * The pickup title view.
     */
    private View pickupTitle;

    /**
     * The suggestions list.
     */
    private RecyclerView suggestionsList;

    /**
     * The address edit text.
     */
    private CustomEditText addressInput;

    /**
     * The clear address input button.
     */
    private ImageView clearAddressButton;

    /**
     * Progress bar shown while searching addresses.
     */
    private ProgressBar progressBar;

    /**
     * May be null; when it is, the back key is handled by the normal dispatch in
     * dispatchKeyEventPreIme.
     */
    private AddressSearchActivity.Callback2 keyBackListener;

    public FavoritesAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the clear address button is clicked.
     *
     * @param view the view which was clicked.
     */
    private void onClearAddressClicked(View view) {
        // setText also fires any watchers added through setTextChangeListener, so clearing the
        // field counts as a text change for them.
        addressInput.setText("");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.favorites_address_view;
    }

    @Override
    public String getAddressInput() {
        // Returns an empty string when the input is not yet bound or holds no text, unlike
        // getAddressText, which reads the input directly and ignores the address type.
        return addressInput != null && !TextUtils.isEmpty(addressInput.getText()) ? addressInput.getText().toString() : "";
    }

    @Override
    public View getAddressView() {
        return addressView;
    }

    @Override
    public String getAddressText(AddressType addressType) {
        return addressInput.getText().toString();
    }

    @Override
    public void setAddressType(AddressType addressType) {
        // The search input is shown and given focus and the keyboard before the name input is
        // hidden, so only the address field stays editable.
        showAddressSearch(addressType);
        favoriteNameInput.setVisibility(GONE);
        topLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.favorites_margin_top), 0, 0);
        // The container is pulled up by the sum of both dimensions, cast to int; for example, 16
        // and 24 pixels give a top margin of -40.
        float margins = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) +
                getResources().getDimensionPixelOffset(R.dimen.favorites_margin_top);
        // The layout animation here gets no listener, while animateAddressView passes its caller's
        // listener.
        ViewAnimationUtils.animateLayoutChanges(container, null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, (int) -margins, 0, 0);
        container.setLayoutParams(params);
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        // Bottom padding is 0 in search mode, while animateAddressView pads all four sides
        // equally.
        setPadding(margin, margin, margin, 0);
    }

    @Override
    public void setAddressText(AddressType addressType, String address) {
        addressInput.setText(address);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the input method gets the key, so while the address search is visible and a
        // listener is set, back is consumed here and sent to onDone even when the keyboard is
        // open.
        if (addressView.getVisibility() == VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyBackListener != null) {
            keyBackListener.onDone();
            return true;
        } else {
            return super.dispatchKeyEventPreIme(event);
        }
    }

    @Override
    public void setAddressInputVisibility(int visibility) {
        sendAccessibilityEvent(visibility);
    }

    @Override
    public void setAddressEnabled(boolean isAddressEnabled, AddressType addressType) {

    }

    @Override
    public void animateAddressView(AddressType addressType, AnimatorListenerAdapter listener) {
        // Resets the search views first so the card goes back to showing the saved address, then
        // hides the keyboard before the layout changes.
        resetAddressView();
        KeyboardUtils.hideKeyboard(getContext());
        topLayout.setPadding(0, 0, 0, 0);
        favoriteNameInput.setVisibility(VISIBLE);

        ViewAnimationUtils.animateLayoutChanges(container, listener);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style);
        setPadding(margin, margin, margin, margin);
    }

    @Override
    public void setSuggestionsListHidden(boolean hidden) {
        suggestionsList.setVisibility(hidden ? GONE : VISIBLE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Storing this view as the container lets setAddressType and animateAddressView share one
        // layout-param path.
        container = this;
        topLayout = (LinearLayout) findViewById(R.id.llTop);
        addressCard = findViewById(R.id.pu_do_card_view);
        // Makes screen readers announce the address card as a button with the localized label.
        AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(getResources().getString(R.string.talkback_favorites_input_text), addressCard);
        favoriteLogo = (ImageView) findViewById(R.id.favorite_logo);
        favoriteNameInput = (CustomEditText) findViewById(R.id.favorite_name);
        favoriteAddressText = (CustomTextView) findViewById(R.id.favorite_address);
        RelativeLayout goToAddressSearch = (RelativeLayout) findViewById(R.id.rlGoToAddressSearch);
        searchLogo = (ImageView) findViewById(R.id.favorite_search_logo);

        addressView = findViewById(R.id.rlAddress);
        pickupTitle = findViewById(R.id.tvPickupTitle);
        suggestionsList = (RecyclerView) findViewById(R.id.address_suggestions_list_view);
        addressInput = (CustomEditText) findViewById(R.id.pickup_input_text);
        clearAddressButton = (ImageView) findViewById(R.id.ivClearAddressInput);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_addresses);

        // Only the clear button gets a listener here; the card click and text watcher are attached
        // later through public setters.
        clearAddressButton.setOnClickListener(this::onClearAddressClicked);
    }

    /**
     * Clears the input (notifying text watchers), hides every search element and the clear button,
     * shows the address text again and swaps the search icon back to the edit icon.
     */
    public void resetAddressView() {
        // Close Addresses elements
        addressInput.setText("");
        pickupTitle.setVisibility(GONE);
        favoriteAddressText.setVisibility(VISIBLE);
        addressInput.setVisibility(GONE);
        addressView.setVisibility(GONE);

        clearAddressButton.setVisibility(GONE);
        setEditSearchImage(R.drawable.ic_pu_edit);
    }

    public void focusFavoriteName() {
        favoriteNameInput.requestFocus();
        KeyboardUtils.showKeyboard(getContext());
    }

    public String getFavoriteAddress() {
        return favoriteAddressText.getText().toString();
    }

    public String getFavoriteName() {
        // Trimmed, so a name of only spaces comes back as an empty string; the address from
        // getFavoriteAddress is not trimmed.
        return favoriteNameInput.getText().toString().trim();
    }

    public void setAddress(String address) {
        favoriteAddressText.setText(address);
    }

    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter addressSuggestionsAdapter) {
        // A new LinearLayoutManager is made each call, so every adapter set here gets a fresh
        // vertical layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsList.setAdapter(addressSuggestionsAdapter);
    }

    public void setClearAddressVisibility(int visibility) {
        clearAddressButton.setVisibility(visibility);
    }

    public void setEditInfo(SerializableFavorite editedFavorite) {
        // A null favorite leaves the name and address as they are.
        if (editedFavorite != null) {
            favoriteNameInput.setText(editedFavorite.getName());
            setAddress(editedFavorite.getDesc());
        }
    }

    public void setEditSearchImage(@DrawableRes int image) {
        searchLogo.setImageResource(image);
    }

    @Override
    public void setKeyBackListener(AddressSearchActivity.Callback2 listener) {
        this.keyBackListener = listener;
    }

    public void setOnSearchFavoriteAddressClickListener(@NonNull OnClickListener listener) {
        addressCard.setOnClickListener(listener);
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void setTextChangeListener(TextWatcher textWatcher) {
        // Listeners are added, not replaced, so each call registers one more watcher on the
        // address input.
        addressInput.addTextChangedListener(textWatcher);
    }

    public void setFavoriteIcon(int favoriteType, boolean animate) {
        // Types 2 and 1 each set a fixed localized name and disable the name input; any other
        // value only changes the logo and leaves the name text and enabled state from earlier
        // calls. The animate flag picks between two drawable sets.
        switch (favoriteType) {
            case 2:
                favoriteLogo.setImageResource(animate ? R.drawable.ic_pickup_fav_home : R.drawable.ic_pu_fav_home);
                favoriteNameInput.setText(R.string.favorites_home);
                favoriteNameInput.setEnabled(false);
                break;

            case 1:
                favoriteLogo.setImageResource(animate ? R.drawable.ic_pickup_fav_work : R.drawable.ic_pu_fav_work);
                favoriteNameInput.setText(R.string.favorites_work);
                favoriteNameInput.setEnabled(false);
                break;

            default:
                favoriteLogo.setImageResource(animate ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_pu_fav_custom);
                break;
        }
    }

    public void showAddressSearch(AddressType addressType) {
        searchLogo.setImageResource(R.drawable.ic_pu_search);

        favoriteAddressText.setVisibility(GONE);

        addressInput.setVisibility(VISIBLE);
        // The input is made focusable before focus is requested, since a view that can't take
        // focus ignores requestFocus.
        addressInput.setFocusable(true);
        pickupTitle.setVisibility(VISIBLE);

        addressInput.setFocusableInTouchMode(true);
        addressInput.requestFocus();
        // Focus is also asked for in touch mode so the input gets it even when the device is in
        // touch mode.
        addressInput.requestFocusFromTouch();
        KeyboardUtils.forceShowKeyboard(addressInput, getContext());

        // Moves screen-reader focus to the address input to match the keyboard focus just set.
        addressInput.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        addressView.setVisibility(VISIBLE);
    }
}
