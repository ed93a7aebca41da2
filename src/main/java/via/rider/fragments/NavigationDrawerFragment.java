/*
 * Side navigation drawer that builds its menu rows from the configuration repository's menu
 * metadata and reports clicks to the hosting activity through NavigationDrawerListener. The menu
 * is built once in onViewCreated, then rebuilt from the repository's LiveData menu state, with a
 * skeleton animation while loading and an error view with retry when loading has failed. Event-bus
 * subscriptions, active from onCreate to onDestroy, update the header name, attention icon, inbox
 * and next-journeys badges, and the ViaPass, billing and concession rows. The header photo comes
 * from UserPhotoRepository keyed by the signed-in user's id, and a newly picked image passes
 * through cropping in onActivityResult before it is stored. The menuItemViews map is shared state:
 * most updates look a row up by NavigationDrawerItem and do nothing when that row is absent.
 */
package via.rider.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.menu.MenuFallbackResultEvent;
import via.rider.analytics.menu.SidemenuItemClickEvent;
import via.rider.callbacks.NavigationDrawerListener;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.dynamicmenu.MenuInboxOptionView;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.components.dynamicmenu.MenuSkeletonView;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlatformConfigManager;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.SerializableUserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.RiderConfigurationRepository.MenuViewState;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.InboxBadgeManager;
import via.rider.util.PersonNameFormatter;
import via.rider.util.ImagePickerUtils;
import via.rider.util.SessionUtil;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(NavigationDrawerFragment.class);

    private CredentialsRepository credentialsRepository;
    private UserPhotoRepository userPhotoRepository;
    private ViewGroup rootContainer;
    private CircleImageView profilePhotoView;
    private CustomTextView usernameView;
    private NavigationDrawerListener listener;
    /**
     * Bound to this fragment's startActivityForResult, so whatever ImagePickerUtils launches
     * through it reports back to this fragment's onActivityResult.
     */
    private ImagePickerUtils.ResultCallback resultCallback = this::startActivityForResult;
    private Uri selectedImageUri;
    protected FeatureToggleRepository featureToggleRepository;
    private ImageView attentionIcon;
    private LinearLayout buttonsContainer;
    private RiderConfigurationRepository riderConfigurationRepository;
    /**
     * Maps each drawer item type to its row; buildMenu replaces the map each time, and if two menu
     * items share a type, only the later one can be found here even though both rows are shown.
     */
    private HashMap<NavigationDrawerItem, MenuItemView> menuItemViews = new HashMap<>();
    /**
     * True only after buildMenu has added rows; while false, refreshMenu and
     * onMenuViewStateChanged rebuild the menu.
     */
    private boolean menuReady;
    private MenuSkeletonView skeletonView;
    private View errorView;
    /**
     * The previously observed state, kept so that LOADING followed by LOADED or FAILED can be
     * reported as a fallback result.
     */
    private MenuViewState menuViewState;

    /**
     * Created lazily on first use and then reused.
     */
    private CredentialsRepository getCredentialsRepository() {
        if (credentialsRepository == null) {
            credentialsRepository = new CredentialsRepository(getActivity());
        }
        return credentialsRepository;
    }

    /**
     * Prefers the instance taken from the host activity in onAttach; otherwise the singleton is
     * fetched on each call without being stored.
     */
    private RiderConfigurationRepository getConfigurationRepository() {
        return riderConfigurationRepository != null ? riderConfigurationRepository :
                RiderConfigurationRepository.getInstance(getActivity());
    }

    private MenuItemView getMenuItemView(NavigationDrawerItem navigationDrawerItem) {
        return (menuItemViews != null) ? menuItemViews.get(navigationDrawerItem) : null;
    }

    /**
     * The row shows when pre-scheduling is allowed or the rider configuration sets showNextRides;
     * if that value can't be resolved, FALSE is used, so with the toggle off the row is hidden.
     * featureToggleRepository must already be set by onViewCreated.
     */
    private void updateScheduledRidesVisibility() {
        MenuItemView scheduledRides = getMenuItemView(NavigationDrawerItem.SCHEDULED_RIDES);
        if (scheduledRides != null) {
            boolean allowPreSchedulingRides = featureToggleRepository.allowPreschedulingRides();
            Boolean showNextRides = ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getAppSettings().getRiderConfigurationResponse().getShowNextRides(), Boolean.FALSE);
            setViewVisibility(scheduledRides, allowPreSchedulingRides || Boolean.TRUE.equals(showNextRides) ? VISIBLE : GONE);
        }
    }

    /**
     * Refreshes the header name from the stored account response, then the photo for the signed-in
     * user: the default icon with the unselected border when no path is stored, otherwise the
     * stored path loaded by Glide with the selected border. With no credentials the session is
     * logged out instead.
     */
    private void updateProfilePhoto() {
        userPhotoRepository = new UserPhotoRepository(getActivity());
        updateUserInfo(ViaRiderApplication.getInstance().getAppSettings().getAccountResponse());

        final Optional<WhoAmI> whoAmI = getCredentialsRepository().getCredentials();
        if (whoAmI.isPresent()) {
            long userId = whoAmI.get().getId();
            SerializableUserPhoto serializableUserPhoto = userPhotoRepository.getUserPhotoById(userId);

            if (serializableUserPhoto == null || TextUtils.isEmpty(serializableUserPhoto.getPath())) {
                profilePhotoView.setImageResource(R.drawable.ic_default_user_icon);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_unselected_bg_color));
            } else {
                Glide.with(ViaRiderApplication.getInstance())
                        .load(serializableUserPhoto.getPath())
                        .placeholder(R.drawable.ic_default_user_icon)
                        .centerCrop()
                        .dontAnimate()
                        .into(profilePhotoView);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_selected_bg_color));
            }
        } else {
            SessionUtil.logout((ViaRiderActivity) getActivity());
        }
    }

    /**
     * Returns false for a null view, as when the metadata has no inbox item, so callers can pass a
     * possibly missing row.
     */
    private boolean addMenuItemView(MenuItemView menuItemView, ViewGroup parent) {
        if (menuItemView != null) {
            parent.addView(menuItemView);
            menuItemView.ensureIconLoaded();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retries icons that failed to load earlier, then makes each existing row pick up its icon; it
     * does not rebuild the rows.
     */
    private void refreshMenuItems() {
        MenuIconLoader.getInstance().reloadMissingIcons();
        if (menuItemViews != null && !menuItemViews.isEmpty()) {
            for (MenuItemView menuItemView : menuItemViews.values()) {
                if (menuItemView != null) {
                    menuItemView.ensureIconLoaded();
                }
            }
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.b result = CropImage.b(data);

        if (resultCode == Activity.RESULT_OK) {
            // Keeps the crop output as the image to save.
            selectedImageUri = result.g();
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(getContext(), result.c().getMessage(), Toast.LENGTH_SHORT).show();
            logger.error(result.c().getMessage());
        }

        // Runs on every call, so the photo is saved from whatever URI selectedImageUri holds at
        // this point.
        saveSelectedPhoto();
    }

    /**
     * Stores the image path under the signed-in user's id and shows it at once, so the header
     * updates without waiting for onResume. An empty path from the URI ends the method with
     * nothing stored.
     */
    private void saveSelectedPhoto() {
        String imagePath = ImagePickerUtils.getImagePath(getActivity(), selectedImageUri);

        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        CredentialsRepository credentialsRepo = getCredentialsRepository();
        if (credentialsRepo != null
                && credentialsRepo.getCredentials() != null
                && credentialsRepo.getCredentials().get() != null) {
            long userId = getCredentialsRepository().getCredentials().get().getId();
            userPhotoRepository.add(
                    new SerializableUserPhoto(userId, imagePath));

            Glide.with(ViaRiderApplication.getInstance())
                    .load(imagePath)
                    .placeholder(R.drawable.ic_default_user_icon)
                    .centerCrop()
                    .dontAnimate()
                    .into(profilePhotoView);
        }
    }

    /**
     * Builds the title from the menu item's own label each time, so counts never pile up: label
     * "Inbox" with 3 unread gives "Inbox (3)" and a visible badge, and 0 restores "Inbox" with the
     * badge hidden.
     */
    private void updateInboxBadge(int unreadMessages) {
        MenuItemView menuItemInbox = getMenuItemView(NavigationDrawerItem.INBOX);
        if (menuItemInbox != null) {
            String menuItemInboxTitle = menuItemInbox.getMenuItem().getLabel();
            menuItemInbox.setBadgeVisibility(unreadMessages > 0 ? VISIBLE : GONE);
            if (unreadMessages > 0) {
                menuItemInbox.setTitleText(String.format("%s (%s)", menuItemInboxTitle, unreadMessages));
            } else {
                menuItemInbox.setTitleText(menuItemInboxTitle);
            }
        }
    }

    /**
     * The badge is hidden at 0 but its text is still updated. Needs both the row and an attached
     * activity, since the color lookup uses the activity.
     */
    private void updateNextJourneysBadge(int prescheduledRidesBadgeValue) {
        MenuItemView menuNextJourney = getMenuItemView(NavigationDrawerItem.SCHEDULED_RIDES);
        Activity activity = getActivity();
        if (menuNextJourney != null && activity != null) {
            String badgeTextValue = String.valueOf(prescheduledRidesBadgeValue);
            menuNextJourney.setBadgeVisibility(prescheduledRidesBadgeValue > 0 ? VISIBLE : GONE);
            Spannable badgeValue = new SpannableString(getString(R.string.menu_next_journeys_counter, badgeTextValue));
            // The color span starts at index 1 and is as long as the number's digits, so for 12 it
            // covers indices 1 and 2; it colors the number only when the formatted string has
            // exactly one character before it.
            badgeValue.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorNotification)), 1, badgeTextValue.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuNextJourney.setBadgeText(badgeValue);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Visibility follows only PlatformConfigManager.BillingHelper.hasBilling(); the response only
     * decides whether the row is updated at all.
     */
    private void updateBillingMenu(GetAccountResponse getAccountResponse) {
        if (getAccountResponse != null) {
            logger.debug("DrawerOptions: onGetAccountResponse, update billing menu");
            setViewVisibility(getMenuItemView(NavigationDrawerItem.BILLING), PlatformConfigManager.BillingHelper.hasBilling() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The concession row is shown whenever an account response exists and hidden otherwise.
     */
    private void updateConcessionMenu(GetAccountResponse getAccountResponse) {
        MenuItemView menuItemConcession = getMenuItemView(NavigationDrawerItem.CONCESSION_VISUALIZATION);
        if (getAccountResponse != null) {
            setViewVisibility(menuItemConcession, View.VISIBLE);
        } else {
            setViewVisibility(menuItemConcession, View.GONE);
        }
    }

    /**
     * Shows ViaPass when the account offers at least one subscription purchase option or the rider
     * has an active subscription, and then preloads the options' header images off the main
     * thread.
     */
    private void updateViaPassMenu(GetAccountResponse getAccountResponse) {
        MenuItemView menuItemViaPass = getMenuItemView(NavigationDrawerItem.VIAPASS);
        if ((getAccountResponse != null && getAccountResponse.getSubscriptionPurchaseOptions() != null && !getAccountResponse.getSubscriptionPurchaseOptions().isEmpty())
                || ObjectUtils.resolveOrElse(() -> getAccountResponse.getRiderAccount().getActiveSubscription() != null, Boolean.FALSE)) {
            setViewVisibility(menuItemViaPass, View.VISIBLE);
            logger.debug("DrawerOptions: onGetAccountResponse, show viaPass menu");
            AsyncTask.execute(() -> loadSubscriptionImages(getAccountResponse));
        } else {
            logger.debug("DrawerOptions: onGetAccountResponse, hide viaPass menu");
            setViewVisibility(menuItemViaPass, View.GONE);
        }
    }

    /**
     * Runs on the AsyncTask executor. Each non-empty header image URL is fetched through Glide at
     * the ViaPass brand icon size, and future.get() blocks until it finishes, so images load one
     * after another. A failed image is logged and the loop goes on to the next.
     */
    private void loadSubscriptionImages(GetAccountResponse getAccountResponse) {
        for (SubscriptionPurchaseOption option : getAccountResponse.getSubscriptionPurchaseOptions()) {
            String imageUrl = option.getHeaderImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                Future future = Glide.with(getActivity())
                        .load(imageUrl)
                        .submit(getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_width), getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_height));
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null metadata object leads to the retry or error screen and leaves menuReady false.
     * Otherwise each supported item gets a bound row registered in the map, with the inbox row
     * placed first. A non-null metadata object with no items still calls showMenu but leaves
     * menuReady false, so the next state change or refreshMenu tries again.
     */
    private void buildMenu() {
        MenuMetadata menu = getConfigurationRepository().getMenuMetadata();
        if (menu != null) {
            List<MenuItemView> listMenuViews = new ArrayList<>();
            // Replaced before the items are checked, so a rebuild never keeps rows from an earlier
            // metadata set in the lookup map.
            menuItemViews = new HashMap<>();
            List<MenuItem> menuItems = menu.getMenuItems();
            if (!ListUtils.isEmpty(menuItems)) {
                //Create all menu items views
                for (MenuItem menuItem : menuItems) {
                    String menuTypeId = menuItem.getType();
                    NavigationDrawerItem navigationDrawerItem = NavigationDrawerItem.convertType(menuTypeId);
                    // Unknown types are skipped with a warning rather than failing the whole menu.
                    if (navigationDrawerItem == null) {
                        logger.warning("Unsupported menu item: " + menuTypeId);
                    } else if (NavigationDrawerItem.URL.equals(navigationDrawerItem) && TextUtils.isEmpty((String) ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getUrl()))) {
                        logger.warning("Unsupported menu item: " + menuTypeId + ", missing url");
                    } else {
                        FragmentActivity context = getActivity();
                        boolean isInbox = NavigationDrawerItem.INBOX.equals(navigationDrawerItem);
                        MenuItemView menuItemView;
                        if (isInbox) {
                            // The inbox needs its own view type; it also stays out of
                            // listMenuViews so it can be added first below.
                            menuItemView = new MenuInboxOptionView(context);
                        } else {
                            menuItemView = new MenuItemView(context);
                        }
                        menuItemView.bind(menuItem, navigationDrawerItem, context, getConfigurationRepository());
                        // Uses the field directly, so onAttach must have run; the repository
                        // records the toolbar title tied to this item.
                        riderConfigurationRepository.setToolbarTitle(menuItem, navigationDrawerItem);
                        menuItemView.setOnClickListener(this);
                        menuItemViews.put(navigationDrawerItem, menuItemView);
                        if (!isInbox) {
                            listMenuViews.add(menuItemView);
                        }
                    }
                }

                //Add the inbox view first, then the other menu item views
                buttonsContainer.removeAllViews();
                MenuItemView inboxMenuItem = getMenuItemView(NavigationDrawerItem.INBOX);
                addMenuItemView(inboxMenuItem, buttonsContainer);
                for (View menuItemView : listMenuViews) {
                    buttonsContainer.addView(menuItemView);
                    ((MenuItemView) menuItemView).ensureIconLoaded();
                }
                menuReady = true;
            } else {
                logger.error("Missing menu items");
                menuReady = false;
            }
            // Also reached with an empty item list, which swaps the skeleton for the container
            // without adding rows.
            showMenu();
        } else {
            handleMenuFailure();
            menuReady = false;
        }
    }

    /**
     * Used for fixed targets such as the profile header, which have no MenuItem behind them.
     */
    protected void navigateToItem(NavigationDrawerItem navigationDrawerItem) {
        notifyItemSelected(navigationDrawerItem, null);
    }

    protected void notifyItemSelected(NavigationDrawerItem navigationDrawerItem, MenuItem menuItem) {
        if (this.listener != null) {
            this.listener.onDrawerItemSelected(navigationDrawerItem, menuItem);
        }
    }

    private void showMenu() {
        errorView.setVisibility(GONE);
        skeletonView.hideAnimations();
        this.rootContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The repository decides between the final error screen, once it reports the configuration as
     * failed, and the loading skeleton while fetching is still under way.
     */
    private void handleMenuFailure() {
        if (getConfigurationRepository().isConfigurationFailed()) {
            showMenuError();
        } else {
            showMenuRetrying();
        }
    }

    private void showMenuError() {
        logger.error("Missing menu metadata and finished retries");
        errorView.setVisibility(VISIBLE);
        skeletonView.hideAnimations();
        this.rootContainer.setVisibility(GONE);
    }

    private void showMenuRetrying() {
        logger.error("Missing menu metadata but keep retrying");
        errorView.setVisibility(GONE);
        skeletonView.playAnimation();
        this.rootContainer.setVisibility(GONE);
    }

    private boolean hasInboxItem() {
        MenuItemView menuItemInbox = getMenuItemView(NavigationDrawerItem.INBOX);
        return menuItemInbox != null;
    }

    /**
     * Only a change from LOADING to LOADED or FAILED is sent to analytics, as "success" or "fail".
     * When menu data exists, the menu is rebuilt if it was never built or the state is CHANGED,
     * and otherwise just shown. Without menu data, FAILED shows the error and LOADING the
     * skeleton; any other state changes nothing. For example LOADING then LOADED with menuReady
     * false tracks "success" and runs buildMenu.
     */
    private void onMenuViewStateChanged(MenuViewState menuViewState) {
        logger.debug("menuViewState: " + menuViewState);
        if (MenuViewState.LOADING.equals(this.menuViewState)) {
            if (MenuViewState.LOADED.equals(menuViewState)) {
                MParticleTracker.getInstance().trackAnalyticsLog(new MenuFallbackResultEvent("success"));
            } else if (MenuViewState.FAILED.equals(menuViewState)) {
                MParticleTracker.getInstance().trackAnalyticsLog(new MenuFallbackResultEvent("fail"));
            }
        }
        // Stored only after the comparison above, which needs the earlier value.
        this.menuViewState = menuViewState;
        if (riderConfigurationRepository.isMenuExists()) {
            if (!menuReady || MenuViewState.CHANGED.equals(menuViewState)) {
                buildMenu();
            } else {
                showMenu();
            }
        } else if (MenuViewState.FAILED.equals(menuViewState)) {
            showMenuError();
        } else if (MenuViewState.LOADING.equals(menuViewState)) {
            showMenuRetrying();
        }
    }

    //region Android Lifecycle
    @Override
    public void onAttach(Context context) {
        // The host must implement NavigationDrawerListener, or an IllegalAccessError is thrown,
        // and it is also cast to ViaRiderActivity to take its configuration repository.
        super.onAttach(context);
        try {
            listener = (NavigationDrawerListener) context;
        } catch (ClassCastException e) {
            throw new IllegalAccessError("Activity MUST implement IDrawerItemSelectedListener");
        }
        riderConfigurationRepository = ((ViaRiderActivity) getActivity()).getRiderConfigurationRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // only between the two.
        ViaRiderApplication.getInstance().getEventBus().register(this);

    }

    @Override
    public void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observed with the view's lifecycle owner so updates stop when the view is destroyed;
        // LiveData delivers the current state on start, which may rebuild the menu built in
        // onViewCreated.
        riderConfigurationRepository.getMenuViewState().observe(getViewLifecycleOwner(), this::onMenuViewStateChanged);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view reference is looked up before buildMenu, since it uses the buttons container,
        // error view, skeleton and root container.
        userPhotoRepository = new UserPhotoRepository(getActivity());
        featureToggleRepository = new FeatureToggleRepository(getActivity());
        rootContainer = view.findViewById(R.id.rlRootDrawerContainer);
        buttonsContainer = view.findViewById(R.id.drawer_buttons_container);
        usernameView = view.findViewById(R.id.drawer_username);
        RelativeLayout menuTopLayout = view.findViewById(R.id.menuTopLayout);
        menuTopLayout.setOnClickListener(this);
        AccessibilityUtils.changeTalkBackViewClassNameToButton(menuTopLayout);
        profilePhotoView = view.findViewById(R.id.drawer_profile_photo);
        attentionIcon = view.findViewById(R.id.ivAttention);
        skeletonView = view.findViewById(R.id.menuSkeletonView);
        errorView = view.findViewById(R.id.tvMenuError);
        errorView.findViewById(R.id.tvContactSupport).setOnClickListener(this);
        errorView.findViewById(R.id.btnTryAgain).setOnClickListener(this);
        // Builds at once from cached metadata so the drawer can show without waiting for the first
        // state update.
        buildMenu();
        //set top layout padding
        menuTopLayout.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);

        RelativeLayout.LayoutParams buttonsLinearLayoutParams = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();
        MenuItemView menuItemInbox = getMenuItemView(NavigationDrawerItem.INBOX);
        //set inbox margin
        if (hasInboxItem()) {
            setViewVisibility(menuItemInbox, View.VISIBLE);
            buttonsLinearLayoutParams.setMargins(0, 0, 0, 0);
            int unreadMessages = InboxBadgeManager.countUnreadMessages();
            updateInboxBadge(unreadMessages);
            logger.debug("INBOX_CHECK, setInboxBadge = " + unreadMessages);
        } else {
            buttonsLinearLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.menu_var_margin_top), 0, 0);
            setViewVisibility(menuItemInbox, View.GONE);
        }

        updateScheduledRidesVisibility();
        // Applies the cached account response exactly as a bus event would, so the rows match the
        // stored data from the start.
        onGetAccountResponse(ViaRiderApplication.getInstance().getAppSettings().getAccountResponse());
    }
    //endregion

    //region Click Listeners
    @Override
    public void onClick(View v) {
        logger.info("Click");
        if (v.getId() == R.id.menuTopLayout) {
            logger.info("Click on edit profile");
            navigateToItem(NavigationDrawerItem.EDIT_PROFILE);
        } else if (v.getId() == R.id.tvContactSupport) {
            navigateToItem(NavigationDrawerItem.FEEDBACK);
            AnalyticsLogger.logCustomEvent("menu_fallback_contact_support_click", MParticle.EventType.Navigation);
        } else if (v.getId() == R.id.btnTryAgain) {
            Activity activity = getActivity();
            // Retry only works when the host is a ViaRiderActivity, since that class requests the
            // configuration.
            if (activity instanceof ViaRiderActivity) {
                ((ViaRiderActivity) activity).getRiderConfiguration(null);
                AnalyticsLogger.logCustomEvent("menu_fallback_retry_click", MParticle.EventType.Navigation);
                getConfigurationRepository().onLoadingConfiguration();
            }
        } else if (v instanceof MenuItemView) {
            MenuItemView menuItemView = (MenuItemView) v;
            NavigationDrawerItem navigationDrawerItem = menuItemView.getNavigationDrawerItem();
            logger.info("Click on " + navigationDrawerItem);
            notifyItemSelected(navigationDrawerItem, (menuItemView).getMenuItem());
            MParticleTracker.getInstance().trackAnalyticsLog(new SidemenuItemClickEvent(navigationDrawerItem));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment so a photo or name changed elsewhere is shown, and
        // a menu that wasn't ready gets another try.
        updateProfilePhoto();
        refreshMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedImageUri != null) {
            outState.putString("selected_image", selectedImageUri.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request code stop here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 10:
                // image returned in the intent, crop it
                selectedImageUri = data.getData();
                // The picked URI is stored first so a later step of the flow can use it.
                ImagePickerUtils.cropImage(getActivity(), selectedImageUri, resultCallback);
                break;
            case 11:
                // image already stored at the selected uri, crop it
                ImagePickerUtils.cropImage(getActivity(), selectedImageUri, resultCallback);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Only reached with RESULT_OK because of the early return above.
                handleCropResult(resultCode, data);
                break;
        }
    }
    //endregion

    //region Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(final GetAccountResponse getAccountResponse) {

        // Runs on the main thread and is also called directly from onViewCreated; a null response
        // is ignored, leaving the rows as they were.
        logger.debug("DrawerOptions: onGetAccountResponse.");
        if (getAccountResponse != null) {
            updateUserInfo(getAccountResponse);
            updateViaPassMenu(getAccountResponse);
            updateBillingMenu(getAccountResponse);
            updateConcessionMenu(getAccountResponse);
        }
    }

    /**
     * Listener for scheduled ride badge counter updates
     *
     * @param newIndexValue the new value to update
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(IndexEvent newIndexValue) {
        logger.debug("Prescheduled rides badge count change. New value = " + newIndexValue.getIndex());
        // The badge shows the event's count as it stands, not an increment.
        updateNextJourneysBadge(newIndexValue.getIndex());
    }

    /**
     * Listener for inbox messages count updates
     * @param inboxCountChangeEvent the inbox count change event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent inboxCountChangeEvent) {
        // Counts again through InboxBadgeManager rather than reading the event, and does nothing
        // when the menu has no inbox row.
        if (hasInboxItem()) {
            int unreadMessages = InboxBadgeManager.countUnreadMessages();
            updateInboxBadge(unreadMessages);
            logger.debug("INBOX_CHECK, setInboxBadge2 = " + unreadMessages);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailVerifiedEvent(EmailVerifiedEvent emailVerifiedEvent) {
        // Reads the stored account response again; the attention icon shows only for NOT_VERIFIED,
        // and a missing verification state hides it.
        GetAccountResponse response = ViaRiderApplication.getInstance().getAppSettings().getAccountResponse();
        if (response != null
                && response.getRiderAccount().getEmailVerificationState() != null &&
                VerificationState.NOT_VERIFIED.equals(response.getRiderAccount().getEmailVerificationState().getState())) {
            attentionIcon.setVisibility(View.VISIBLE);
        } else {
            attentionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Cheap when the menu is already built: icons are reloaded and scheduled-rides visibility is
     * rechecked, while a full rebuild happens only when menuReady is false.
     */
    public void refreshMenu() {
        refreshMenuItems();
        if (!menuReady) {
            buildMenu();
        }
        updateScheduledRidesVisibility();
    }
    //endregion

    //region Setters and Getters
    public void updateUserInfo(GetAccountResponse getAccountResponse) {
        // The username is set only once the view exists; the formatter gets the profile name along
        // with the configuration repository.
        if (getAccountResponse != null) {
            RiderProfile profile = getAccountResponse.getRiderAccount().getRiderProfile();
            if (usernameView != null) {
                String userName = PersonNameFormatter.formatUserName(getActivity(), getConfigurationRepository(), profile.getName());
                usernameView.setText(userName);
            }
            // Same rule as onEmailVerifiedEvent: the icon shows only when the state is present and
            // NOT_VERIFIED.
            if (getAccountResponse.getRiderAccount().getEmailVerificationState() != null &&
                    VerificationState.NOT_VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }
        }
    }
    //endregion
}
