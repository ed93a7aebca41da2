/*
 * Downloads a seasonal theme for the rider's current city from S3 and records it in
 * SeasonalConfigRepository. When the "enable_app_theme" A/B flag is on and a city is known, load
 * resets the download counters and fetches that city's theme manifest. A newer, unready or
 * unversioned manifest is applied: its colors are stored at once and its map style and icon files
 * are fetched. Each file fetch increments pendingDownloads and calls checkThemeReady on success or
 * error. checkThemeReady marks the stored config ready once finishedDownloads reaches
 * pendingDownloads and every fetch succeeded. An expired manifest or a city change clears the
 * stored theme and the local map style file.
 */
package via.rider.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hall.georgia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;
import via.rider.configurations.ThemeManifest;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

public class SeasonalThemeManager {

    /**
     * Built eagerly when the class is first used, so the S3 client setup in the constructor runs
     * then and reads the application instance.
     */
    private static final SeasonalThemeManager instance = new SeasonalThemeManager();
    private final static ViaLogger logger = ViaLogger.getLogger(SeasonalThemeManager.class);
    /**
     * Null until load runs, so load must come before any download or checkThemeReady call; each
     * load starts all three counts from zero.
     */
    private AtomicInteger pendingDownloads, finishedDownloads, successfulDownloads;
    private TransferUtility transferUtility;


