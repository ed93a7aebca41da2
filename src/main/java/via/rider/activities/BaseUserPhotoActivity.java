/*
 * Shared avatar handling for screens that let the rider add, replace or delete a profile photo. A
 * tap on the avatar asks for camera permission with request code 8; once permission is granted, an
 * options dialog offers camera, gallery or, when a photo exists, delete, and each launch goes
 * through startPhotoIntent. Results come back in onActivityResult, where the new image is sent to
 * the cropper and the result is applied by applySelectedImage, which loads it with Glide and, only
 * for ProfileActivity, stores its path per user id. selectedImageUri is the shared state of this
 * flow and is kept across recreation through the saved-state bundle.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.aldabex.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import hall.georgia.R;

import java.util.HashMap;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.authentication.AddProfilePicClickAnalyticsLog;
import via.rider.components.CircleImageView;
import via.rider.components.MessageDialog;
import via.rider.components.SingleClickListener;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.tracking.MParticleTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.model.SerializableUserPhoto;
import via.rider.util.PermissionUtils;
import via.rider.util.ImagePickerUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AldabexTracker;
import via.rider.util.SessionUtil;

public abstract class BaseUserPhotoActivity extends CredentialsActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseUserPhotoActivity.class);

    /**
     * Holds the image being worked on: the camera target, the picked or cropped image, or null
     * after a cancel or a delete.
     */
    protected Uri selectedImageUri;
    private String[] photoOptions;

    protected CircleImageView avatarView;
    protected PermissionUtils permissionHelper = new PermissionUtils();
    /**
     * Whether a photo is known to exist; it picks "update" over "add" in analytics and is
     * recomputed each time the options dialog opens.
     */
    private boolean hasPhoto;

    /**
     * Kept so a second settings prompt is not stacked on one that is still showing.
     */
    private MessageDialog permissionDialog;

    // True while the camera or gallery is being opened for a photo.
    protected boolean launchingPhotoIntent;

    /**
     * Routes every launch requested by ImagePickerUtils through startPhotoIntent so
     * launchingPhotoIntent is tracked.
     */
    private ImagePickerUtils.ImagePickerCallback imagePickerCallback = (intent, code) -> startPhotoIntent(intent,
            code);

    /**
     * Hook for subclasses to react to a photo being set or removed; it does nothing here.
     */
    protected void setPhotoSelected(boolean photoSelected) {
    }

    /**
     * Starts cropping selectedImageUri, and does nothing when no URI is set.
     */
    private void launchImagePicker() {
        if (selectedImageUri == null) {
            return;
        }
        ImagePickerUtils.startCrop(this, selectedImageUri, imagePickerCallback);
    }

    /**
     * The stored photo is deleted only for ProfileActivity with known credentials; other
     * subclasses just reset the view. hasPhoto is left as is and is recomputed by the next
     * showPhotoOptions.
     */
    private void removePhoto() {
        selectedImageUri = null;
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            long id = credentialsRepository.getCredentials().get().getId();
            userPhotoRepository.deletePhoto(id);
        }

        avatarView.setImageResource(R.drawable.ic_user_photo);
        setPhotoSelected(false);
    }

    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);

        // Any other result code keeps the previous URI; applySelectedImage runs in every case and
        // does nothing if no path can be resolved.
        switch (resultCode) {
            case RESULT_OK:
                selectedImageUri = result.g();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                Toast.makeText(this, result.c().getMessage(), Toast.LENGTH_LONG).show();
                break;
        }

        applySelectedImage();
    }

    private boolean onAvatarTouch(String from, View v, MotionEvent event) {
        // react only once the finger is lifted
        if (event.getAction() == MotionEvent.ACTION_UP) {
            DialogUtils.showPermissionRationale(this, from);
        }
        // Returning true consumes every touch, so once setupAvatarTouch is used the avatar's click
        // listener no longer fires.
        return true;
    }

    protected SingleClickListener avatarClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            logger.info("onPhotoClick");
            MParticleTracker.getInstance().trackAnalyticsLog(new AddProfilePicClickAnalyticsLog());
            // The callback receives whether all camera permissions were granted;
            // onRequestPermissionsResult forwards the system answer to permissionHelper so that it
            // runs.
            permissionHelper.requestPermissionsWithCallback(BaseUserPhotoActivity.this,
                    8,
                    this::handleCameraPermission,
                    PermissionUtils.CAMERA_PERMISSIONS);
        }

        // On a grant the options dialog opens; on a denial the settings prompt appears only if the
        // camera permission is permanently denied and no prompt is already showing, and otherwise
        // nothing happens.
        private void handleCameraPermission(Boolean areAllGranted) {
            if (areAllGranted) {
                // Save event for Aldabex Track Type
                AldabexTracker.logAldabexEvent(TrackType.TAP, "UPDATE_PHOTO");
                showPhotoOptions();
            } else if (permissionHelper.isPermissionPermanentlyDenied(BaseUserPhotoActivity.this, "android.permission.CAMERA")
                    && (permissionDialog == null || permissionDialog != null && !permissionDialog.isShowing())) {
                permissionDialog = PermissionUtils.askToGrantPermissionsThroughSettings(BaseUserPhotoActivity.this, getString(R.string.permission_photo_prompt), this::handleSettingsResult);
            }
        }

        private void handleSettingsResult(Boolean openSettings) {
            logger.debug("Permissions: open permissions settings = " + openSettings);
            if(openSettings){
                PermissionUtils.openAppSettings(BaseUserPhotoActivity.this);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    protected void setupAvatarTouch(View avatarView, String screen) {
        // The avatar is drawn at the disabled alpha, and each tap shows the permission rationale
        // for the given screen instead of starting the photo flow.
        avatarView.setAlpha(RiderConsts.DISABLED_BUTTON_ALPHA);
        avatarView.setOnTouchListener((view, event) -> onAvatarTouch(screen, view, event));
    }

    protected void initAvatar(Bundle state) {
        avatarView = findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(avatarClickListener);
        // Long.MIN_VALUE marks a missing user so no stored photo is looked up; for ProfileActivity
        // a missing user also triggers logout.
        long userId;

        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        if (whoAmIOptional.isPresent()) {
            userId = whoAmIOptional.get().getId();
        } else {
            if (this instanceof ProfileActivity) {
                SessionUtil.logout(this);
            }
            userId = Long.MIN_VALUE;
        }

        // A URI saved before recreation takes priority over the stored photo, so an image chosen
        // before a rotation is shown again.
        String savedPath = state != null ? state.getString(SELECTED_IMAGE_KEY) : null;
        if (savedPath != null) {
            selectedImageUri = Uri.parse(savedPath);
            applySelectedImage();
        } else if (userId != Long.MIN_VALUE && this instanceof ProfileActivity) {
            SerializableUserPhoto serializableUserPhoto = userPhotoRepository.getUserPhotoById(userId);
            if (serializableUserPhoto != null && !TextUtils.isEmpty(serializableUserPhoto.getPath())) {
                RequestBuilder<Drawable> request = Glide.with(ViaRiderApplication.getInstance2())
                        .load(serializableUserPhoto.getPath())
                        .placeholder(R.drawable.ic_add_user_logo)
                        .centerCrop()
                        .dontAnimate();

                // Both callbacks return false so Glide still sets the image on the target itself;
                // only a successful load marks the avatar selected.
                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        logger.debug("APPIUM_TEST, set selected");
                        avatarView.setSelected(true);
                        setPhotoSelected(true);
                        return false;
                    }
                });

                request.into(avatarView);
            }
        }
    }

    public void applySelectedImage() {
        // When no path can be resolved from selectedImageUri, the method returns before logging,
        // saving or loading anything.
        String path = ImagePickerUtils.getPathFromUri(this, selectedImageUri);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Read before hasPhoto is set below, so the first image applied logs "add" and later ones
        // log "update".
        logPhotoEvent(hasPhoto ? "update" : "add");

        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            long id = credentialsRepository.getCredentials().get().getId();
            // Storing the path per user id lets initAvatar restore it the next time
            // ProfileActivity opens.
            userPhotoRepository.add(new SerializableUserPhoto(id, path));
        }

        Glide.with(ViaRiderApplication.getInstance2())
                .load(path)
                .placeholder(R.drawable.ic_add_user_logo)
                .error(R.drawable.ic_add_user_logo)
                .centerCrop()
                .dontAnimate()
                .into(avatarView);

        setPhotoSelected(true);
        hasPhoto = true;
    }

    protected abstract String getScreenName();

    private void logPhotoEvent(final String action) {
        AnalyticsLogger.logCustomProperty("setup_rider_image", MParticle.EventType.Transaction, new HashMap<String, String>(){{
            put("screen", getScreenName());
            put("action", action);
        }});
    }

    protected void showPhotoOptions() {
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        // Without credentials, Long.MIN_VALUE is looked up; only ProfileActivity counts a stored
        // photo, while any subclass counts a selected URI.
        long userId = (whoAmIOptional.isPresent()) ? whoAmIOptional.get().getId() : Long.MIN_VALUE;
        SerializableUserPhoto serializableUserPhoto = userPhotoRepository.getUserPhotoById(userId);

        hasPhoto = (this instanceof ProfileActivity && serializableUserPhoto != null && !TextUtils.isEmpty(serializableUserPhoto.getPath()))
                || selectedImageUri != null;
        if (hasPhoto) {
            photoOptions = getResources().getStringArray(R.array.photo_options_delete);
        } else {
            photoOptions = getResources().getStringArray(R.array.photo_options_create);
        }

        DialogUtils.showPhotoOptionsDialog(this, new PhotoOptionsDialog.PhotoOptionsListener() {
            @Override
            public void onTakePhoto() {
                // The returned camera target replaces selectedImageUri so the request 11 result
                // can crop it.
                selectedImageUri = ImagePickerUtils.createCameraUri(BaseUserPhotoActivity.this, selectedImageUri, imagePickerCallback);
            }

            @Override
            public void onChooseExisting() {
                ImagePickerUtils.chooseExistingImage(BaseUserPhotoActivity.this, imagePickerCallback);
            }

            @Override
            public void onDeletePhoto() {
                removePhoto();
                logPhotoEvent("remove");
            }
        }, photoOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step clears selectedImageUri, dropping any pending camera target
        // or picked image.
        if (resultCode != RESULT_OK) {
            selectedImageUri = null;
            return;
        }

        switch (requestCode) {
            // This request brings the chosen image URI in the result data; without that URI
            // nothing is cropped.
            case 10:
                if (data != null && data.getData() != null) {
                    selectedImageUri = data.getData();
                    launchImagePicker();

                }
                break;
            // This request returns no URI; the crop uses the one already in selectedImageUri, such
            // as the one set by onTakePhoto.
            case 11:
                launchImagePicker();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default labels until showPhotoOptions decides whether a photo exists.
        this.photoOptions = getResources().getStringArray(R.array.photo_options_create);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null URI is saved; initAvatar parses it back.
        if (selectedImageUri != null) {
            outState.putString(SELECTED_IMAGE_KEY, selectedImageUri.toString());
        }
    }

    private void startPhotoIntent(Intent intent, int requestCode) {
        // The flag is raised before launching and restored to its earlier value if no activity can
        // handle the intent, so a failed launch leaves it unchanged.
        boolean oldLaunchingState = launchingPhotoIntent;
        launchingPhotoIntent = true;

        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            launchingPhotoIntent = oldLaunchingState;
            logger.debug("No Activity found to handle Intent");
        }
    }

    private static final String SELECTED_IMAGE_KEY = "selected_image";
}
