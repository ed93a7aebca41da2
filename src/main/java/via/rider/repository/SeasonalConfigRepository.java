/*
 * Serves the seasonal app theme: custom colours, custom icons and a config row stored through the
 * seasonal config DAO, plus an in-memory LRU cache of scaled icon bitmaps. One eagerly created
 * instance is shared through getInstance. Writes and deletes are fire-and-forget Completables on
 * the computation scheduler, while colour, icon, config and map-style reads hit the DAO or disk on
 * the caller's thread. Custom values are returned only once setAppLoaded has set mShouldShow; that
 * requires a ready config, the current time inside its window and the "enable_app_theme" A/B flag.
 * Until then, or when no custom entry exists, colours and icons fall back to the defaults from
 * CustomColor and CustomIcon.
 */
package via.rider.repository;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hall.georgia.R;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import via.rider.ViaRiderApplication;
import via.rider.tracking.MParticleTracker;
import via.rider.analytics.app.AppThemeStateLog;
import via.rider.components.RoundRectDrawable;
import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.AppSettings;
import via.rider.repository.dao.SeasonalConfigDao;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

public class SeasonalConfigRepository {

    private static final ViaLogger LOGGER =
            ViaLogger.getLogger(SeasonalConfigRepository.class);

    /**
     * Created when the class first loads, which runs the constructor's database and application
     * lookups at that moment.
     */
    private static final SeasonalConfigRepository mInstance = new SeasonalConfigRepository();

    private SeasonalConfigDao mDao;
    /**
     * Keyed by CustomIcon name and bounded by memory in kilobytes, not by entry count.
     */
    private LruCache<String, BitmapDrawable> mBitmapCache;
    private ABTestingRepository mABTestingRepository;

    /**
     * False until setAppLoaded runs; it gates every custom colour, icon and map style.
     */
    private boolean mShouldShow;