    private SeasonalThemeManager() {

        // Credentials come from the Cognito identity in the localized amazon_identity resource, in
        // the same us-east-1 region as the S3 client below.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                ViaRiderApplication.getInstance2(),
                ViaRiderApplication.getInstance2().getLocalizedResources().getString(R.string.amazon_identity),
                Regions.US_EAST_1);

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));

        TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3);
        builder.context(ViaRiderApplication.getInstance2());
        // Files come from this default bucket, so callers pass only the key path inside it.
        builder.defaultBucket("via-rider");
        transferUtility = builder.build();
    }

    private void downloadThemeConfig(Context context, SeasonalConfigEntity previousConfig, long cityId) {

        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields in the manifest are ignored instead of failing the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

        File file = context.getFileStreamPath("seasonal_config_live.json");
        // Example: city 12 gives the key android/themes/<lowercased app
        // name>/12/seasonal_config_live.json, and the file is kept locally under the same name.
        String filePath = "android/themes/" + PlatformConfigManager.getAppName().toLowerCase(Locale.US)
                + "/" + cityId + "/" + file.getName();

        logger.info("downloadFile(). downloading theme config file. filePath = " + filePath);

        TransferObserver downloadObserver = transferUtility.d(filePath, file);

        downloadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // Only the completed state is handled; failures are just logged in onError, so a
                // failed manifest leaves the stored theme unchanged.
                if (state.equals(TransferState.COMPLETED)) {
                    try {
                        ThemeManifest manifest = objectMapper.readValue(new FileInputStream(file), ThemeManifest.class);
                        String previousVersion = previousConfig != null ? previousConfig.getVersion() : null;
                        boolean previousConfigReady = previousConfig != null && previousConfig.isReady();
                        // The manifest is applied when it has no version, when its version differs
                        // from the previous config's, or when the previous config is missing or
                        // not ready. The same version with a ready config does nothing.
                        if (manifest.getVersion() == null || !manifest.getVersion().equals(previousVersion) || !previousConfigReady) {
                            // An expired manifest wipes the local map style and the stored theme
                            // instead of being applied. A missing expiration range throws
                            // NullPointerException, which the catch below logs.
                            if (System.currentTimeMillis() > manifest.getExpirationDateRange().getEnd()) {
                                context.deleteFile("map_style.json");
                                SeasonalConfigRepository.getInstance().clear();
                                logger.info("downloadFile::onStateChanged(). downloaded file is outdated, deleting everything");
                            } else {
                                applyThemeConfig(context, manifest,cityId);
                            }
                        }
                    } catch (IOException | NullPointerException e) {
                        logger.error("downloadFile::onStateChanged(). Download config file failed", e);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadFile::onError(). Download config file failed", ex);
            }

        });
    }

    private void downloadIcon(String name, String path) {
        // Counted before the fetch starts, so checkThemeReady compares finished fetches against a
        // total that already includes this one.
        pendingDownloads.incrementAndGet();
        String fileName = name + ".png";
        logger.info("downloadImage(). name:" + name);
        File file = ViaRiderApplication.getInstance2().getFileStreamPath(fileName);
        TransferObserver downloadObserver = transferUtility.d(path, file);
        downloadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED.equals(state)) {
                    logger.info("downloadImage::onStateChanged(). Download image success " + name);
                    successfulDownloads.incrementAndGet();
                    // The icon entity is recorded only after the file is on disk, keyed by the
                    // icon name and pointing at name.png.
                    SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomIconEntity(name, fileName));
                    checkThemeReady();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadImage::onError(). Download image failed " + name, ex);
                // Errors also count as finished fetches, so one failed icon still lets the theme
                // complete, but with isReady false.
                checkThemeReady();
            }
        });
    }

    private void downloadMapStyle(Context context, String filePath) {
        logger.info("downloadMapConfig(). Downloading map config file");
        File file = context.getFileStreamPath("map_style.json");
        pendingDownloads.incrementAndGet();

        TransferObserver downloadObserver = transferUtility.d(filePath, file);
        downloadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)) {
                    // Success writes no repository entry; the local map_style.json file is the
                    // whole result.
                    logger.info("downloadMapConfig::onError(). Download map config file success");
                    successfulDownloads.incrementAndGet();
                    checkThemeReady();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

            @Override
            public void onError(int id, Exception ex) {logger.error("downloadMapConfig::onError(). Download map config file failed", ex);
                checkThemeReady();
            }
        });
    }

    /**
     * Linear search that returns the index of the first entry whose name matches, or -1 when none
     * does.
     */
    private int findColorIndex(String colorName, List<ThemeManifest.ThemeColor> colors) {
        for (int i = 0; i < colors.size(); ++i) {
            if (colors.get(i).getName().equals(colorName)) {
                return i;
            }
        }

        return -1;
    }

    private int findIconIndex(String iconName, List<ThemeManifest.ThemeImage> iconList) {
        for (int i = 0; i < iconList.size(); ++i) {
            if (iconList.get(i).getImageName().equals(iconName)) {
                return i;
            }
        }

        return -1;
    }

    public static SeasonalThemeManager getInstance() {
        return instance;
    }

    private void applyThemeConfig(Context context, ThemeManifest manifest, long cityId) {

        // Map Style
        if (!TextUtils.isEmpty(manifest.getMapStylePath())) {
            downloadMapStyle(context, manifest.getMapStylePath());
        } else {
            // With no map style path, any earlier local style file is deleted so none from a
            // previous theme remains.
            context.deleteFile("map_style.json");
        }

        // Store config
        SeasonalConfigRepository.getInstance().insertOrUpdate(new SeasonalConfigEntity(manifest.getVersion(),
                manifest.getExpirationDateRange().getStart(), manifest.getExpirationDateRange().getEnd(),cityId));

        CustomIcon[] customIcons = CustomIcon.values();
        // Every CustomIcon value is visited, so icons the manifest omits are removed from both the
        // repository and local files instead of lingering from an earlier theme.
        for (CustomIcon iconName : customIcons) {

            int iconIndex = manifest.getImages() != null ? findIconIndex(iconName.name(), manifest.getImages()) : -1;
            if (iconIndex > -1) {
                // Download custom icons
                downloadIcon(iconName.name(), manifest.getImages().get(iconIndex).getFilePath());
            } else {
                // No custom icon, delete any existing
                SeasonalConfigRepository.getInstance().deleteCustomIcon(iconName.name());
                context.deleteFile(iconName.name() + ".png");
            }
        }

        CustomColor[] customColors = CustomColor.values();
        // Colors need no download and are written at once; color names missing from the manifest
        // are deleted from the repository.
        for (CustomColor colorName : customColors) {

            int colorIndex = manifest.getColors() != null ? findColorIndex(colorName.name(), manifest.getColors()) : -1;
            if (colorIndex > -1) {
                // Custom color found, save to theme immediately
                ThemeManifest.ThemeColor color = manifest.getColors().get(colorIndex);
                SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomColorEntity(color.getName(), color.getValue()));
            } else {
                // No custom color, delete any existing
                SeasonalConfigRepository.getInstance().deleteCustomColor(colorName.name());
            }
        }

        // With no fetch queued, no callback will ever call checkThemeReady, so it is called here
        // to mark the config ready.
        if (pendingDownloads.get() == 0) {
            checkThemeReady();
        }

    }

    private void checkThemeReady() {
        // When nothing was queued, the first clause short-circuits and finishedDownloads is not
        // touched. Otherwise each call counts one finished fetch, so with three fetches the third
        // call makes finished equal 3 and runs the block.
        if (pendingDownloads.get() == 0 || finishedDownloads.incrementAndGet() == pendingDownloads.get()) {

            SeasonalConfigEntity entity = SeasonalConfigRepository.getInstance().getSeasonalConfig();
            // Uses the entity applyThemeConfig stored before queuing fetches. Example: three
            // fetches with one error leave successfulDownloads at 2, so isReady is false and the
            // next load applies the manifest again even if its version is unchanged.
            if (entity != null) {
                // If all downloads are successful, set isReady to true, otherwise it will try to download theme everytime activity launch.
                entity.setReady(pendingDownloads.get() == 0 || successfulDownloads.get() == pendingDownloads.get());
                SeasonalConfigRepository.getInstance().insertOrUpdate(entity);
            }

            // AppSettings.isFlagThreeEnabled returns false, so this toast is not shown.
            if (AppSettings.getInstance(ViaRiderApplication.getInstance2()).isFlagThreeEnabled()) {
                Toast.makeText(ViaRiderApplication.getInstance2(), "Theme config downloaded", Toast.LENGTH_LONG).show();
            }

        }
    }

    public void load(Context context) {
        pendingDownloads = new AtomicInteger();
        finishedDownloads = new AtomicInteger();
        successfulDownloads = new AtomicInteger();

        ABTestingRepository abTestingRepository = new ABTestingRepository(context);
        // The theme is loaded only when this A/B flag is on; otherwise nothing is downloaded or
        // cleared.
        boolean abTestEnabled = abTestingRepository.isABBooleanEnabled("enable_app_theme");
        if (abTestEnabled) {
            SeasonalConfigEntity previousConfigEntity = SeasonalConfigRepository.getInstance().getSeasonalConfig();
            logger.info("load(). previous config entity is " + (previousConfigEntity == null ? " empty " : previousConfigEntity.toString()));

            CityRepository cityRepository = new CityRepository(context);
            CityInfo cityInfo = cityRepository.getCity();

            // With no stored theme, the manifest is fetched only if a city is known; with no city
            // nothing happens, even if a stored theme exists.
            if (previousConfigEntity == null || cityInfo == null) {
                if (cityInfo != null) {
                    downloadThemeConfig(context, null, cityInfo.getCityId());
                }
            } else {

                // An expired stored theme or a changed city clears local data before refetching,
                // and the entity read before clearing is still passed on for the version
                // comparison.
                if (previousConfigEntity.getExpirationDate() < System.currentTimeMillis() || cityInfo.getCityId() != previousConfigEntity.getCityId())  {
                    context.deleteFile("map_style.json");
                    SeasonalConfigRepository.getInstance().clear();
                }

                downloadThemeConfig(context, previousConfigEntity, cityInfo.getCityId());
            }
        } else {
            logger.debug("load: ab test was false");
        }
    }

}
