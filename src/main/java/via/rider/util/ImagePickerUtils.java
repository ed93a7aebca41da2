package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.File;

/**
 * Picking a profile photo: from the gallery (request 10), from the camera (request 11), then
 * cropped to a circle; and snapshots of views.
 */
public final class ImagePickerUtils {

    /**
     * Result handlers must match these codes to tell gallery results from camera results.
     */
    private static final int REQUEST_GALLERY = 10;
    private static final int REQUEST_CAMERA = 11;

    /**
     * Starts the given intent for a result with the given request code.
     */
    public interface ImagePickerCallback {
        void startForResult(Intent intent, int requestCode);
    }

    public interface ResultCallback {
        void startForResult(Intent intent, int requestCode);
    }

    private ImagePickerUtils() {
    }

    public static void chooseExistingImage(Activity activity, ImagePickerCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        callback.startForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Starts the camera, writing the photo to a new file of the app; returns that file's uri.
     */
    public static Uri createCameraUri(Activity activity, Uri currentUri, ImagePickerCallback callback) {
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // cache dir, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to a uri it does not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        callback.startForResult(intent, REQUEST_CAMERA);
        // Callers must keep this uri. With EXTRA_OUTPUT the camera writes the photo there, and the
        // result intent may carry no data.
        return uri;
    }

    private static Intent cropIntent(Activity activity, Uri uri) {
        // An oval shape with a 1:1 ratio yields a circle. The result arrives under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        return CropImage.activity(uri)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .getIntent(activity);
    }

    public static void startCrop(Activity activity, Uri uri, ImagePickerCallback callback) {
        callback.startForResult(cropIntent(activity, uri), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public static void cropImage(Activity activity, Uri uri, ResultCallback callback) {
        callback.startForResult(cropIntent(activity, uri), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * A path the image loader can open: the file path of a file uri, the uri itself otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Content uris are returned whole, since they have no file path.
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    public static String getImagePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /**
     * The view as it is drawn now, at its size.
     */
    public static Bitmap captureView(View view) {
        // A view not yet laid out has zero size, which createBitmap rejects, so null is returned
        // instead.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureViewBitmap(View view) {
        return captureView(view);
    }
}