    private SeasonalConfigRepository() {
        mDao = ViaRiderDatabaseManager.getInstance().getDatabase().getSeasonalConfigDao();
        mABTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        // The cache budget is an eighth of the VM's maximum heap in KB. For example, a 256 MB heap
        // gives 262144 KB, so the cache holds 32768 KB.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mBitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                // Measures each entry by its bitmap's bytes in KB so the limit is a memory size;
                // for example, a 96x96 ARGB_8888 bitmap is 36864 bytes, which counts as 36.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Deletes colours, then icons, then the config row, on the computation thread.
     */
    private void clearAllConfigs(CompletableEmitter emitter) throws Exception {
        mDao.deleteAllCustomColors();
        mDao.deleteAllCustomIcons();
        mDao.deleteSeasonalConfig();
    }

    /**
     * An existing entry is kept rather than overwritten, so callers remove the key first when an
     * icon changes.
     */
    private void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mBitmapCache.put(key, bitmap);
        }
    }

    private void removeCustomColor(String colorName, CompletableEmitter emitter) throws Exception {
        mDao.deleteCustomColor(new CustomColorEntity(colorName, null));
    }

    private void deleteBitmapFromCache(final String key) {
        if (getBitmapFromMemCache(key) != null) {
            mBitmapCache.remove(key);
        }
    }

    private void removeCustomIcon(String iconName, CompletableEmitter emitter) throws Exception {
        mDao.deleteCustomIcon(new CustomIconEntity(iconName, null));
    }

    /**
     * Deleting before inserting makes this a replacement of the stored config rather than an
     * addition.
     */
    private void replaceSeasonalConfig(SeasonalConfigEntity entity, CompletableEmitter emitter) throws Exception {
        mDao.deleteSeasonalConfig();
        mDao.insertSeasonalConfig(entity);
    }

    private BitmapDrawable getBitmapFromMemCache(String key) {
        return mBitmapCache.get(key);
    }

    public static SeasonalConfigRepository getInstance() {
        return mInstance;
    }

    private void insertIcon(CustomIconEntity icon, CompletableEmitter emitter) throws Exception {
        mDao.insertIcon(icon);
    }

    /**
     * A missing config counts as in time. Otherwise the current epoch milliseconds must fall
     * within the start and expiration dates, both ends inclusive.
     */
    private boolean isInTime() {
        SeasonalConfigEntity config = getSeasonalConfig();

        return config == null ||
                (config.getStartDate() <= System.currentTimeMillis()
                        && config.getExpirationDate() >= System.currentTimeMillis());
    }

    private void insertColor(CustomColorEntity colorEntity, CompletableEmitter emitter) throws Exception {
        mDao.insertColor(colorEntity);
    }

    private boolean shouldUseTheme() {
        return mShouldShow;
    }

    /**
     * The database deletes run in the background, but the bitmap cache is emptied at once on the
     * caller's thread.
     */
    public void clear() {
        Completable.create(
                this::clearAllConfigs).subscribeOn(Schedulers.computation())
                .subscribe();

        mBitmapCache.evictAll();
    }

    public void deleteCustomColor(@NonNull String colorName) {
        Completable.create(
                emitter -> removeCustomColor(colorName, emitter)).subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void deleteCustomIcon(@NonNull String iconName) {
        Completable.create(
                emitter -> removeCustomIcon(iconName, emitter)).subscribeOn(Schedulers.computation())
                .subscribe();
        // The cached bitmap is dropped immediately while the row delete is still queued, so the
        // next getIcon goes back to the DAO.
        deleteBitmapFromCache(iconName);
    }

    /**
     * Wraps a state list of rounded-rect colour fills in a white ripple. A pair whose first is -1
     * gets the empty state set, which matches any state; since StateListDrawable picks the first
     * matching entry, that pair should come last.
     */
    public RippleDrawable getButtonColoredStateListDrawable(Context context, List<Pair<Integer, CustomColor>> pairs) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        for(Pair<Integer, CustomColor> pair : pairs) {
            if(pair.first == -1) {
                stateListDrawable.addState(new int[]{}, new RoundRectDrawable(context, getColor(pair.second)));
            } else {
                stateListDrawable.addState(new int[]{pair.first}, new RoundRectDrawable(context, getColor(pair.second)));
            }
        }
        return new RippleDrawable(ContextCompat.getColorStateList(context, R.color.white), stateListDrawable, null);
    }

    /**
     * Parses the first stored entry with Color.parseColor only when the theme is on, and otherwise
     * returns the colour's resource default; parseColor throws IllegalArgumentException on a
     * malformed value.
     */
    public int getColor(CustomColor color) {
        List<CustomColorEntity> entries = mDao.getCustomColor(color.name());

        boolean colorExists = entries != null && entries.size() > 0;
        LOGGER.debug("Color " + color.name() + " requested, color exists: " + colorExists);
        if(shouldUseTheme() && colorExists) {
            return Color.parseColor(entries.get(0).getValue());
        } else {
            return ContextCompat.getColor(ViaRiderApplication.getInstance(), color.getDefaultResColor());
        }
    }

    /**
     * Same state mapping as the button variant, using plain colour fills and no ripple.
     */
    public StateListDrawable getColoredStateListDrawable(List<Pair<Integer, CustomColor>> pairs) {
        StateListDrawable drawable = new StateListDrawable();

        for(Pair<Integer, CustomColor> pair: pairs) {
            if(pair.first == -1) {
                drawable.addState(new int[] {}, new ColorDrawable(getColor(pair.second)));
            } else {
                drawable.addState(new int[] {pair.first}, new ColorDrawable(getColor(pair.second)));
            }
        }

        return drawable;
    }

    public Drawable getIcon(CustomIcon icon) {
        return getIcon(icon, true);
    }

    /**
     * With useCache, a cached bitmap that exists and is not recycled is returned at once.
     * Otherwise the DAO is queried and the icon is rebuilt.
     */
    public Drawable getIcon(CustomIcon icon, final boolean useCache) {
        Drawable drawable;

        // Check if icon is in cache
        if (useCache) {
            BitmapDrawable iconIfExists = getBitmapFromMemCache(icon.name());
            if (iconIfExists != null && iconIfExists.getBitmap() != null && !iconIfExists.getBitmap().isRecycled()) {
                return iconIfExists;
            }
        }

        List<CustomIconEntity> entries = mDao.getCustomIcon(icon.name());

        boolean iconExists = entries != null && entries.size() > 0;
        LOGGER.debug("Icon " + icon.name() + " requested, icon exists: " + iconExists);
        // The default drawable is loaded even when a custom icon wins, because its intrinsic size
        // sets the custom bitmap's size.
        drawable = ContextCompat.getDrawable(ViaRiderApplication.getInstance(), icon.getDefaultRes());
        if (shouldUseTheme() && iconExists) {
            CustomIconEntity entity = entries.get(0);
            // The stored file path is relative to the app's files directory. If createFromPath
            // cannot decode the file it returns null, and the default is kept.
            BitmapDrawable customIcon = (BitmapDrawable) Drawable.createFromPath(ViaRiderApplication.getInstance().getFilesDir() + "/" + entity.getFilePath());
            if (customIcon != null) {
                Bitmap customIconBitmap = customIcon.getBitmap();
                // Scales the custom bitmap to the default's intrinsic size with filtering; for
                // example, a 200x200 file shown in place of a 24x24 default becomes 24x24.
                drawable = new BitmapDrawable(ViaRiderApplication.getInstance().getResources(), Bitmap.createScaledBitmap(customIconBitmap, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), true));
                // Only custom icons are cached; defaults are reloaded on every call.
                addBitmapToMemoryCache(icon.name(), (BitmapDrawable)drawable);
            }
        }

        return drawable;
    }

    @Nullable
    public String getMapStyle(Context context) {
        if (!shouldUseTheme())
            return null;

        String mapStyle = null;
        try (Scanner s = new Scanner(new File(context.getFilesDir() + "/map_style.json"))) {
            mapStyle = s.useDelimiter("\\Z]").next();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LOGGER.debug("Map style requested, map style exists: " + (mapStyle != null));
        return mapStyle;
    }

    @Nullable
    public SeasonalConfigEntity getSeasonalConfig() {
        List<SeasonalConfigEntity> entries = mDao.getSeasonalConfig();
        if (entries == null || entries.size() <= 0) {
            return null;
        }

        return entries.get(0);
    }

    public void insertOrUpdate(CustomColorEntity colorEntity) {
        Completable.create(
                emitter -> insertColor(colorEntity, emitter)).subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void insertOrUpdate(CustomIconEntity iconEntity) {
        // Evicts the old bitmap before queuing the write, so a cached read does not return the
        // replaced icon.
        deleteBitmapFromCache(iconEntity.getName());
        Completable.create(
                emitter -> insertIcon(iconEntity, emitter)).subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void insertOrUpdate(SeasonalConfigEntity config) {
        Completable.create(
                emitter -> replaceSeasonalConfig(config, emitter)).subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Must run before theme reads return custom values. It reads the config on the caller's
     * thread.
     */
    public void setAppLoaded(Context context) {
        SeasonalConfigEntity config = getSeasonalConfig();
        boolean hasConfig = config != null && config.isReady();
        // With no config, the version sent to analytics is an empty string.
        String configVersion = config != null ? config.getVersion() : "";
        boolean isEnabled = mABTestingRepository.isABBooleanEnabled("enable_app_theme");
        // All three conditions must hold, so a ready config outside its date window still turns
        // the theme off.
        mShouldShow = hasConfig && isInTime() && isEnabled;

        AppThemeStateLog log = new AppThemeStateLog(hasConfig, mShouldShow, configVersion);
        MParticleTracker.getInstance().trackAnalyticsLog(log);

        // isInTime is evaluated a second time here, for the message only.
        String toast = "App themes loaded: " + hasConfig + "; a/b testing is: " + isEnabled + "; is in time: " +  isInTime();
        LOGGER.info(toast);
        // When this app setting is on, the same message is shown in a dialog, so the context
        // passed in must be able to host one.
        if (AppSettings.getInstance(ViaRiderApplication.getInstance()).isFlagThreeEnabled()) {
            new AlertDialog.Builder(context)
                    .setMessage(toast)
                    .show();
        }
    }
}
