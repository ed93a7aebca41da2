// Stand-in for Android Image Cropper (com.canhub.cropper) under the names the code uses (some shrunken: CropImage.b, CropImageView.b, g(), c()), which no reachable registry serves.
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    public static final String CROP_IMAGE_EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /** getActivityResult: the crop result carried by the crop screen's result intent, or null. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        return b(data);
    }

    /** getActivityResult under its shrunken name. */
    public static CropImageView.b b(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_RESULT_ERROR);
        return new CropImageView.b(uri, error);
    }

    /** activity(uri): a builder for the intent that opens the crop screen on the given image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int aspectRatioX;
        private int aspectRatioY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        /** No crop screen ships with the stand-in: the intent asks the system to edit the image. */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setDataAndType(source, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("CROP_SHAPE", cropShape.name());
            intent.putExtra("ASPECT_RATIO_X", aspectRatioX);
            intent.putExtra("ASPECT_RATIO_Y", aspectRatioY);
            return intent;
        }
    }
}
