/*
 * Pre-downloads dynamic menu icons into Glide's cache and records, for each icon URL, whether the
 * download succeeded. The status map is read from DynamicMenuRepository when the singleton is
 * first created and written back after each change. prepareIcons replaces the map with one entry
 * per icon marked false and starts the downloads. Glide callbacks set entries to true or false,
 * and a failed URL is retried once. reloadMissingIcons restarts downloads for entries still false,
 * and isAllIconsLoaded reports whether no entry is false.
 */
package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.DynamicMenuRepository;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.menu.MenuIconDownloadFailEvent;

public class MenuIconLoader {
    private static final ViaLogger logger = ViaLogger.getLogger(MenuItemView.class);
    private static MenuIconLoader instance;
    private final DynamicMenuRepository menuRepository;
    /**
     * Maps each icon URL to whether its download succeeded; rebuilt by prepareIcons and updated
     * from the Glide callbacks.
     */
    private HashMap<String, Boolean> iconLoadingStatus;
    private MenuIconLoader() {
        menuRepository = new DynamicMenuRepository(ViaRiderApplication.getInstance2());
        iconLoadingStatus = menuRepository.getIconsLoadingStatusMap();
    }

    /**
     * Replaces the map with a new one rather than clearing it, and saves the empty map at once.
     */
    private void clearIconStatus() {
        iconLoadingStatus = new HashMap<>();
        menuRepository.saveIconsLoadingStatusMap(iconLoadingStatus);
    }

    /**
     * Lazily created singleton; the method is synchronized so that two threads cannot both create
     * an instance.
     */
    public static synchronized MenuIconLoader getInstance() {
        if (instance == null) {
            instance = new MenuIconLoader();
        }
        return instance;
    }

    private void loadIcon(String iconUrl) {
        downloadIcon(iconUrl, true);
    }

    /**
     * Uses the application's base context so the request is not tied to any activity's lifecycle,
     * and downloadOnly fetches the file into the cache without putting it into a view.
     */
    private void downloadIcon(final String iconUrl, boolean retryOnFailure) {
        Glide.with(ViaRiderApplication.getInstance2().getBaseContext())
        .load(iconUrl)
                .downloadOnly(new CustomTarget<File>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        iconLoadingStatus.put(iconUrl, false);
                        menuRepository.saveIconsLoadingStatusMap(iconLoadingStatus);
                        logger.error("Glide failed to load icon for iconUrl");
                        // The first failure is tracked as attempt 0 and triggers one retry with
                        // retrying disabled; a second failure is tracked as attempt 1 and stops
                        // there. Each failure also saves the URL as false.
                        int attemptCount = retryOnFailure ? 0 : 1;
                        MParticleTracker.getInstance().trackAnalyticsLog(new MenuIconDownloadFailEvent(attemptCount, iconUrl));
                        if (retryOnFailure) {
                            downloadIcon(iconUrl, false);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        iconLoadingStatus.put(iconUrl, true);
                        menuRepository.saveIconsLoadingStatusMap(iconLoadingStatus);
                        logger.debug("Glide onResourceReady for " + iconUrl);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    public boolean hasIconStatuses() {
        return (iconLoadingStatus != null && !iconLoadingStatus.isEmpty());
    }

    /**
     * True when there are no statuses at all, for example before prepareIcons or for a menu
     * without icons; otherwise false as soon as one entry is false.
     */
    public boolean isAllIconsLoaded() {
        if (hasIconStatuses()) {
            for (Boolean status : iconLoadingStatus.values()) {
                if (! status) {
                    return false;
                }
            }
        }
        return true;
    }
    public void prepareIcons(MenuMetadata menuMetadata) {
        clearIconStatus();
        List<MenuItem> menuItems = menuMetadata.getMenuItems();
        // Items without an icon URL get no entry. Two items with the same URL share one entry, but
        // each starts its own download.
        if (null != menuItems && !menuItems.isEmpty()) {
            for (MenuItem item : menuItems) {
                String itemIcon = item.getIconUrlToDownload();
                if (!TextUtils.isEmpty(itemIcon)) {
                    iconLoadingStatus.put(itemIcon, false);
                    loadIcon(itemIcon);
                }
            }
        }
        // Saves the freshly built map with every entry false; the callbacks save it again as each
        // download finishes.
        menuRepository.saveIconsLoadingStatusMap(iconLoadingStatus);
    }

    /**
     * Starts one fresh download, with its own single retry, for each URL still marked false; does
     * nothing when the map is empty.
     */
    public void reloadMissingIcons() {
        logger.debug("reloadMissingIcons");
        if (hasIconStatuses()) {
            for (String iconUrl : iconLoadingStatus.keySet()) {
                if (!iconLoadingStatus.get(iconUrl)) {
                    loadIcon(iconUrl);
                }
            }
        }
    }
}
